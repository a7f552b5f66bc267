/*
 * Audit marker whose type must be given; level defaults to INFO, appenderType to JDBC and
 * increament to 0.
 */
package com.caltadex.core.annotation;

import com.caltadex.core.Const;

public @interface SmartAudit {

    public String type();


    public Const.AuditLevel level() default Const.AuditLevel.INFO;

    public Const.AuditAppenderType appenderType() default Const.AuditAppenderType.JDBC;

    int increament() default 0;

}

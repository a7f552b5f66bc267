/*
 * Declares an empty public class with no fields or methods.
 */
package com.caltadex.core.audit;

public class AuditWirterThread {

}

package com.sf.web.demo.index.dao;

import com.caltadex.core.dao.OrmDao;

/**
 * A JPA dao: the scan hands it to SmartPersistenceUnitPostProcessor instead of registering a bean.
 */
public interface DemoRecordDao extends OrmDao<Object, Long> {
}

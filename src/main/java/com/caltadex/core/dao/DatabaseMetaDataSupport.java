/*
 * Runs a DatabaseMetaDataProcess against the metadata of the Spring bean named dataSource and
 * returns whatever the process returns.
 */
package com.caltadex.core.dao;

import com.caltadex.core.smart.SmartHelper;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.support.DatabaseMetaDataCallback;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * 
 * 数据库MetaData获取接口
 */

public class DatabaseMetaDataSupport {
	/**
	 * 
	 * 处理数据库元信息
	 * 
	 * @param process
	 * @return
	 * @throws MetaDataAccessException
	 */
	public static Object processDatabaseMetaData(final DatabaseMetaDataProcess process)throws MetaDataAccessException {
		DataSource dataSource = SmartHelper.getBean("dataSource");
		// JdbcUtils opens a connection, hands its metadata to this callback and releases the
		// connection afterwards, wrapping failures in MetaDataAccessException.
		return JdbcUtils.extractDatabaseMetaData(dataSource,new DatabaseMetaDataCallback() {
					@Override
					public Object processMetaData(DatabaseMetaData dbmd)throws SQLException, MetaDataAccessException {
						return process.process(dbmd);
					}
				});
	}

}

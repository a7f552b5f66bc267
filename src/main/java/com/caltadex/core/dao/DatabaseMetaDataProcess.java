package com.caltadex.core.dao;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.springframework.jdbc.support.MetaDataAccessException;

public interface DatabaseMetaDataProcess {
	/**
	 * 
	 * 处理数据数据元信息
	 * 
	 * @param dbmd
	 * @return
	 * @throws SQLException
	 * @throws MetaDataAccessException
	 */
	public Object process(DatabaseMetaData dbmd) throws SQLException,
			MetaDataAccessException;

}

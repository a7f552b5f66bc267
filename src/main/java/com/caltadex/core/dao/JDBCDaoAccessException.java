/*
 * An unchecked Spring DataAccessException for the JDBC module, built from a message alone.
 */
package com.caltadex.core.dao;

import org.springframework.dao.DataAccessException;

/**
 * 
 * JDBC模块DAO异常<br>
 */

public class JDBCDaoAccessException extends DataAccessException {

	private static final long serialVersionUID = 3483472319580161968L;

	public JDBCDaoAccessException(String msg) {
		super(msg);
	}
}

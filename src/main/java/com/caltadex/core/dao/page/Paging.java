/*
 * Picks a database-specific way to fetch one page of rows. A static initializer reads
 * jdbc.database from /WEB-INF/config/jdbc.properties once, when the class loads, and stores a type
 * code. createPaging maps that code, or an explicit override, to a subclass and gives it the
 * PagingBean. A caller then wraps its SQL with getPagingSql and extends its bind arguments with
 * getPagingArgs from the same instance, so the values line up with the placeholders that subclass
 * added. getPagingCountSql counts the rows of the same query.
 */
package com.caltadex.core.dao.page;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.datasource.lookup.DataSourceLookupFailureException;

public abstract class Paging {

	/**
	 * Being negative, this code never passes the exactlyDBType > 0 test in createPaging, so
	 * passing it selects the configured type.
	 */
	public final static int DATABASE_USER_DEFINE = -1;

	public final static int DATABASE_NONE = 0;
	public final static int DATABASE_ORACLE = 1;
	public final static int DATABASE_MYSQL = 2;
	public final static int DATABASE_POSTGRESQL = 3;
	/**
	 * H2嵌入数据库
	 */
	public final static int DATABASE_H2 = 4;
	/**
	 * HSQL嵌入数据库
	 */
	public final static int DATABASE_HSQL = 5;
	public final static int DATABASE_MSSQL = 6;

	/**
	 * Written only by the static initializer; it stays DATABASE_NONE when the file, the key or a
	 * known name is missing, and then createPaging without an override throws.
	 */
	private static int databaseType = DATABASE_NONE;

	static{
		final Logger logger = Logger.getLogger(JdbcDao.class);
		logger.debug("判断数据库类型");
		Resource resource = SmartHelper.getApplicationContext().getResource("/WEB-INF/config/jdbc.properties");
		if(null == resource){
			logger.error("没有有效的数据库配置文件");
		}else{
			try {
				Properties props = PropertiesLoaderUtils.loadProperties(resource);
				String database = props.getProperty("jdbc.database");
				if(null == database){
					logger.error("读取数据库配置文件没有有效的jdbc.database配置信息，无法确定数据类型.");
				}else{
					logger.debug("当前配置的数据库是:"+database);
					// Names match case-insensitively, so "oracle" and "Oracle" both select
					// DATABASE_ORACLE; SQL Server has to be written SQL_SERVER.
					if(0 == database.compareToIgnoreCase("ORACLE")){
						databaseType = DATABASE_ORACLE;
						logger.debug("当前配置的数据库是ORACLE");
					}
					else if(0 == database.compareToIgnoreCase("MYSQL")){
						databaseType = DATABASE_MYSQL;
						logger.debug("当前配置的数据库是MYSQL");
					}
					else if(0 == database.compareToIgnoreCase("POSTGRESQL")){
						databaseType = DATABASE_POSTGRESQL;
						logger.debug("当前配置的数据库是POSTGRESQL");
					}
					else if(0 == database.compareToIgnoreCase("H2")){
						databaseType = DATABASE_H2;
						logger.debug("当前配置的数据库是H2");
					}
					else if(0 == database.compareToIgnoreCase("HSQL")){
						databaseType = DATABASE_HSQL;
						logger.debug("当前配置的数据库是HSQL");
					}
					else if(0 == database.compareToIgnoreCase("SQL_SERVER")){
						databaseType = DATABASE_MSSQL;
						logger.debug("当前配置的数据库是MSSQL");
					}
					else{
						databaseType = DATABASE_NONE;
						logger.error("当前配置的数据库未知");
					}
				}
			} catch (IOException e) {
				// A read failure is only logged, so databaseType keeps its earlier value.
				logger.error("读取数据库配置文件失败",e);
			}
		}
	}
	public static boolean isMSSQL(){
		if(databaseType == DATABASE_MSSQL){
			return true;
		}
		return false;
	}
	public static boolean isOracle(){
		if(databaseType == DATABASE_ORACLE){
			return true;
		}
		return false;
	}
	/**
	 * getClass() names the logger after the concrete subclass that is in use.
	 */
	protected Logger logger = Logger.getLogger(getClass());
	protected PagingBean pagingBean;
	
	public Paging(){
	}
	/**
	 * An exactlyDBType above zero wins, so passing 2 yields PagingMysql even when ORACLE is
	 * configured; zero or less falls back to databaseType, and a code with no subclass leaves
	 * paging null and raises DataSourceLookupFailureException.
	 */
	public static Paging createPaging(PagingBean pagingBean,int exactlyDBType)  throws DataAccessException{
		Paging paging = null;
		
		int dbType = databaseType;
		if(exactlyDBType > 0 ){
			dbType = exactlyDBType; 
		}
		switch(dbType){
		case DATABASE_ORACLE:
			paging = new PagingOracle();
			break;
		case DATABASE_MYSQL:
			paging = new PagingMysql();
			break;
		case DATABASE_POSTGRESQL:
			paging = new PagingPostgresql();
			break;
		case DATABASE_H2:
			paging = new PagingH2();
			break;
		case DATABASE_HSQL:
			paging = new PagingHSQL();
			break;
		case DATABASE_MSSQL:
			paging = new PagingMSSQL();
		default:
			break;
		}
		if(null == paging)
			throw new DataSourceLookupFailureException("没有定义有效的数据库类型");
		// Subclasses read pagingBean in getPagingArgs and in PagingMSSQL.getPagingSql, so
		// instances should come from this factory rather than the bare constructor.
		paging.pagingBean = pagingBean;
		return paging;
	}
	public String getPagingCountSql(String sql){
		// Wrapping the whole query as derived table t counts the rows it returns whatever its
		// joins or grouping, and the query's own arguments bind unchanged.
		String countSql = "select count(1) from ( "+sql+") t";
		logger.debug("count sql="+countSql);
		return countSql;
	}
	public abstract String getPagingSql(String sql,String orderByField);
	public abstract Object[] getPagingArgs(Object[] args);
}

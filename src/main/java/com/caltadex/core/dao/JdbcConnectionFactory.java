/*
 * Holds one JDBC Connection opened through DriverManager and runs queries and batch updates on it.
 * Static factories build either an instance or a bare Connection from url, username, password and
 * driver, passed as arguments or as a map with those keys. Query methods read each row into a map
 * keyed by lower-cased column name, with string values. They return an empty list when no
 * connection is held or a SQLException occurs. Statements are closed after each call, but nothing
 * here closes the connection itself.
 */
package com.caltadex.core.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.support.JdbcUtils;

/**
 *         CaltaDex-JDBC连接工厂
 */
public class JdbcConnectionFactory {
	
	private static Logger logger=Logger.getLogger(JdbcConnectionFactory.class);
	
	/**
	 * Shared instance from getInstance; it holds no connection until setConn is called.
	 */
	private static JdbcConnectionFactory instance=null;

	/**
	 * null when opening failed; the query methods then return empty lists.
	 */
	private Connection conn = null;

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	/**
	 * 获取JDBC连接工厂单例
	 * 
	 * @return JdbcConnectionFactory
	 */
	public static JdbcConnectionFactory getInstance() {
		if(instance!=null)return instance;
		instance=new JdbcConnectionFactory();
		return instance;
	}

	/**
	 * 从JDBC连接属性参数实例到JdbcConnectionFactory对象
	 * 
	 * @param jdbcProperties
	 *            JDBC属性参数 包含driver,url,username,password
	 * @return JdbcConnectionFactory
	 */
	public static JdbcConnectionFactory fromMap(Map<String, Object> jdbcProperties) {
		// Objects.toString with a null default turns a missing key into null and any other value
		// into its toString text.
		String url = Objects.toString(jdbcProperties.get("url"), null);
		String user = Objects.toString(jdbcProperties.get("username"), null);
		String pwd = Objects.toString(jdbcProperties.get("password"), null);
		String driver = Objects.toString(jdbcProperties.get("driver"), null);
		return fromProperty(url, user, pwd, driver);
	}

	/**
	 * 从JDBC连接属性参数实例到JdbcConnectionFactory对象
	 * 
	 * @param url
	 *            连接参数url
	 * @param user
	 *            数据库连接账号
	 * @param pwd
	 *            数据库连接密码
	 * @param driver
	 *            数据库驱动类名称
	 * @return JdbcConnectionFactory
	 */
	public static JdbcConnectionFactory fromProperty(String url, String user, String pwd, String driver) {
		JdbcConnectionFactory f = new JdbcConnectionFactory();
		// Unlike create, this returns an instance even when the connection could not be opened,
		// leaving conn null.
		f.setConn(getConnection(url, user, pwd, driver));
		return f;
	}
	
	/**
	 * 根据Map参数获取连接对象{@link java.sql.Connection} <b>请注意使用完毕后作用域内销毁以释放数据库资源。</b>
	 * 
	 * @param jdbcProperties
	 *            JDBC属性参数 包含driver,url,username,password
	 * @return 连接对象{@link java.sql.Connection}
	 */
	public static Connection getConnectionByMap(Map<String, Object> jdbcProperties){
		String url = Objects.toString(jdbcProperties.get("url"), null);
		String user = Objects.toString(jdbcProperties.get("username"), null);
		String pwd = Objects.toString(jdbcProperties.get("password"), null);
		String driver = Objects.toString(jdbcProperties.get("driver"), null);
		return getConnection(url, user, pwd, driver);
	}

	/**
	 * JdbcConnectionFactory的创建方法，连接获取失败时返回null
	 * 
	 * @param url
	 *            连接参数url
	 * @param user
	 *            数据库连接账号
	 * @param pwd
	 *            数据库连接密码
	 * @param driver
	 *            数据库驱动类名称
	 * @return 实例化的JdbcConnectionFactory
	 */
	public static JdbcConnectionFactory create(String url, String user, String pwd, String driver) {
		JdbcConnectionFactory scf = new JdbcConnectionFactory();
		Connection conn = getConnection(url, user, pwd, driver);
		if (conn != null) {
			scf.setConn(conn);
			return scf;
		}
		return null;
	}

	/**
	 * 通过驱动类实例化一个SQL数据库连接对象
	 * 
	 * @param url
	 *            连接参数url
	 * @param user
	 *            数据库连接账号
	 * @param pwd
	 *            数据库连接密码
	 * @param driver
	 *            数据库驱动类名称
	 * @return 数据库连接对象，失败时返回null
	 */
	public static Connection getConnection(String url, String user, String pwd, String driver) {
		// The password may be empty, but url, user and driver may not; a missing one yields null
		// without any connection attempt.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(user)|| StringUtils.isEmpty(driver) ) {
			logger.warn("load jdbc connection must user url,username,driver");
			return null;
		}
		try {
			// Loads the driver class so it can register with DriverManager; if loading fails the
			// trace is printed and the connection attempt still goes ahead.
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			Connection c = DriverManager.getConnection(url, user, pwd);
			logger.info("获取数据库连接创建成功,ID:"+url);
			if (c != null) return c;
		} catch (SQLException e) {
			// Connection failures are logged and turned into null, never thrown.
			logger.warn("构建数据库连接:"+url+" 失败"+e.getMessage(),e);
			return null;
		}
		return null;
	}
	
	
	
	/**
	 * 按列名称、表名、条件等查询结果集转换为List&lt;Map&lt;String,Object&gt;&gt;对象
	 * 
	 * @param columnNames
	 *            列名,"name,id" 
	 * @param tableName
	 *            表名
	 * @param whereSql
	 *            条件语句
	 * @return
	 */
	public List<Map<String, Object>> queryForList(String columnNames,String tableName, String whereSql) {
		// Example: columnNames "name,id" with no where clause sorts by name ascending; a null or
		// empty whereSql becomes an empty string.
		return queryForList(columnNames,tableName,StringUtils.isEmpty(whereSql)?"":whereSql,columnNames.split(",")[0],"ASC");
	}
	
	/**
	 * 按列名称、表名、条件等查询结果集转换为List&lt;Map&lt;String,Object&gt;&gt;对象
	 * 
	 * @param columnNames
	 *            列名,"name,id" 
	 * @param tableName
	 *            表名
	 * @param whereSql
	 *            条件语句，原样拼接在表名之后
	 * @param sortField 排序列
	 * @param sortOrder 排序顺序
	 * @return
	 */
	public List<Map<String, Object>> queryForList(String columnNames,String tableName, String whereSql,String sortField,String sortOrder) {
		if(conn==null)
		{
			return new ArrayList<Map<String,Object>>();
		}
		PreparedStatement pstat = null;
		try {
			String[] columns=columnNames.split(",");
			String orderField=orderColumn(columns, sortField);
			// Only "DESC" in any case, after trimming, sorts descending; any other value,
			// including null, gives ASC.
			String orderDirection="DESC".equalsIgnoreCase(StringUtils.trim(sortOrder))?"DESC":"ASC";
			// whereSql is inserted as written between the table name and ORDER BY, so any
			// conditions must bring their own WHERE keyword.
			pstat = conn.prepareStatement("SELECT "+columnNames+" FROM "+tableName+" "+whereSql +" ORDER BY "+orderField+" "+orderDirection);
			// Closing the statement in finally also closes this result set, as JDBC specifies.
			return parseResultSet(pstat.executeQuery(),columns);
		} 
		catch (SQLException e) {
			logger.warn("按列名、表明、条件等查询结果集时异常");
			return new ArrayList<Map<String,Object>>();
		}
		finally {
			JdbcUtils.closeStatement(pstat);
		}
	}
	
	
	/**
	 * 从查询列中取排序列，不在查询列中时使用第一列
	 * @param columns
	 * @param sortField
	 * @return
	 */
	private static String orderColumn(String[] columns, String sortField)
	{
		// Example: columns {"name"," id"} with sortField "ID" match the trimmed " id" and return
		// "id"; a field not among the columns, or null, returns the first column untrimmed.
		String field=StringUtils.trim(sortField);
		for(String column:columns)
		{
			if(column.trim().equalsIgnoreCase(field))
			{
				return column.trim();
			}
		}
		return columns[0];
	}
	
	/**
	 * 按SQL和条件查询SQL结果集,可自动解析结果集
	 * 
	 * @param querySql
	 *            SQL预匹配语句
	 * @param conditions
	 *            条件数组参数
	 * @return
	 */
	public List<Map<String,Object>> queryForList(String querySql,Object... conditions)
	{
		if(conn==null)
		{
			return new ArrayList<Map<String,Object>>();
		}
		PreparedStatement pstat = null;
		try {
			pstat = conn.prepareStatement(querySql);
			// Parameters bind in order starting at index 1; null or empty conditions run the SQL
			// with nothing bound.
			if(conditions!=null && conditions.length>0)
			{
				int i=1;
				for(Object o:conditions)
				{
					pstat.setObject(i, o);
					i++;
				}
			}
			ResultSet resultSet=pstat.executeQuery();
			ResultSetMetaData rsmd=  resultSet.getMetaData();
			int count=rsmd.getColumnCount();
			String[] columnNames=new String[count];
			for(int i=0;i<count;i++)
			{
				// Names come from the result metadata, lower-cased, and parseResultSet then reads
				// each value back by that name.
				columnNames[i]=rsmd.getColumnName(i+1).toLowerCase();
			}
			return parseResultSet(resultSet,columnNames);
		} catch (SQLException e) {
			logger.warn("执行按条件查询SQL数据库时异常",e);
			return new ArrayList<Map<String,Object>>();
		} finally {
			JdbcUtils.closeStatement(pstat);
		}
	}
	
	/**
	 * 按SQL字段查询SQL结果集
	 * 
	 * @param linkSql
	 *            SQL语句
	 * @param columnNames
	 *            字段列名，以逗号分隔
	 * @return 结果集集合
	 */
	public List<Map<String, Object>> queryForList(String linkSql,String columnNames) {
		if(conn==null)
		{
			return new ArrayList<Map<String,Object>>();
		}
		PreparedStatement pstat = null;
		try {
			pstat = conn.prepareStatement(linkSql);
			// Only the listed columns are read, by name, from each row.
			return parseResultSet(pstat.executeQuery(),columnNames.split(","));
		} 
		catch (SQLException e) {
			logger.warn("查询数据库时异常",e);
			return new ArrayList<Map<String,Object>>();
		}
		finally {
			JdbcUtils.closeStatement(pstat);
		}
	}
	
	
	/**
	 * 解析结果集,内部使用
	 * @param resultSet
	 * @param columnNames
	 * @return
	 */
	private List<Map<String, Object>> parseResultSet(ResultSet resultSet,String[] columnNames)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try
		{
			// 处理查询结果集抛出ResultSet
			Map<String, Object> tmpMap = null;
			// Every value is read with getString, so numbers and dates arrive as text.
			while (resultSet.next()) {
				tmpMap = new HashMap<String, Object>();
				for (String columnName : columnNames) {
					tmpMap.put(columnName.toLowerCase(), resultSet.getString(columnName));
				}
				list.add(tmpMap);
			}
		}
		catch(SQLException e)
		{
			// A failure partway through still returns the rows read so far.
			logger.warn("解析SQL结果集时异常",e);
		}
		return list;
	}
	
	
	
	/**
	 * Runs each SQL string in turn on its own Statement under the connection's current commit
	 * mode. The first failure stops the loop and does not undo earlier statements. The thrown
	 * Exception carries only the message.
	 */
	public void batchExecute(List<String> sqlList) throws Exception {

		// 批量插入
		try {
			for (String sql : sqlList) {
				logger.debug(sql);
				try (Statement statement = conn.createStatement()) {
					statement.executeUpdate(sql);
				}
			}
			return;
		} catch (SQLException e) {
			logger.error("批量插入异常:", e);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Sends all statements as one JDBC batch in a single transaction: commits on success, and on
	 * SQLException rolls back, then throws with the message.
	 */
	public void batchExecuteAsTransaction(List<String> sqlList) throws Exception {
		// 批量插入
		Statement statement = null;
		try {
			conn.setAutoCommit(false); 
			statement = conn.createStatement();
			for (String sql : sqlList) {
				statement.addBatch(sql);
			}
			statement.executeBatch();
			conn.commit();
			return;
		} catch (SQLException e) {
			logger.error("事务批量插入异常:", e);
			conn.rollback();
			throw new Exception(e.getMessage());
		} finally {
			JdbcUtils.closeStatement(statement);
			// Auto-commit is set back to true afterwards, whatever it was before the call.
			conn.setAutoCommit(true);
		}
	}
}

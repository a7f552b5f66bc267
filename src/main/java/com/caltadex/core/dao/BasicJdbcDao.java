/*
 * Runs SQL for subclasses through Spring's JdbcTemplate and through raw JDBC connections. Most
 * query and update methods log the SQL at debug level and pass it to getJdbcTemplate().
 * Map-returning queries build a fresh row mapper from fieldCast, so the chosen key style decides
 * how getLong, getValue and queryForValList must name their valueField. The batch methods instead
 * open a connection from getDataSource(), switch auto-commit off and commit once. queryForPaging
 * either loads every row or asks a Paging for count SQL, bind values and page SQL, and consumes
 * any preset totalItems.
 */
package com.caltadex.core.dao;

import com.caltadex.core.dao.page.Paging;
import com.caltadex.core.dao.page.PagingBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;

/**
 * Base DAO over Spring's JdbcTemplate. Subclasses supply the database type and, when that type is
 * Paging.DATABASE_USER_DEFINE, their own Paging. Map results name their keys by fieldCast.
 * totalItems is instance state that only the next paging call on this object uses.
 */
public abstract class BasicJdbcDao extends JdbcDaoSupport {

	/**
	 * Zero means no count is preset. Negative values also let the count query run, because only
	 * values above 0 are used.
	 */
	private int totalItems;

	/**
	 * setFieldCast(Integer) matches its argument against these ordinals (0, 1, 2), so reordering
	 * the constants changes which number selects which style.
	 */
	public static enum FieldCastType {
		DEFAULT_CAMEL_STYLE, LOWER_CAST, UPPER_CAST
	}

	/**
	 * 默认为Camel风格,数据库字段名用_分开,返回来的则是驼峰方式的字段名
	 */
	private FieldCastType fieldCast = FieldCastType.DEFAULT_CAMEL_STYLE;

	/**
	 * Used by the three enable methods. The public setFieldCast(Integer) is a separate overload
	 * with the same name.
	 */
	private void setFieldCast(FieldCastType cast) {
		this.fieldCast = cast;
	}

	/**
	 * 开启字段key名小写
	 */
	public void enableLowerCaseKey() {
		setFieldCast(FieldCastType.LOWER_CAST);
	}

	/**
	 * 开启字段key名大写
	 */
	public void enableUpperCaseKey() {
		setFieldCast(FieldCastType.UPPER_CAST);
	}

	/**
	 * 开启Camel风格key名
	 */
	public void enableCamelCaseKey() {
		setFieldCast(FieldCastType.DEFAULT_CAMEL_STYLE);
	}

	/**
	 * @param castOrdinalValue
	 *            0:驼峰风格(默认),1:小写，2：大写
	 */
	public void setFieldCast(Integer castOrdinalValue) {
		// Null leaves the current style unchanged.
		if (castOrdinalValue == null) {
			return;
		}
		// Only 0, 1 and 2 match a branch. Any other number, for example 5, falls through and keeps
		// the current style.
		if (castOrdinalValue
				.compareTo(FieldCastType.DEFAULT_CAMEL_STYLE.ordinal()) == 0) {
			this.fieldCast = FieldCastType.DEFAULT_CAMEL_STYLE;
		} else if (castOrdinalValue.compareTo(FieldCastType.LOWER_CAST
				.ordinal()) == 0) {
			this.fieldCast = FieldCastType.LOWER_CAST;
		} else if (castOrdinalValue.compareTo(FieldCastType.UPPER_CAST
				.ordinal()) == 0) {
			this.fieldCast = FieldCastType.UPPER_CAST;
		}
	}

	/**
	 * Starting at 0 means the first paging call runs its count query.
	 */
	public BasicJdbcDao() {
		totalItems = 0;
	}

	/**
	 * 字段名大小写处理
	 * 
	 * @return
	 */
	private ColumnMapRowMapper getColumnRowMapper() {
		// A new mapper is built on every call from the current fieldCast, so changing the style
		// affects only queries started afterwards.
		ColumnMapRowMapper rowMapper = null;
		switch (fieldCast) {
		case LOWER_CAST:
			rowMapper = new LowerCaseColumnMapRowMapper();
			break;
		case UPPER_CAST:
			rowMapper = new UpperCaseColumnMapRowMapper();
			break;
		case DEFAULT_CAMEL_STYLE:
			rowMapper = new Underscore2CamelColumnMapRowMapper();
			break;
		default:
			rowMapper = new Underscore2CamelColumnMapRowMapper();
		}
		return rowMapper;
	}

	/**
	 * Keys are the column names lower-cased, for example USER_NAME becomes user_name. A null or
	 * empty name becomes the key "".
	 */
	private class LowerCaseColumnMapRowMapper extends ColumnMapRowMapper {
		@Override
		protected String getColumnKey(String columnName) {
			return columnName == null || columnName.isEmpty() ? "" : columnName
					.toLowerCase();
		}
	}

	/**
	 * Keys are the column names upper-cased, for example user_name becomes USER_NAME. A null or
	 * empty name becomes the key "".
	 */
	private class UpperCaseColumnMapRowMapper extends ColumnMapRowMapper {
		@Override
		protected String getColumnKey(String columnName) {
			return columnName == null || columnName.isEmpty() ? "" : columnName
					.toUpperCase();
		}
	}

	/**
	 * 自定义字段名过滤，将MySQL样式下划线转驼峰风格
	 */
	private class Underscore2CamelColumnMapRowMapper extends
			ColumnMapRowMapper {
		@Override
		protected String getColumnKey(String columnName) {
			// Example: USER_NAME splits into USER and NAME, and becomes "user" plus "N" plus
			// "ame", giving userName. A name without "_" is only lower-cased, so ID becomes id.
			StringBuilder result = new StringBuilder();
			if (columnName == null || columnName.isEmpty()) {
				return "";
			} else if (!columnName.contains("_")) {
				return columnName.toLowerCase();
			}
			String[] camels = columnName.split("_");
			for (String camel : camels) {
				// Leading or doubled underscores give empty pieces, which are skipped, so _A__B
				// yields aB.
				if (camel.isEmpty()) {
					continue;
				}
				// 首个单词全部小写
				if (result.length() == 0) {
					result.append(camel.toLowerCase());
				} else {
					result.append(camel.substring(0, 1).toUpperCase());
					result.append(camel.substring(1).toLowerCase());
				}
			}
			return result.toString();
		}
	}

	/**
	 * getClass() gives the runtime class, so messages are logged under the concrete subclass's
	 * name.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * 获取没有字段名的id值
	 * 
	 * @param keyHolder
	 * @return
	 */
	private Object getIdKeyObject(GeneratedKeyHolder keyHolder)
			throws DataAccessException {
		// Example: one key row {GENERATED_KEY=42} returns 42 whatever the column is called. With
		// several columns, only "id" or "ID" is looked up, and null is returned if neither exists.
		// Two or more key rows throw.
		List<Map<String, Object>> keyList = keyHolder.getKeyList();
		if (keyList.size() == 0) {
			return null;
		} else if (keyList.size() > 1) {
			throw new InvalidDataAccessApiUsageException(
					"Multiple key records returned from insert");
		}
		Map<String, Object> keys = keyList.get(0);
		if (keys.size() == 0) {
			return null;
		} else if (keys.size() == 1) {
			return keys.values().iterator().next();
		}
		Object key = keys.get("id");
		if (key == null) {
			key = keys.get("ID");
		}
		if (key == null) {
			logger.info("No obvious id field found in keys: " + keys);
		}
		return key;
	}

	/**
	 * 获取GeneratedKeyHolder中的long型值
	 * 
	 * @param keyHolder
	 * @return
	 * @throws DataAccessException
	 */
	private long getIdKey(GeneratedKeyHolder keyHolder)
			throws DataAccessException {
		// Returns -1 when there is no key or when the key is not a Number. Otherwise it narrows
		// with longValue(), so a BigInteger 42 becomes 42L.
		Object key = getIdKeyObject(keyHolder);
		if (key == null) {
			return -1;
		} else if (!(key instanceof Number)) {
			logger.info("getIdKey is not Number:" + key.toString());
			return -1;
		}
		return ((Number) key).longValue();
	}

	/**
	 * 执行update语句
	 * 
	 * @param sql
	 * @return
	 * @throws DataAccessException
	 */
	public int update(String sql) throws DataAccessException {
		// All update overloads return the affected-row count that JdbcTemplate reports.
		logger.debug("update sql:" + sql);
		return getJdbcTemplate().update(sql);
	}

	/**
	 * 执行update语句
	 * 
	 * @param sql
	 * @param args
	 * @return
	 * @throws DataAccessException
	 */
	public int update(String sql, Object[] args) throws DataAccessException {
		logger.debug("update sql:" + sql);
		return getJdbcTemplate().update(sql, args);
	}

	/**
	 * 执行update语句
	 * 
	 * @param sql
	 * @param args
	 * @param argTypes
	 * @return
	 * @throws DataAccessException
	 */
	public int update(String sql, Object[] args, int[] argTypes)
			throws DataAccessException {
		logger.debug("update sql:" + sql);
		return getJdbcTemplate().update(sql, args, argTypes);
	}

	/**
	 * 执行update语句
	 * 
	 * @param sql
	 * @param pss
	 * @return
	 * @throws DataAccessException
	 */
	public int update(String sql, PreparedStatementSetter pss)
			throws DataAccessException {
		logger.debug("update sql:" + sql);
		return getJdbcTemplate().update(sql, pss);
	}

	/**
	 * 批量执行update语句using JDBC 2.0 batch updates
	 * 
	 * @param sql
	 *            update语句
	 * @param batchArgs
	 *            值列表
	 * @return
	 * @throws DataAccessException
	 */
	public int[] batchUpdate(String sql, List<Object[]> batchArgs)
			throws DataAccessException {
		// Every slot starts at 0. A SQL failure inside the try is logged and thrown, translated by
		// Spring, as is a failure while closing the connection.
		int[] ret = new int[batchArgs.size()];
		for (int i = 0; i < batchArgs.size(); i++) {
			ret[i] = 0;
		}
		// Opens its own connection from the data source and commits on it directly, rather than
		// going through getJdbcTemplate().
		Connection cnn = null;
		try {
			logger.info("开启事务");
			cnn = getDataSource().getConnection();
			// With auto-commit off, every row of the batch is committed together by the single
			// commit below.
			if (cnn.getAutoCommit())
				cnn.setAutoCommit(false);

			// One statement serves every row. Each row's values bind by position j + 1, because
			// JDBC parameter indexes start at 1. A null row sets nothing before addBatch.
			PreparedStatement ps = cnn.prepareStatement(sql);

			if (batchArgs != null) {
				int size = batchArgs.size();
				Object[] o = null;
				for (int i = 0; i < size; i++) {
					o = batchArgs.get(i);
					if (o != null) {
						for (int j = 0; j < o.length; j++) {
							ps.setObject(j + 1, o[j]);
						}
					}

					ps.addBatch();
				}
			}

			// ret is replaced by the driver's per-entry counts, so its length and contents come
			// from executeBatch.
			ret = ps.executeBatch();
			ps.close();

			if (!cnn.getAutoCommit()) {
				cnn.commit();
				logger.info("提交...");
			}

			logger.info("update执行结束");

			// Auto-commit is turned back on before close, whatever the connection's setting was
			// when it was obtained.
			if (!cnn.getAutoCommit())
				cnn.setAutoCommit(true);
		} catch (SQLException e) {
			logger.warn("批量UPDATE失败", e);
			// The SQLException becomes a Spring DataAccessException through the translator that
			// JdbcDaoSupport provides, tagged with the task name and the SQL.
			throw this.getExceptionTranslator().translate("batchUpdate", sql, e);
		} finally {
			// Per Java semantics, an exception thrown while closing here replaces any exception
			// already propagating from the try block.
			try {
				if (null != cnn)
					cnn.close();
			} catch (SQLException e) {
				throw this.getExceptionTranslator().translate("batchUpdate",
						sql, e);
			}
		}
		return ret;
	}

	/**
	 * 批量执行不带预编译参数的SQL脚本
	 * 
	 * @param sqlList
	 * @throws Exception
	 */
	public void batchExeuteSQLScripts(List<String> sqlList) throws Exception {
		// Example: ["A", "B"] is joined into the single string "A;B" and sent in one execute call.
		// Whether several statements in one string are accepted depends on the JDBC driver.
		Connection con = null;
		try {
			con = getDataSource().getConnection();
			con.setAutoCommit(false);
			Statement sm = con.createStatement();
			String sqlScript = StringUtils.join(sqlList, ";");
			logger.debug("批量执行脚本:".concat(sqlScript));
			sm.execute(sqlScript);
			con.commit();
		} catch (SQLException e) {
			logger.error("批量插入异常:", e);
			// Only the message is carried over into the new Exception; the SQLException is logged
			// above but not attached as its cause.
			throw new Exception(e.getMessage());
		} finally {
			try {
				if (null != con)
					con.close();
			} catch (SQLException e) {
				logger.error("关闭连接时异常:", e);
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * 批量执行不带预编译参数的SQL
	 * 
	 * @param sqlList
	 * @throws Exception
	 */
	public void batchExecute(List<String> sqlList) throws Exception {
		// Unlike batchExeuteSQLScripts, each string becomes its own batch entry. They run in one
		// executeBatch and are committed once.
		Connection con = null;
		try {
			con = getDataSource().getConnection();
			con.setAutoCommit(false);
			Statement sm = con.createStatement();
			for (String sql : sqlList) {
				sm.addBatch(sql);
			}
			sm.executeBatch();
			con.commit();
		} catch (SQLException e) {
			logger.error("批量插入异常:", e);
			throw new Exception(e.getMessage());
		} finally {
			try {
				if (null != con)
					con.close();
			} catch (SQLException e) {
				logger.error("关闭连接时异常:", e);
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * 批量执行混合update语句using JDBC 2.0 batch updates,所有语句在同一事务中提交
	 * 
	 * @param multiBatchArgs
	 *            Map<String, List<Object[]>>中的String字段为SQL语句
	 *            , Object[]为ps.addBatch需要的参数
	 *            , List<Object []>为该SQL的所有addBatch内容
	 * @throws Exception
	 */
	public void batchMixedUpdate(Map<String, List<Object[]>> multiBatchArgs)
			throws Exception {
		// Each SQL key gets its own PreparedStatement, and its batch runs before the next key is
		// processed, all on one connection with a single commit at the end. Statements run in the
		// map's keySet order, so a LinkedHashMap keeps them in insertion order.
		Connection cnn = null;
		String sqlList = "";
		try {
			logger.debug("开启事务");
			cnn = getDataSource().getConnection();
			cnn.setAutoCommit(false);
			for (String sql : multiBatchArgs.keySet()) {
				sqlList += (sql + ";");
				List<Object[]> batchArgs = multiBatchArgs.get(sql);
				PreparedStatement ps = cnn.prepareStatement(sql);

				if (batchArgs != null) {
					int size = batchArgs.size();
					Object[] o = null;
					for (int i = 0; i < size; i++) {
						o = batchArgs.get(i);
						if (o != null) {
							for (int j = 0; j < o.length; j++) {
								ps.setObject(j + 1, o[j]);
							}
						}

						ps.addBatch();
					}
				}
				// A failure here or in a later statement skips the commit below, because control
				// jumps to the catch block.
				ps.executeBatch();
				ps.close();
			}

			logger.debug("提交...");
			cnn.commit();
			logger.debug("update执行结束");
			if (!cnn.getAutoCommit())
				cnn.setAutoCommit(true);
		} catch (Exception e) {
			logger.warn("批量UPDATE失败", e);
			throw new Exception(e.getMessage());
		} finally {
			try {
				if (null != cnn)
					cnn.close();
			} catch (SQLException e) {
				logger.error("关闭连接时异常:", e);
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * 执行insert操作，自增字段使用long
	 * 
	 * @param sql
	 * @return
	 * @throws DataAccessException
	 */
	public long insert(String sql) throws DataAccessException {
		// The empty array binds no parameters. The result is the generated key as converted by
		// getIdKey, or -1.
		return this.insert(sql, new Object[] {});
	}

	/**
	 * 执行insert操作，自增字段使用long
	 * 
	 * @param sql
	 * @param args
	 *            数组对象
	 * @return
	 * @throws DataAccessException
	 */
	public long insert(final String sql, final Object[] args)
			throws DataAccessException {
		logger.debug("insert sql:" + sql);
		GeneratedKeyHolder keyHolder = new GeneratedKeyHolder();
		this.getJdbcTemplate().update(new PreparedStatementCreator() {
			@Override
			public PreparedStatement createPreparedStatement(Connection con)
					throws SQLException {
				// RETURN_GENERATED_KEYS asks the driver to expose generated keys, which
				// JdbcTemplate then collects into keyHolder. args must not be null, since the
				// for-each loop below would throw NullPointerException.
				int index = 1;
				PreparedStatement ps = con.prepareStatement(sql,
						Statement.RETURN_GENERATED_KEYS);
				// 将sql中?各参数依次进行赋值
				for (Object obj : args) {
					ps.setObject(index, obj);
					index++;
				}
				return ps;
			}
		}, keyHolder);
		// With several generated columns, only one named id or ID is used.
		return this.getIdKey(keyHolder);
	}

	/**
	 * 批量执行insert操作，自增字段使用long, 返回对应每一个自增id的主键。
	 * 
	 * @param sql
	 * @param batchArgs
	 *            数组对象
	 * @return
	 * @throws DataAccessException
	 */
	@Deprecated
	public long[] batchInsert(final String sql, final List<Object[]> batchArgs)
			throws DataAccessException {
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int index = 1;
		List<Long> list = new ArrayList<>();
		try {
			con = getDataSource().getConnection();
			con.setAutoCommit(false);
			pstmt = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			// index restarts at 1 for each row so every row binds from the first parameter. A null
			// row throws NullPointerException in the inner loop.
			for (Object[] objs : batchArgs) {
				index = 1;
				for (Object obj : objs) {
					pstmt.setObject(index, obj);
					index++;
				}
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			con.commit();
			// Keys are read after the commit. How many key rows the driver returns for a batch is
			// up to the driver.
			rs = pstmt.getGeneratedKeys();
			while (rs.next()) {
				// Only the first column of each key row is read, as a long.
				list.add(rs.getLong(1));
			}

		} catch (SQLException e) {
			logger.error("批量插入异常:", e);
			throw this.getExceptionTranslator().translate("batchInsert", sql, e);
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != pstmt)
					pstmt.close();
				if (null != con)
					con.close();
			} catch (SQLException e) {
				throw this.getExceptionTranslator().translate("batchInsert",
						sql, e);
			}
		}
		// Copies the keys into a long[] in the order the driver returned them. If no keys are
		// returned, the array is empty.
		index = 0;
		long[] keys = new long[list.size()];
		for (Long i : list) {
			keys[index] = i;
			index++;
		}
		return keys;
	}

	/**
	 * 删除
	 * 
	 * @param sql
	 *            以？为参数的sql语句
	 * @param args
	 *            参数对象的集合
	 * @return
	 */
	public int delete(String sql, Object[] args) throws DataAccessException {
		// Runs through JdbcTemplate.update exactly like the update overloads and returns the
		// affected-row count.
		logger.debug("delete sql:" + sql);
		return this.getJdbcTemplate().update(sql, args);
	}

	public int delete(String sql, Object[] args, int[] argTypes)
			throws DataAccessException {
		logger.debug("delete sql:" + sql);
		return this.getJdbcTemplate().update(sql, args, argTypes);
	}

	public int delete(String sql, PreparedStatementSetter pss)
			throws DataAccessException {
		logger.debug("delete sql:" + sql);
		return this.getJdbcTemplate().update(sql, pss);
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            以？为参数的sql语句
	 * @param rch
	 * @param argTypes
	 *            参数类型
	 * @param args
	 *            参数对象的集合
	 */
	public void query(String sql, Object[] args, int[] argTypes,
			RowCallbackHandler rch) throws DataAccessException {
		// The handler receives every row and nothing is returned; these overloads do not use
		// fieldCast.
		logger.debug("query sql:" + sql);
		this.getJdbcTemplate().query(sql, args, argTypes, rch);
	}

	public void query(String sql, Object[] args, RowCallbackHandler rch)
			throws DataAccessException {
		logger.debug("query sql:" + sql);
		this.getJdbcTemplate().query(sql, args, rch);
	}

	public void query(String sql, RowCallbackHandler rch, Object... args)
			throws DataAccessException {
		logger.debug("query sql:" + sql);
		this.getJdbcTemplate().query(sql, rch, args);
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            以？为参数的sql语句
	 * @param pss
	 *            预处理对象
	 * @param rowMapper
	 *            将查询结果的每一条记录转化为对象
	 * @return
	 */
	public <T> List<T> query(String sql, PreparedStatementSetter pss,
			RowMapper<T> rowMapper) throws DataAccessException {
		logger.debug("query sql:" + sql);
		return this.getJdbcTemplate().query(sql, pss, rowMapper);
	}

	public <T> List<T> query(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException {
		logger.debug("query sql:" + sql);
		return this.getJdbcTemplate().query(sql, args, argTypes, rowMapper);
	}

	public <T> List<T> query(String sql, Object[] args, RowMapper<T> rowMapper)
			throws DataAccessException {
		logger.debug("query sql:" + sql);
		return this.getJdbcTemplate().query(sql, args, rowMapper);
	}

	public <T> List<T> query(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException {
		logger.debug("query sql:" + sql);
		return this.getJdbcTemplate().query(sql, rowMapper, args);
	}

	/**
	 * BeanPropertyRowMapper fills properties of returnType whose names match the columns;
	 * fieldCast plays no part in these bean queries.
	 */
	public <T> List<T> query(String sql, Object[] args, int[] argTypes,
			Class<T> returnType) throws DataAccessException {
		logger.debug("query sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		return this.getJdbcTemplate().query(sql, args, argTypes, rowMapper);
	}

	public <T> List<T> query(String sql, Object[] args, Class<T> returnType)
			throws DataAccessException {
		logger.debug("query sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		return this.getJdbcTemplate().query(sql, args, rowMapper);
	}

	public <T> List<T> query(String sql, Class<T> returnType, Object... paramValue)
			throws DataAccessException {
		logger.debug("query sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		return this.getJdbcTemplate().query(sql, rowMapper, paramValue);
	}

	/**
	 * 执行查询 返回一个对象，查询结果必须恰好为一条记录
	 * 
	 * @param sql
	 *            以？为参数的sql语句
	 * @param paramValue
	 *            参数对象的集合
	 * @param returnType
	 *            返回的对象类型
	 * @return
	 */
	public <T> T queryForObject(String sql, Class<T> returnType)
			throws DataAccessException {
		// this.query(sql, rowMapper) binds to the varargs overload with no arguments.
		// requiredSingleResult also throws when more than one row comes back.
		logger.debug("queryForObject sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		List<T> results = this.query(sql, rowMapper);// 得到查询结果
		return DataAccessUtils.requiredSingleResult(results);// 读取一定有结果查询结果,没有查询结果会抛出异常
	}

	public <T> T queryForObject(String sql, Object[] paramValue,
			Class<T> returnType) throws DataAccessException {
		logger.debug("queryForObject sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		List<T> results = this.query(sql, paramValue, rowMapper);// 得到查询结果
		return DataAccessUtils.requiredSingleResult(results);// 读取一定有结果查询结果,没有查询结果会抛出异常
	}

	public <T> T queryForObject(String sql, Class<T> returnType, Object... paramValue)
			throws DataAccessException {
		logger.debug("queryForObject sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		List<T> results = this.query(sql, rowMapper, paramValue);// 得到查询结果
		return DataAccessUtils.requiredSingleResult(results);// 读取一定有结果查询结果,没有查询结果会抛出异常
	}

	public <T> T queryForObject(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException {
		logger.debug("queryForObject sql:" + sql);
		List<T> results = this.query(sql, args, argTypes, rowMapper);
		return DataAccessUtils.requiredSingleResult(results);
	}

	public <T> T queryForObject(String sql, Object[] args, RowMapper<T> rowMapper)
			throws DataAccessException {
		logger.debug("queryForObject sql:" + sql);
		List<T> results = this.query(sql, args, rowMapper);
		return DataAccessUtils.requiredSingleResult(results);
	}

	public <T> T queryForObject(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException {
		logger.debug("queryForObject sql:" + sql);
		List<T> results = this.query(sql, rowMapper, args);
		return DataAccessUtils.requiredSingleResult(results);
	}

	/**
	 * 执行查询 返回一组指定类型
	 * 
	 * @param sql
	 *            以？为参数的sql语句
	 * @param paramValue
	 *            参数对象的集合
	 * @param returnType
	 *            返回的对象类型
	 * @return List<T>
	 */

	public <T> List<T> queryForList(String sql, Class<T> returnType,
			Object... paramValue) throws DataAccessException {
		// Same as query(sql, returnType, paramValue), apart from the log label.
		logger.debug("queryForList sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		return this.query(sql, rowMapper, paramValue);
	}

	/**
	 * Resolves to query(sql, rowMapper, Object...) with an empty argument list.
	 */
	public <T> List<T> queryForList(String sql, Class<T> returnType)
			throws DataAccessException {
		logger.debug("queryForList sql:" + sql);
		RowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(returnType);
		return this.query(sql, rowMapper);
	}

	public <T> List<T> queryForList(String sql, Object[] args, int[] argTypes,
			RowMapper<T> rowMapper) throws DataAccessException {
		logger.debug("queryForList sql:" + sql);
		return this.query(sql, args, argTypes, rowMapper);
	}

	public <T> List<T> queryForList(String sql, Object[] args,
			RowMapper<T> rowMapper) throws DataAccessException {
		logger.debug("queryForList sql:" + sql);
		return this.query(sql, args, rowMapper);
	}

	public <T> List<T> queryForList(String sql, RowMapper<T> rowMapper,
			Object... args) throws DataAccessException {
		logger.debug("queryForList sql:" + sql);
		return this.query(sql, rowMapper, args);
	}

	/**
	 * 返回查询结果的第一条记录,无结果时返回null
	 */
	public Map<String, Object> queryForSingle(String sql) {
		// Every matching row is still fetched and mapped; only the first is kept. Map keys follow
		// fieldCast.
		List<Map<String, Object>> list = this.queryForList(sql);
		if (list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}

	public Map<String, Object> queryForSingle(String sql, Object args[]) {
		List<Map<String, Object>> list = this.queryForList(sql, args);
		if (list != null && !list.isEmpty())
			return list.get(0);
		return null;
	}

	/*
	 * 返回ID字段的值
	 */
	public Long getLong(String sql) {
		// Like getLong(sql, args, valueField), an "id" value of another number type is converted.
		return this.getLong(sql, new Object[] {}, "id");
	}

	public Long getLong(String sql, Object[] args) {
		return this.getLong(sql, args, "id");
	}

	/**
	 * valueField must match the key as mapped by fieldCast. For example, column USER_ID under the
	 * camel style must be asked for as "userId". An Integer 7 goes through the string "7" to 7L. A
	 * missing key or null value ("null"), or a decimal such as 7.5, makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public Long getLong(String sql, Object[] args, String valueField) {
		List<Object> l = this.queryForValList(sql, args, valueField);
		if (l.isEmpty())
			return null;
		// 处理整型的转换问题
		if (l.get(0) instanceof Long)
			return (Long) l.get(0);
		else
			return Long.valueOf(String.valueOf(l.get(0)));
	}

	/**
	 * 设置默认返回id字段
	 * 
	 * @return null/第一个对象
	 */
	public <T> T getValue(String sql) {
		return this.getValue(sql, new Object[] {}, "id");
	}

	public <T> T getValue(String sql, Object[] args) {
		return this.getValue(sql, args, "id");
	}

	/**
	 * The cast to T is unchecked, so a type mismatch only shows up as a ClassCastException where
	 * the caller uses the value. No rows returns null.
	 */
	public <T> T getValue(String sql, Object[] args, String valueField) {
		List<T> l = this.queryForValList(sql, args, valueField);
		if (l.isEmpty())
			return null;
		return l.get(0);
	}

	/**
	 * 标准JDBC框架下返回一组 对象，这个连接一般是select id from TABLENAME 获在某个字段
	 * 
	 * @return
	 */
	public <T> List<T> queryForValList(String sql) {
		return queryForValList(sql, new Object[] {}, "id");
	}

	public <T> List<T> queryForValList(String sql, Object[] args) {
		return queryForValList(sql, args, "id");
	}

	/**
	 * Adds one element per row, which is null where the row map has no valueField key. Keys are
	 * named by fieldCast, so the default "id" matches an ID column under the camel and lower-case
	 * styles.
	 */
	public <T> List<T> queryForValList(String sql, Object[] args,
			String valueField) {
		List<Map<String, Object>> records = this.queryForList(sql, args);
		List<T> valList = new ArrayList<T>();
		for (Map<String, Object> m : records) {
			valList.add((T) m.get(valueField));
		}
		return valList;
	}

	/**
	 * 执行查询 返回一组对象
	 * 
	 * @param sql
	 *            以？为参数的sql语句
	 * @param args
	 *            参数对象的集合
	 * @return list<Map<String,Object>>
	 */

	public List<Map<String, Object>> queryForList(String sql) {
		logger.debug("queryForList sql:" + sql);
		// Declared as Object[] so the call binds to the array overload; a null array sets no
		// parameters.
		Object[] args = null;
		return this.getJdbcTemplate().query(sql, args, getColumnRowMapper());
	}

	public List<Map<String, Object>> queryForList(String sql, Object[] args) {
		logger.debug("queryForList sql:" + sql);
		return this.getJdbcTemplate().query(sql, args, getColumnRowMapper());
	}

	public List<Map<String, Object>> queryTable(String viewName) {
		// viewName is placed into the SQL text as given, not bound as a parameter, so it must
		// already be a valid table or view name.
		String sql = "SELECT * FROM " + viewName;
		return queryForList(sql);
	}

	/**
	 * 取总记录数
	 * 
	 * @return 总记录数
	 */
	public int getCount(String countSQL) throws DataAccessException {
		logger.debug("getCount sql:" + countSQL);
		// The single value is unboxed to int, so a NULL result throws NullPointerException, and a
		// result that is not exactly one row throws.
		return this.getJdbcTemplate().queryForObject(countSQL, Integer.class);
	}

	/**
	 * 取总记录数
	 * 
	 * @return 总记录数
	 */
	public int getCount(String countSQL, List<?> paramValue)
			throws DataAccessException {
		logger.debug("getCount sql:" + countSQL);
		// paramValue must not be null; its elements become the bind values in list order.
		return this.getJdbcTemplate().queryForObject(countSQL,
				paramValue.toArray(), Integer.class);
	}

	public int getCount(String countSQL, Object... args)
			throws DataAccessException {
		logger.debug("getCount sql:" + countSQL);
		// An Object[] passed as args is used directly as the parameter list, not wrapped as one
		// parameter; queryForPaging relies on this.
		return this.getJdbcTemplate().queryForObject(countSQL, Integer.class,
				args);
	}

	/**
	 * 查询分页数据 ,各数据库实现特定分页参见Paging具体子类
	 * 
	 * @param pageSize
	 *            大于0代表有分页,小于0代表无分页(获取完整的结果集)
	 * @param pageIndex
	 *            当前页索引
	 * @param SQL
	 *            查询sql语句
	 * @return 数据分页对象
	 */
	public PagingBean queryForPaging(String sql, Object[] args, int pageSize,
			int pageIndex) throws DataAccessException {
		return queryForPaging(sql, args, pageSize, pageIndex, null);
	}
	
	/**
	 * 预先设置总记录数,大于0时分页查询不再执行count语句
	 * @param totalItems
	 * @return
	 */
	public BasicJdbcDao setTotalItems(int totalItems) {
		// Returns this for chaining. For example, setTotalItems(250).queryForPaging(sql, 10, 1)
		// reports 250 without counting, and the next call counts again.
		this.totalItems = totalItems;
		return this;
	}

	/**
	 * 查询分页数据 ,使用Paging组件进行分页
	 * 
	 * @param pageSize
	 *            大于0代表有分页,小于0代表无分页(获取完整的结果集)
	 * @param pageIndex
	 *            当前页索引
	 * @param SQL
	 *            查询sql语句
	 * @return 数据分页对象
	 * @throws DataAccessException
	 */
	public PagingBean queryForPaging(String sql, Object[] args, int pageSize,
			int pageIndex, String orderByField) throws DataAccessException {
		// Only a negative pageSize loads everything; 0 takes the paging branch like a positive
		// size.
		PagingBean page = new PagingBean(pageSize, pageIndex);
		if (pageSize < 0) {
			// 获取完整的结果集
			List<Map<String, Object>> data = this.queryForList(sql, args);
			// In this branch the total is simply the number of rows returned.
			page.setTotalItems(data.size());
			page.setData(data);
		} else {
			// 返回分页集合
			Paging paging = null;
			// DATABASE_USER_DEFINE from getExactlyDBType selects the subclass's own Paging instead
			// of a database-specific one.
			if (Paging.DATABASE_USER_DEFINE == getExactlyDBType()) { // 如果没有子类dao指定具体DBType,则需要用户自己提供组分页件
				paging = getUserPaging();
			} else {
				// getExactlyDBType() is called again here, so a subclass must return the same
				// value on both calls.
				paging = Paging.createPaging(page, getExactlyDBType());
			}
			
			// A preset totalItems above 0 skips the count query of this paging call only: it is
			// cleared once used, so later calls count again.
			if (totalItems > 0) {
				page.setTotalItems(totalItems);
				totalItems = 0;
			} else {
				// The count SQL is derived from the unpaged sql. A null args uses the
				// parameterless getCount, while any array, even an empty one, uses the varargs
				// overload.
				String countSql = paging.getPagingCountSql(sql);
				if (null == args)
					page.setTotalItems(getCount(countSql));
				else
					page.setTotalItems(getCount(countSql, args));
			}
			// Reassigned only after the count ran, because the count SQL needs the original bind
			// values while pageSql needs the ones Paging returns.
			args = paging.getPagingArgs(args);
			String pageSql = paging.getPagingSql(sql, orderByField);
			// Page rows are mapped with the fieldCast row mapper like queryForList.
			page.setData(queryForList(pageSql, args));
		}
		return page;
	}

	/**
	 * 查询分页数据
	 * 
	 * @param pageSize
	 *            大于0代表有分页,小于0代表无分页(获取完整的结果集)
	 * @param pageIndex
	 *            当前页索引
	 * @param SQL
	 *            除fix parameter查询sql语句
	 * @return 数据分页对象
	 */
	public PagingBean queryForPaging(String sql, int pageSize, int pageIndex)
			throws DataAccessException {
		// Passes a null orderByField, leaving ordering to whatever the Paging does with null.
		return this.queryForPaging(sql, pageSize, pageIndex, null);
	}

	/**
	 * 查询分页数据
	 * 
	 * @param pageSize
	 *            大于0代表有分页,小于0代表无分页(获取完整的结果集)
	 * @param pageIndex
	 *            当前页索引
	 * @param SQL
	 *            除fix parameter查询sql语句
	 * @return 数据分页对象
	 */
	public PagingBean queryForPaging(String sql, int pageSize, int pageIndex,
			String orderByField) throws DataAccessException {
		// The empty array is non-null, so the count goes through getCount(countSql, args) with no
		// bind values rather than through the null-args branch.
		return this.queryForPaging(sql, new Object[] {}, pageSize, pageIndex,
				orderByField);
	}

	/**
	 * 获取当前使用的数据库类型，由对应的DBDAO实现
	 * 
	 * @return
	 */
	public abstract int getExactlyDBType();

	/**
	 * 如果需要用户分页中，需要复写此方法
	 * 
	 * @return
	 */
	public abstract Paging getUserPaging();
}

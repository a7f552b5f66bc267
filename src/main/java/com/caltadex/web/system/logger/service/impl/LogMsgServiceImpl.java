/*
 * Stores operation log entries in sys_log_msg and reads them back one page at a time. write maps
 * the keys of one log map onto the columns in COLUMNS order, using a fresh UUID as id. loadLogs
 * builds a filtered, optionally sorted select over the same columns and passes it to the jdbcDao
 * bean for paging.
 */
package com.caltadex.web.system.logger.service.impl;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.web.system.logger.service.LogMsgService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class LogMsgServiceImpl implements LogMsgService {

	/**
	 * This order fixes both the select list and the placeholder order of the insert in write, so
	 * adding a column also needs another "?" and another argument there.
	 */
	private static final String[] COLUMNS = {"id", "ip", "log_username", "log_msg", "log_result", "log_priority", "log_type",
			"log_sub_type", "log_class", "category", "log_time"};

	private JdbcDao jdbcDao() {
		return SmartHelper.getBean("jdbcDao");
	}

	/**
	 * log is the map that LoggerUtil.createLogContent and writeLog build.
	 */
	@Override
	public void write(Object log) {
		@SuppressWarnings("unchecked")
		Map<String, Object> m = (Map<String, Object>) log;
		// The log time is passed to JDBC as a Timestamp, and a missing time stores null.
		Date logTime = (Date) m.get("logTime");
		jdbcDao().update("insert into sys_log_msg(" + StringUtils.join(COLUMNS, ",") + ") values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {UUID.randomUUID().toString(), m.get("ip"), m.get("logUsername"), m.get("logMsg"), m.get("logResult"),
						m.get("logPriority"), m.get("logType"), m.get("logSubType"), m.get("logClass"), m.get("category"),
						null == logTime ? null : new Timestamp(logTime.getTime())});
	}

	/**
	 * Takes its arguments in the order LoggerUtil.readLog hands them. Each non-empty one filters:
	 * the message by its text, the sub-types as a list, the times as a range. sortField may be a
	 * column name or its camel-case key.
	 */
	@Override
	public PagingBean loadLogs(String priority, String logUser, String logMsg, String logType, List<String> subLogType,
			Date startTime, Date endTime, Integer pageIndex, Integer pageSize, String sortField, String sortOrder) {
		// "where 1=1" lets each filter be appended the same way, as " and ...".
		StringBuilder sql = new StringBuilder("select " + StringUtils.join(COLUMNS, ",") + " from sys_log_msg where 1=1");
		List<Object> args = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(priority)) {
			sql.append(" and log_priority=?");
			args.add(priority);
		}
		if (StringUtils.isNotEmpty(logUser)) {
			sql.append(" and log_username=?");
			args.add(logUser);
		}
		if (StringUtils.isNotEmpty(logMsg)) {
			sql.append(" and log_msg like ?");
			// Matches the text anywhere in the message, and % or _ inside logMsg also act as
			// wildcards.
			args.add("%" + logMsg + "%");
		}
		if (StringUtils.isNotEmpty(logType)) {
			sql.append(" and log_type=?");
			args.add(logType);
		}
		if (null != subLogType && !subLogType.isEmpty()) {
			// One placeholder per sub-type, so three sub-types give "in (?,?,?)".
			sql.append(" and log_sub_type in (").append(StringUtils.repeat("?", ",", subLogType.size())).append(")");
			args.addAll(subLogType);
		}
		if (null != startTime) {
			sql.append(" and log_time>=?");
			args.add(new Timestamp(startTime.getTime()));
		}
		if (null != endTime) {
			sql.append(" and log_time<=?");
			args.add(new Timestamp(endTime.getTime()));
		}
		for (String column : COLUMNS) {
			// Comparing without underscores and ignoring case lets "logTime" or "LOG_TIME" select
			// log_time. Only names from COLUMNS reach the SQL, and a null or unknown sortField
			// leaves the rows unordered. Any sortOrder other than "desc" sorts ascending.
			if (column.replace("_", "").equalsIgnoreCase(StringUtils.remove(sortField, '_'))) {
				sql.append(" order by ").append(column).append("desc".equalsIgnoreCase(sortOrder) ? " desc" : " asc");
			}
		}
		// A missing page size or page index falls back to PagingBean's defaults.
		return jdbcDao().queryForPaging(sql.toString(), args.toArray(), null == pageSize ? PagingBean.DEFAULT_PAGE_SIZE : pageSize,
				null == pageIndex ? PagingBean.START_PAGE : pageIndex);
	}
}

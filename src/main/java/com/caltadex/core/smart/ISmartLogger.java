package com.caltadex.core.smart;

import com.caltadex.core.dao.page.PagingBean;

import java.util.Date;
import java.util.List;

/**
 * Log sink for the framework. write accepts any record object. loadLogs returns one page of
 * records filtered by type, level, module, user, keywords and time range.
 */
public interface ISmartLogger {
	/**
	 * 写日志
	 * 
	 * @param log
	 */
	public void write(Object log);

	/**
	 * 根据条件模糊查找日志
	 * 
	 * @param logType
	 *            日志类型
	 * @param level
	 *            日志级别
	 * @param module
	 *            请求模块
	 * @param user
	 *            操作用户
	 * @param keywords
	 *            命中的关键字
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束做时间
	 * @param pageIndex
	 *            第几页
	 * @param pageSize
	 *            页面大小
	 * @param sortField
	 *            排序字段
	 * @param sortOrder
	 *            排序方式:asc,desc
	 */
	public PagingBean loadLogs(String logType, String level, String module, String user, List<String> keywords,
			Date startTime, Date endTime, Integer pageIndex, Integer pageSize, String sortField, String sortOrder);

}

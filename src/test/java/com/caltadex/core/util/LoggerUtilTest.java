/*
 * Writes three operation log records through an admin action and reads them back, first through
 * the loadLogs action and then through LoggerUtil.readLog. The readLog calls filter on user,
 * message text, type, sub-types and time range, with paging and sorting. A random eight-character
 * tag goes into every message, so the filters match only this run's records even when the log
 * table holds older ones.
 */
package com.caltadex.core.util;

import static org.junit.Assert.assertEquals;

import com.caltadex.core.dao.page.PagingBean;
import com.sf.web.demo.DemoApp;
import com.sf.web.demo.DemoApp.Browser;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The operation log: records written and read through LoggerUtil and the default LogMsgService.
 */
public class LoggerUtilTest {

	private static List<Object> messages(PagingBean page) {
		return page.getData().stream().map(r -> r.get("logMsg")).collect(Collectors.toList());
	}

	@Test
	public void recordsAreWrittenAndReadWithFilters() throws Exception {
		String tag = UUID.randomUUID().toString().substring(0, 8);
		Browser admin = new Browser().login("admin");
		// Set one second before now, so the records written next fall inside the from-to range.
		Date before = new Date(System.currentTimeMillis() - 1000);
		admin.json("/demo/admin/writeLog.do?msg=" + tag + "-a&result=" + DemoApp.encode(LoggerUtil.LOG_SUCCESS) + "&subType=201");
		admin.json("/demo/admin/writeLog.do?msg=" + tag + "-b&result=x&subType=202");
		admin.json("/demo/admin/writeLog.do?msg=" + tag + "-c&result=x&subType=203");

		@SuppressWarnings("unchecked")
		Map<String, Object> first = ((List<Map<String, Object>>) admin.json("/demo/admin/loadLogs.do?pageIndex=1&pageSize=10&msg=" + tag
				+ "-a").get("data")).get(0);
		// The record keeps the caller's ip, the user, priority 1, type 2, the sub-type that was
		// sent, the writing class and the category demo.
		assertEquals(List.of("127.0.0.1", "admin", "1", "2", "201", "AdminControl", "demo"), List.of(first.get("ip"),
				first.get("logUsername"), first.get("logPriority"), first.get("logType"), first.get("logSubType"), first.get("logClass"),
				first.get("category")));

		LoggerUtil logs = LoggerUtil.getInstance();
		// Filtering on sub-types 202 and 203 leaves out the -a record, and sorting by logMsg
		// descending puts c before b.
		assertEquals(List.of(tag + "-c", tag + "-b"), messages(logs.readLog("0", "admin", tag, LoggerUtil.BUS_TYPE, List.of("202", "203"),
				before, new Date(), 1, 10, "logMsg", "desc")));
		// Page 2 with size 2 of the three tagged records, sorted ascending by log_msg, holds only
		// the -c record, while getTotalItems still counts all three.
		PagingBean page = logs.readLog(null, null, tag, null, null, null, null, 2, 2, "log_msg", "asc");
		assertEquals(3, page.getTotalItems());
		assertEquals(List.of(tag + "-c"), messages(page));
		// A start time a minute in the future matches nothing; null sort arguments are accepted.
		assertEquals(0, logs.readLog(null, null, tag, null, null, new Date(System.currentTimeMillis() + 60000), null, 1, 10, null, null)
				.getTotalItems());
	}
}

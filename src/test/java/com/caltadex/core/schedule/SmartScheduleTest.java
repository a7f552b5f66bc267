/*
 * Drives the scheduler through the running demo web app. It waits until the auto-start task and
 * the row task have each recorded successful runs in sys_schedule_task_history. It then changes,
 * resets, stops and removes jobs through the admin actions and checks the result with
 * SmartSchedule. A second test adds a one-shot task directly, with history turned off through
 * Const.serviceConfigMap for its duration. Both tests call DemoApp.port() first, so the app and
 * its scheduler are running before anything is queried.
 */
package com.caltadex.core.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;
import com.sf.web.demo.DemoApp;
import com.sf.web.demo.DemoApp.Browser;
import com.sf.web.demo.DemoAutoTask;
import com.sf.web.demo.DemoRowTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Scheduling: the example's @SmartTaskAutoStart task and its sys_schedule_tasks row task.
 */
public class SmartScheduleTest {

	/**
	 * Counts only rows with exec_status=1 for the given full name, such as demo.autoTask, so
	 * failed runs do not end the wait below.
	 */
	private static long historyRows(String fullName) {
		JdbcDao jdbcDao = SmartHelper.getBean("jdbcDao");
		return jdbcDao.getCount("select count(*) from sys_schedule_task_history where full_name=? and exec_status=1", fullName);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, Object>>> tasks(Browser admin) throws Exception {
		// The listTasks data is a map of lists; the keys read below are manual, auto and classes.
		return (Map<String, List<Map<String, Object>>>) admin.json("/demo/admin/listTasks.do").get("data");
	}

	@Test
	public void tasksRunLeaveHistoryAndAreManaged() throws Exception {
		DemoApp.port();
		// Polls every 200 ms for up to 15 seconds, since both tasks fire on their own schedule;
		// the loop ends early once each has at least one successful history row.
		long deadline = System.currentTimeMillis() + 15000;
		while ((historyRows("demo.autoTask") == 0 || historyRows("demo.rowTask") == 0) && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(DemoAutoTask.runs.get() > 0 && historyRows("demo.autoTask") > 0);
		assertEquals("hello", DemoRowTask.greeting);
		assertTrue(historyRows("demo.rowTask") > 0);

		Browser admin = new Browser().login("admin");
		Map<String, List<Map<String, Object>>> tasks = tasks(admin);
		// The row task's stored data comes back as a map, and its greeting matches what
		// DemoRowTask exposed above.
		assertEquals(Map.of("greeting", "hello"), tasks.get("manual").get(0).get("data"));
		assertEquals(List.of(Map.of("name", "示例任务", "classFullName", "com.sf.web.demo.DemoRowTask")), tasks.get("classes"));
		assertEquals("0/1 * * * * ?", tasks.get("auto").get(0).get("cronConfig"));

		// Cron strings are URL-encoded because they hold spaces and a question mark; the first
		// entry under auto is read as autoTask.
		admin.json("/demo/admin/modifyTask.do?name=autoTask&group=demo&cron=" + DemoApp.encode("0/2 * * * * ?"));
		assertEquals("0/2 * * * * ?", tasks(admin).get("auto").get(0).get("cronConfig"));
		// resetTask with a new cron leaves the row task scheduled, which checkJobExist confirms
		// before the job is modified again.
		admin.json("/demo/admin/resetTask.do?name=rowTask&group=demo&cron=" + DemoApp.encode("0/3 * * * * ?"));
		assertTrue(SmartSchedule.checkJobExist("rowTask", "demo"));
		admin.json("/demo/admin/modifyTask.do?name=rowTask&group=demo&cron=" + DemoApp.encode("0/4 * * * * ?"));
		assertEquals("0/4 * * * * ?", tasks(admin).get("manual").get(0).get("cronConfig"));

		// stopJob gives false for a group that holds no such job, while the stop action through
		// the app answers true for the real one.
		assertFalse(SmartSchedule.stopJob("rowTask", "demo", "another"));
		assertEquals(true, admin.json("/demo/admin/stopTask.do?name=rowTask&group=demo").get("data"));
		// An invalid cron makes resetTask answer HTTP 500, so the raw status is read with get;
		// json would throw on any status other than 200.
		assertEquals(500, admin.get("/demo/admin/resetTask.do?name=autoTask&group=demo&cron=bad").statusCode());
		admin.json("/demo/admin/removeTask.do?name=autoTask&group=demo");
		// Once rowTask is stopped and autoTask removed, neither job exists and getJobs is empty,
		// so no other job may be scheduled in this JVM at this point.
		assertFalse(SmartSchedule.checkJobExist("rowTask", "demo") || SmartSchedule.checkJobExist("autoTask", "demo"));
		assertTrue(SmartSchedule.getJobs().isEmpty());
	}

	/**
	 * A one-shot task on a one-second cron in group demo; runs counts each entry into run, so the
	 * test can tell one run from several.
	 */
	public static class OnceTask extends SmartTask {
		static final AtomicInteger runs = new AtomicInteger();

		public OnceTask() {
			super("onceTask", "0/1 * * * * ?");
			setGroup("demo");
			setContainer("demo");
			setOnlyOnce(true);
		}

		@Override
		public void run() {
			runs.incrementAndGet();
		}
	}

	@Test
	public void oneTimeTaskRunsOnceWithoutHistory() throws Exception {
		DemoApp.port();
		// History is switched off through the shared config map, and the key is removed in finally
		// so later tests see the default again.
		Const.serviceConfigMap.put("schedule.task.history.enabled", "false");
		try {
			SmartSchedule.addJob(new OnceTask());
			// 3.5 seconds spans about three firings of the 0/1 cron, so a count of exactly 1 shows
			// that the once flag stopped further runs.
			Thread.sleep(3500);
			assertEquals(1, OnceTask.runs.get());
			assertFalse(SmartSchedule.checkJobExist("onceTask", "demo"));
		} finally {
			Const.serviceConfigMap.remove("schedule.task.history.enabled");
		}
	}
}

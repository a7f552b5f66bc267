package com.sf.web.demo;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.schedule.SmartTask;

/**
 * Started at context refresh from its sys_schedule_tasks row, with that row's parameters.
 */
@SmartComment("示例任务")
public class DemoRowTask extends SmartTask {

	public static volatile Object greeting;

	@Override
	public void run() throws Exception {
		greeting = getParameters().get("greeting");
	}
}

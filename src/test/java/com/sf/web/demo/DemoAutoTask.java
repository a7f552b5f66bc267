package com.sf.web.demo;

import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.schedule.SmartTask;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Started by the class scan on the node named by scheduler.auto.start.node, every second.
 */
@SmartTaskAutoStart
@SmartComment("示例自启动任务")
public class DemoAutoTask extends SmartTask {

	public static final AtomicInteger runs = new AtomicInteger();

	public DemoAutoTask() {
		super("autoTask", "0/1 * * * * ?");
		setGroup("demo");
	}

	@Override
	public void run() throws Exception {
		runs.incrementAndGet();
	}
}

/*
 * On each Spring context refresh event, scans JSP resources, loads the auto-run scheduled tasks
 * and then starts the WebSocket service manager, in that order.
 */
package com.caltadex.core.event;

import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.smart.SmartJspResource;
import com.caltadex.core.websocket.WebSocketServiceManager;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Plain listener with no state; every refresh repeats all three steps.
 */
public class ContextRefreshedEventListener implements ApplicationListener<ContextRefreshedEvent> {

    @Override
    public void onApplicationEvent(ContextRefreshedEvent evt) {
        SmartJspResource smartJspResource = new SmartJspResource();
        smartJspResource.scan();

        SmartSchedule.loadAutoRunTasks();

        WebSocketServiceManager.start();
    }
}

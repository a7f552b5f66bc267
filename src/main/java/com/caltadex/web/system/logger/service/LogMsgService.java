package com.caltadex.web.system.logger.service;

import com.caltadex.core.smart.ISmartLogger;

/**
 * The default operation log of LoggerUtil (setting system.logger.operator): the table sys_log_msg.
 */
public interface LogMsgService extends ISmartLogger {
}

/*
 * Admin-only actions that read or change scheduled tasks, browse the registered action beans, list
 * page privileges, read configuration values, and write or page through business-type log entries.
 * Each method passes its arguments to a framework helper and wraps the outcome in a SmartView.
 * None keeps state of its own, so results reflect whatever the scheduler, managers and log store
 * hold at the time of the call.
 */
package com.sf.web.demo.index.control;

import com.caltadex.core.Const;
import com.caltadex.core.action.ActionBeanManager;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.smart.SmartHelper;
import com.caltadex.core.smart.SmartView;
import com.caltadex.core.util.LoggerUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * /demo/admin/*.do: tasks, the action catalogue, the page privileges and the settings.
 */
@SmartComment("系统管理")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class AdminControl {

	public SmartView listTasks() {
		Map<String, Object> data = new HashMap<String, Object>();
		// Tasks are grouped by how they were started: automatically, by hand, or from program
		// code. They are listed next to the known task classes and the container list.
		data.put("auto", SmartSchedule.findAllAutoStartedTask());
		data.put("manual", SmartSchedule.findAllManualStartedTask());
		data.put("program", SmartSchedule.findAllProgramStartedTask());
		data.put("classes", SmartSchedule.taskClassList());
		data.put("containers", SmartSchedule.containerInfoList());
		return SmartView.SUCCESS(data);
	}

	public SmartView modifyTask(String name, String group, String cron) {
		SmartSchedule.modifyJobTime(name, group, cron);
		return SmartView.SUCCESS();
	}

	public SmartView resetTask(String name, String group, String cron) {
		SmartSchedule.resetJob(name, group, cron);
		return SmartView.SUCCESS();
	}

	public SmartView removeTask(String name, String group) {
		SmartSchedule.removeJob(name, group);
		return SmartView.SUCCESS();
	}

	public SmartView stopTask(String name, String group) {
		// The stop is scoped to this node's Const.CONTAINER_NAME, and stopJob's return value is
		// passed back to the client as data.
		return SmartView.SUCCESS(SmartSchedule.stopJob(name, group, Const.CONTAINER_NAME));
	}

	public SmartView loadCatalogue(String module, String subModule, String bean) {
		ActionBeanManager manager = ActionBeanManager.getInstance();
		Map<String, Object> data = new HashMap<String, Object>();
		// The four lists are read in one request, and each lower level is narrowed by the keys of
		// the levels above it: sub-modules by module, beans by module and sub-module, and actions
		// by all three.
		data.put("modules", manager.getModules());
		data.put("subModules", manager.getSubModules(module));
		data.put("beans", manager.getBeans(module, subModule));
		data.put("actions", manager.getActions(module, subModule, bean));
		return SmartView.SUCCESS(data);
	}

	public SmartView loadPages() {
		return SmartView.SUCCESS(JspPrivilegeManager.getJspPrivilegeMaps());
	}

	public SmartView loadSetting(String key) {
		return SmartView.SUCCESS(SmartHelper.getConfigResourceString(key));
	}

	public SmartView writeLog(String msg, String result, String subType) {
		// Entries are written under the fixed category "demo" as BUS_TYPE content with
		// "AdminControl" as source. BUS_TYPE is the same type that loadLogs reads back.
		LoggerUtil.getInstance().writeLog("demo", LoggerUtil.createLogContent(msg, result, LoggerUtil.BUS_TYPE, subType, "AdminControl"));
		return SmartView.SUCCESS();
	}

	public SmartView loadLogs(String priority, String user, String msg, String subTypes, int pageIndex, int pageSize,
			String sortField, String sortOrder) {
		// subTypes is a comma-separated list, so "login,export" becomes two sub-types, while a
		// null subTypes is passed on as null. The PAGEDATA view wraps the paged result.
		return SmartView.PAGEDATA(LoggerUtil.getInstance().readLog(priority, user, msg, LoggerUtil.BUS_TYPE,
				null == subTypes ? null : Arrays.asList(subTypes.split(",")), null, null, pageIndex, pageSize, sortField, sortOrder));
	}
}

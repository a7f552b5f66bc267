/*
 * Base class for Quartz jobs whose subclasses put their work in run(). On each firing, execute
 * stores the context and copies the job's JobDataMap into parameters. It then records the fire
 * times and calls run(), turning any exception into a failure message. If
 * SmartSchedule.saveHistoryEnabled() is true and a JdbcDao bean exists, it writes one history row,
 * and a task marked onlyOnce is then removed from the scheduler. Before any firing, the three time
 * fields hold the epoch date, which isFirstRuning treats as "never run".
 */
package com.caltadex.core.schedule;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.smart.SmartHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;

/**
 * 快速创建任务
 */
public abstract class SmartTask implements Job {
	public static Logger logger = Logger.getLogger(SmartTask.class);
	// One per task object: Quartz runs each firing on a new instance, so no two threads share it.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * 任务名称
	 */
	private String name;
	/**
	 * 任务组
	 */
	private String group;
	/**
	 * 任务执行时间配置
	 */
	private String cron;
	/**
	 * 任务所在容器
	 */
	private String container;

	/**
	 * 上下文
	 */
	private JobExecutionContext jobContext;
	/**
	 * 是否只执行一次
	 */
	private boolean onlyOnce;
	/**
	 * 是否在注解方式中进行自动创建并启动
	 */
	private boolean annotatedAutoStart;

	/**
	 * Replaced by a fresh copy of the JobDataMap at the start of every execute, so values passed
	 * to setParameters beforehand do not survive into run().
	 */
	private Map<String, Object> parameters = new HashMap<>();
	/*********************************************************************************************************************************************
	 * 最近执行
	 *********************************************************************************************************************************************/
	private Date fireTime = new Date(0);
	/**
	 * Date(0) is the "not yet fired" marker that isFirstRuning checks, alongside the null Quartz
	 * gives for the previous fire time on a first firing.
	 */
	private Date previousFireTime = new Date(0);
	private Date nextFireTime = new Date(0);

	/**
	 * Only the group gets a default here; name and cron stay null until set.
	 */
	public SmartTask() {
		group = "default";
	}

	public SmartTask(String taskName, String cron) {
		this();
		name = taskName;
		this.cron = cron;
	}

	/**
	 * 获取任务名称
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置任务名称
	 * 
	 * @param name 任务名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取任务分组
	 * 
	 * @return
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * 设置任务分组
	 * 
	 * @param group 任务分组
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * 获取上下文
	 * 
	 * @return
	 */
	public JobExecutionContext getJobContext() {
		return jobContext;
	}

	/**
	 * 获取关联自定义参数
	 * 
	 * @return
	 */
	public Map<String, Object> getParameters() {
		// When parameters is null, a new empty map is returned but not stored, so entries written
		// into it are lost.
		return parameters == null ? new HashMap<>() : parameters;
	}

	/**
	 * 保存自定义参数
	 * 
	 * @param parameters
	 */
	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	/**
	 * 设置操作说明
	 * 
	 * @param content
	 */
	public void setNotes(String content) {
		// Notes are only written to the debug log; nothing is kept on the task.
		logger.debug(content);
	}

	/**
	 * 时间配置
	 * 
	 * @return
	 */
	public String getCron() {
		return cron;
	}

	/**
	 * 设置CRON
	 * 
	 * @param cron
	 */
	public void setCron(String cron) {
		this.cron = cron;
	}

	/**
	 * 是否只执行一次
	 * 
	 * @return
	 */
	public boolean isOnlyOnce() {
		return onlyOnce;
	}

	/**
	 * 设置是否是只执行一次
	 * 
	 * @param onlyOnce
	 */
	public void setOnlyOnce(boolean onlyOnce) {
		this.onlyOnce = onlyOnce;
	}

	/**
	 * 是否注解方式自动启动
	 * 
	 * @return 自动启动
	 */
	public boolean isAnnotatedAutoStart() {
		return annotatedAutoStart;
	}

	/**
	 * 设置是否注解方式自动配置任务并启动
	 * 
	 * @param annotatedAutoStart 是否自动启动
	 * @return
	 */
	public SmartTask setAnnotatedAutoStart(boolean annotatedAutoStart) {
		this.annotatedAutoStart = annotatedAutoStart;
		// Returns this so the call can be chained.
		return this;
	}

	/**
	 * 执行前初始化数据方法,子类可自行设置返回值
	 * 
	 * @return
	 */
	public boolean init() {
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("任务: 名称(").append(getName()).append(")").append("组(").append(getGroup())
				.append(") cron(").append(getCron()).append(")").append(" container(").append(getContainer())
				.append(")").toString();
	}

	/**
	 * @return Container 所在容器
	 */
	public String getContainer() {
		// Null or whitespace-only values are reported as "unknown", e.g. "  " gives "unknown".
		return container == null || container.trim().isEmpty() ? "unknown" : container;
	}

	/**
	 * @param container 所在容器
	 */
	public void setContainer(String container) {
		this.container = container;
	}

	/**
	 * 是否是第一次执行 上一次执行时间为空
	 * 
	 * @return
	 */
	public boolean isFirstRuning() {
		if (previousFireTime == null || previousFireTime.getTime() == 0)
			return true;
		return false;
	}

	public Date getFireTime() {
		return fireTime;
	}

	public Date getPreviousFireTime() {
		return previousFireTime;
	}

	public Date getNextFireTime() {
		return nextFireTime;
	}

	@Override
	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		// Kept so run() can reach the firing context through getJobContext.
		this.jobContext = jobContext;
		JobKey jobKey = jobContext.getJobDetail().getKey();
		// For group "default" and name "report" this gives "default.report", which is stored as
		// full_name in history rows.
		String fullName = jobKey.getGroup() + "." + jobKey.getName();
		// Stays "success" unless run() throws; the history status is derived by comparing against
		// this exact string.
		String result = "success";

		parameters = new HashMap<>();
		JobDataMap dataMap = jobContext.getJobDetail().getJobDataMap();
		if (dataMap != null) {
			for (String k : dataMap.keySet()) {
				parameters.put(k, dataMap.get(k));
			}
		}
		// The three times are assigned before formatting, so they keep their new values even if
		// formatting fails, e.g. sdf.format(null) when there is no next fire time; that failure is
		// only logged at debug.
		try {
			fireTime = jobContext.getFireTime();

			previousFireTime = jobContext.getPreviousFireTime();

			nextFireTime = jobContext.getNextFireTime();
			logger.info(String.format("当前时间:%s,上一次执行时间:%s,下一次执行时间:%s", sdf.format(fireTime),
					previousFireTime == null ? "First time " : sdf.format(previousFireTime), sdf.format(nextFireTime)));
		} catch (Exception e) {
			logger.debug(e);
		}
		// Looked up before run(); when no bean is returned, no history is written, but one-time
		// removal still happens.
		JdbcDao jdbcDao = SmartHelper.getBean(JdbcDao.class);
		try {
			// Exceptions from run() are caught here, so a failing task never propagates to Quartz;
			// the outcome lives only in result.
			run();
		} catch (Exception e) {
			result = "任务执行失败:" + e.getMessage();
			logger.info(result, e);
		}
		if (SmartSchedule.saveHistoryEnabled()) {
			if (jdbcDao != null) {
				try {
					// The status is decided first because the next line rewrites result with the
					// container prefix: 1 for success, 0 for failure.
					Integer status = "success".equals(result) ? 1 : 0;
					result = String.format("位置:%s,运行结果:%s", Const.CONTAINER_NAME, result);
					// Keeps the stored text to at most 128 characters, including the prefix.
					if (result.length() > 128) {
						result = result.substring(0, 128);
					}
					String id = UUID.randomUUID().toString();
					// A null next fire time is stored as 0.
					jdbcDao.update(
							"insert into sys_schedule_task_history(id,full_name,fire_time,next_fire_time,exec_result,exec_status) values(?,?,?,?,?,?)",
							new Object[] { id,fullName, fireTime.getTime(),
									nextFireTime == null ? 0 : nextFireTime.getTime(), result, status });
				} catch (Exception e) {
					logger.info("任务执行记录数据写入数据库时异常", e);
				}
			}
		}
		// A one-time task is removed whether or not history is saved.
		if (onlyOnce) {
			try {
				// The job is removed by the key from the firing context, not by the name and group
				// fields.
				SmartSchedule.removeJob(jobKey.getName(), jobKey.getGroup());
				if (jdbcDao != null && SmartSchedule.saveHistoryEnabled()) {
					// Adds a second row with next_fire_time 0 and status 1 to record the removal.
					jdbcDao.update(
							"insert into sys_schedule_task_history(id,full_name,fire_time,next_fire_time,exec_result,exec_status) values(?,?,?,?,?,?)",
							new Object[] { UUID.randomUUID().toString(),fullName, fireTime.getTime(), 0, "只执行一次,移除",1 });
				}
			} catch (Exception e) {
				logger.info("移除任务:" + toString() + " 异常", e);
			}
		}
	}

	/**
	 * Subclass work for one firing; any exception thrown is recorded as a failed run rather than
	 * rethrown.
	 */
	abstract public void run() throws Exception;

}

/*
 * Wraps the Quartz scheduler handed out by one shared StdSchedulerFactory in static methods that
 * add, reschedule, remove and list cron jobs for SmartTask classes. Whether jobs may run here
 * comes from configuration: scheduler.start must be true, and scheduler.location.list must hold
 * this container's name or "everywhere". Jobs enter as SmartTask objects through
 * addJob(SmartTask), which applies the container rules and remembers the task, or as
 * sys_schedule_tasks rows through loadAutoRunTasks. Both paths end in the private addJob, which
 * builds a JobDetail and a CronTrigger under the same name and group. addedJobList records those
 * keys, and the find methods read them back through getJobs to build display maps.
 */
package com.caltadex.core.schedule;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.core.Const;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.annotation.SmartTaskProgramStart;
import com.caltadex.core.dao.JdbcConnectionFactory;
import com.caltadex.core.smart.SmartHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

/**
 * 定时任务调度支持类
 */
public class SmartSchedule {
	private static Logger logger = Logger.getLogger(SmartSchedule.class);

	/**
	 * Keys of jobs that the private addJob scheduled, in insertion order; removeJob drops a key,
	 * and getJobs walks this list to find the jobs.
	 */
	private static List<JobKey> addedJobList = new ArrayList<>();
	/**
	 * Task objects keyed by name and group, filled only by addJob(SmartTask); modifyJobTime checks
	 * here to choose between re-adding the task object and re-adding from the job's class.
	 */
	private static Map<JobKey,SmartTask> jobInfoMap = new HashMap<>();
	/**
	 * Every method calls getScheduler on this one factory, so they all share the scheduler it
	 * hands out.
	 */
	private static SchedulerFactory gSchedulerFactory = new StdSchedulerFactory();

	private static List<Class<?>> jobClassList = new ArrayList<>();

	/**
	 * Entries are not trimmed, so "node1, node2" keeps the leading space in " node2" and that
	 * entry will not match a container named node2.
	 */
	private static List<String> schedulerNodeList = Arrays.asList(SmartHelper.getConfigResourceString(
			"scheduler.location.list", "").split(","));

	/**
	 * True only when this container's name is set and equals the scheduler.auto.start.node
	 * setting, ignoring case; addJob(SmartTask) uses it to admit auto-start tasks on that single
	 * node.
	 */
	public static boolean isLoadAutoStartTaskNode(){
		if (Const.CONTAINER_NAME == null) {
			return false;
		}
		if (Const.CONTAINER_NAME.equalsIgnoreCase(SmartHelper.getConfigResourceString("scheduler.auto.start.node"))) {
			return true;
		}
		return false;
	}
	/**
	 * 将任务类加入列表，供taskClassList读取
	 * 
	 * @param clazz
	 */
	public static void addJobClass(Class<?> clazz) {
		// Class equality is identity, so registering the same class again leaves jobClassList
		// unchanged.
		if (jobClassList.contains(clazz)) {
			return;
		}
		jobClassList.add(clazz);
	}

	public static List<String> containerList() {
		return schedulerNodeList;
	}

	/**
	 * Builds one map per configured node with its name and the URL from
	 * scheduler.location.for.<node>, or "" when that key is unset; for example node "a" reads
	 * scheduler.location.for.a.
	 */
	public static List<Map<String, Object>> containerInfoList() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String node : schedulerNodeList) {
			Map<String, Object> m = new HashMap<>();
			m.put("container", node);
			m.put("httpUrl", SmartHelper.getConfigResourceString("scheduler.location.for." + node,""));			
			list.add(m);
		}
		return list;
	}

	public static String remoteTaskHttpUrl(String containerName) {
		return SmartHelper.getConfigResourceString("scheduler.location.for." + containerName,"");
	}

	/**
	 * 根据annotation检查是否自动启动的方法
	 * 
	 * @param clazz
	 * @return
	 */
	public static boolean isAutoStartedTask(Class<?> clazz) {
		return clazz.getAnnotation(SmartTaskAutoStart.class) != null;
	}

	public static void addJob(SmartTask job) throws Exception {
		// Auto-start tasks load only on the auto-start node; other tasks load only when their
		// container equals this container's name. A rejected task is logged and the method returns
		// without throwing or scheduling anything.
		if(job.isAnnotatedAutoStart()){
			if(!isLoadAutoStartTaskNode()){
				logger.info("当前节点"+Const.CONTAINER_NAME+" 不运行自启动任务,Name=="+job.getName()+"@"+job.getGroup()+" 加载失败");
				return;
			}
		}else if (!isLocalTask(job.getContainer()) && !job.isAnnotatedAutoStart()) {
			logger.info(job.getClass().getName()
					+ " Name:"
					+ job.getName()
					+ " Group:"
					+ job.getGroup()+"不是本容器["+job.getContainer()+"]运行任务,忽略!");
			return;
		}
		// modifyJobTime finds the task here to add it again with its new cron.
		jobInfoMap.put(JobKey.jobKey(job.getName(), job.getGroup()), job);
		addJob(job.getClass(), job.getName(), job.getGroup(), job.getCron(), job.getParameters());
	}

	/**
	 * 添加新的Job任务
	 * 
	 * @param clazz
	 * @param name
	 * @param group
	 * @param cron
	 * @param parameters
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static void addJob(Class<?> clazz, String name, String group, String cron,
			Map<String, Object> parameters) throws Exception {
		// Checked before the cron, so with scheduling disabled every call throws here, including
		// the re-add step of modifyJobTime and resetJob.
		if (!schedulerEnabled()) {
			throw new Exception("当前WEB环境未允许启动定时任务");
		}

		try {
			// Quartz cron strings start with seconds: "0 0/5 * * * ?" fires every five minutes. An
			// invalid string is thrown before anything is scheduled.
			if (!CronExpression.isValidExpression(cron)) {
				throw new Exception("Task:"+group+"."+name + "," + "Cron:" + cron + " 不正确");
			}
			Scheduler sched = gSchedulerFactory.getScheduler();
			// The cast is unchecked; callers pass a class from checkClass, from a SmartTask object
			// or from an existing JobDetail.
			JobDetail jobDetail = JobBuilder.newJob((Class<? extends Job>) clazz)
					.withIdentity(JobKey.jobKey(name, group)).build();
			// Null or empty parameters leave the job data map empty; loadAutoRunTasks passes null
			// when parameter_data is absent or fails to parse.
			if (parameters != null && !parameters.isEmpty()) {
				jobDetail.getJobDataMap().putAll(parameters);
			}

			// The trigger takes the job's own name and group, which is how modifyJobTime,
			// removeJob and assembleToList find it with a TriggerKey built from the job's name.
			CronTrigger trigger = TriggerBuilder.newTrigger()
					.withIdentity(name, group)
					.withSchedule(CronScheduleBuilder.cronSchedule(cron)).startNow().build();

			// Quartz throws if a job with this key is already stored; the catch below logs that
			// and rethrows it to the caller.
			sched.scheduleJob(jobDetail, trigger);
			// The key is recorded only once the job is scheduled; getJobs still skips keys whose
			// job the scheduler no longer holds.
			addedJobList.add(jobDetail.getKey());
			logger.info("新增自启动任务:" + jobDetail.getKey().getName() + "@" + jobDetail.getKey().getGroup()+",总数量:"+addedJobList.size());
			// Adding a job also starts the scheduler unless it was shut down, so the first
			// successful add begins firing.
			if (!sched.isShutdown()) {
				sched.start();
			}

		} catch (Exception e) {
			logger.info("添加定时任务实时异常", e);
			throw e;
		}

	}

	/**
	 * 修改任务时间
	 * 
	 * @param jobName
	 * @param group
	 * @param time
	 */
	public static void modifyJobTime(String jobName, String group, String time) {
		// Returns without change when no trigger exists under this name. The cron comparison
		// ignores case, so a new string differing only in letter case is not rescheduled. Any
		// failure is wrapped in a RuntimeException.
		try {
			Scheduler sched = gSchedulerFactory.getScheduler();
			CronTrigger trigger = (CronTrigger) sched.getTrigger(new TriggerKey(jobName, group));
			if (null == trigger) {
				return;
			}
			String oldTime = trigger.getCronExpression();
			if (!oldTime.equalsIgnoreCase(time)) {
				// 先删除，然后再创建一个新的Job实例
				JobDetail jobDetail = sched.getJobDetail(new JobKey(jobName, group));
				JobKey jobKey = jobDetail.getKey();
				removeJob(jobName, group);
				// A task in jobInfoMap is re-added through addJob(SmartTask), so the container rules
				// are checked again; a job started from its sys_schedule_tasks row is re-added from
				// its class and job data.
				SmartTask job = jobInfoMap.get(jobKey);
				if (null == job) {
					addJob(jobDetail.getJobClass(), jobName, group, time, jobDetail.getJobDataMap());
					return;
				}
				// The task takes the data map the removed job held, so values in it carry over to
				// the new job.
				job.setParameters(jobDetail.getJobDataMap());
				job.setCron(time);
				addJob(job);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 移除一个任务
	 * 
	 * @param jobName
	 * @param group
	 */
	public static void removeJob(String jobName, String group) {
		// Does nothing when no job exists under this key. unscheduleJob drops the trigger, the key
		// leaves addedJobList so getJobs stops listing it, and deleteJob removes the job itself.
		try {
			if (!checkJobExist(jobName, group)) {
				return;
			}
			Scheduler sched = gSchedulerFactory.getScheduler();

			sched.pauseTrigger(new TriggerKey(jobName, group));
			sched.unscheduleJob(new TriggerKey(jobName, group));// 移除触发器
			JobKey jk = new JobKey(jobName, group);
			addedJobList.remove(jk);
			sched.deleteJob(jk);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 重置JOB，移除 再添加
	 * 
	 * @param jobName
	 * @param group
	 * @param cron
	 */
	public static void resetJob(String jobName, String group, String cron) {
		try {
			// Unlike modifyJobTime, this reschedules even when the cron is unchanged and always
			// re-adds from the class, skipping jobInfoMap and the container checks of
			// addJob(SmartTask).
			Scheduler sched = gSchedulerFactory.getScheduler();

			JobDetail jobDetail = sched.getJobDetail(new JobKey(jobName, group));
			if (jobDetail == null) {
				logger.warn("JobName:" + jobName + ",groupName:" + group + "不存在");
				return;
			}
			Class<?> jobClass = jobDetail.getJobClass();

			removeJob(jobName, group);
			// The old job data is not carried over; the job is re-added with an empty parameter
			// map. A failure, such as an invalid cron, is thrown to the caller.
			addJob(jobClass, jobName, group, cron, new HashMap<String, Object>());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 根据配置查看调度是否可以启动
	 * 
	 * @return
	 */
	public static boolean schedulerEnabled() {
		// Example: container "node2" with list "node1,node2" returns true; with list "node1" it
		// logs and returns false. The list check is case-sensitive, unlike
		// isLoadAutoStartTaskNode.
		if (!SmartHelper.getConfigResourceBool("scheduler.start", false)) {
			logger.info("配置项:scheduler.start = false 或未配置,不启动QUARTZ调度");
			return false;
		}

		if (schedulerNodeList.contains("everywhere") || schedulerNodeList.contains(Const.CONTAINER_NAME)) {
			return true;
		}
		logger.info(String.format(
				"当前容器名为:%s,配置允许启动的主机名列表为:%s 或 everywhere,忽略启动,如调试请将scheduler.location.list 设置为everywhere或将主机名加入scheduler.location.list",
				Const.CONTAINER_NAME, schedulerNodeList));
		return false;
	}

	/**
	 * 根据配置查看是否启用了记录
	 */
	public static boolean saveHistoryEnabled(){
		// History stays on when the key is unset.
		return SmartHelper.getConfigResourceBool("schedule.task.history.enabled", true);
	}
	/**
	 * 手动开启定时任务调度
	 *
	 * @return
	 */
	public static boolean enabledSchedler() {
		// Writes the flag into Const.serviceConfigMap and re-reads the node list so later
		// schedulerEnabled calls use the current configuration; the scheduler itself is started
		// only by start or the next addJob.
		Const.serviceConfigMap.put("scheduler.start", "true");
		schedulerNodeList = Arrays.asList(SmartHelper.getConfigResourceString("scheduler.location.list",
				"").split(","));
		return "true".equals(Const.serviceConfigMap.get("scheduler.start"));
	}

	/**
	 * 读取数据库配置的自启动任务
	 */
	public static List<Map<String, Object>> loadAutoRunTasks() {
		// With scheduling disabled the empty list comes back and no database connection is made.
		List<Map<String, Object>> tasks = new ArrayList<>();
		if (!schedulerEnabled()) {
			return tasks;
		}
		JdbcConnectionFactory scf = JdbcConnectionFactory.create(
				SmartHelper.getConfigResourceString("jdbc.url")
				, SmartHelper.getConfigResourceString("jdbc.username")
				, SmartHelper.getConfigResourceString("jdbc.password")
				, SmartHelper.getConfigResourceString("jdbc.driver"));
		// When no connection is created, tasks stays empty and the loop below adds nothing.
		if (scf == null) {
			logger.info("创建数据库连接读取任务配置时异常");
		} else {
			tasks = scf.queryForList("select id,group_name,task_name,class_full_name,cron_config,parameter_data from sys_schedule_tasks where container_name=? and auto_run=? and disabled=?", 
					Const.CONTAINER_NAME, 1, 0);
			if (tasks.isEmpty()) {
				logger.info("当前节点没有配置启动任务对象");
			}else {
				logger.info("自启动任务列表，当前容器名:"+Const.CONTAINER_NAME+",任务数量:"+tasks.size());
			}
		}
		// Each row is handled on its own: a class that fails checkClass is skipped, and an add
		// failure such as a bad cron or an existing key is logged before the loop moves on.
		// Skipped rows still appear in the returned list.
		for (Map<String, Object> task : tasks) {
			String className = String.valueOf(task.get("class_full_name"));
			@SuppressWarnings("unchecked")
			Class<? extends SmartTask> clazz = (Class<? extends SmartTask>) checkClass(className);
			if (clazz == null) {
				continue;
			}
			String id = String.valueOf(task.get("id"));							
			String cron = String.valueOf(task.get("cron_config"));
			String name = String.valueOf(task.get("task_name"));
			String group = String.valueOf(task.get("group_name"));
			// String.valueOf turns a null column into the text "null", hence that check below.
			String parameterData = String.valueOf(task.get("parameter_data"));
			Map<String, Object> paraMap = null;
			if(!StringUtils.isEmpty(parameterData) && !"null".equalsIgnoreCase(parameterData)){
				try {
					// JSON that fails to parse leaves paraMap null, and the job is still added
					// with no data.
					paraMap = new ObjectMapper().readValue(parameterData, new TypeReference<HashMap<String, Object>>(){});
				} catch (Exception e) {
					logger.warn("读取任务参数是异常，任务名称:"+name);
				} 
			}
			
			try {
				addJob(clazz, name, group, cron, paraMap);
			} catch (Exception e) {
				logger.info("添加 sys_schedule_tasks 中自启动任务:" + name + "@" + group + " ID==" + id
						+ " 失败.");
			}
			
			
			
		}
		return tasks;
	}
	/**
	 * 检查classFullName 是否为SmartTask的实现类
	 * @param classFullName
	 */
	public static Class<?> checkClass(String classFullName) {
		try {
			// Returns null both for a name that cannot be loaded and for a loaded class that is
			// not a SmartTask.
			Class<?> clazz = Class.forName(classFullName);
			if (!SmartTask.class.isAssignableFrom(clazz)) {
				return null;
			}
			return clazz;
		} catch (Exception e) {
			logger.debug("Class:" + classFullName + " 不存在");
			return null;
		}
	}

	public static void start() {
		try {
			// Failures are only logged; the caller gets no signal.
			Scheduler sched = gSchedulerFactory.getScheduler();
			sched.start();
		} catch (Exception e) {
			logger.warn("定时任务管理启动失败", e);
		}
	}
	/**
	 * 检查调度器是否运行中
	 * @return
	 */
	public static boolean isStarted(){
		try {
			// The configuration is checked first, so disabling scheduling makes the find methods
			// return empty lists even if a scheduler is running.
			if(!schedulerEnabled()){
				return false;
			}
			return gSchedulerFactory.getScheduler().isStarted();
		} catch (SchedulerException e) {
			logger.warn("检查Quartz调度器状态时异常",e);
			return false;
		}
	}
	public static void shutdownJobs() {
		try {
			Scheduler sched = gSchedulerFactory.getScheduler();
			// A scheduler already shut down is left alone; other failures are wrapped in a
			// RuntimeException.
			if (!sched.isShutdown()) {
				sched.shutdown();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取所有添加的JOB
	 * 
	 * @return
	 */
	public static List<JobDetail> getJobs() {
		try {
			Scheduler sched = gSchedulerFactory.getScheduler();
			List<JobDetail> jobDetailList = new ArrayList<>();

			// Order follows insertion into addedJobList.
			for (JobKey jk : addedJobList) {
				JobDetail jd = sched.getJobDetail(jk);
				if(jd == null){
					continue;
				}
				jobDetailList.add(jd);
			}
			return jobDetailList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public static boolean isLocalTask(String taskContainer){		
		// False when this container's name is null; the match is case-sensitive.
		return null != Const.CONTAINER_NAME && Const.CONTAINER_NAME.equals(taskContainer);
	}
	public static boolean checkJobExist(String name,String group){
		try {
			Scheduler scheduler = gSchedulerFactory.getScheduler();
			// A scheduler error is logged and counted as "does not exist".
			JobDetail jobDetail = scheduler.getJobDetail(JobKey.jobKey(name, group));
			if(jobDetail == null){
				return false;
			}
			return true;
		} catch (SchedulerException e) {
			logger.warn(String.format("查找:%s,%s Job时异常",group,name),e);
			return false;
		}
	}
	public static boolean stopJob(String name,String group,String containerName){
		try {
			// False for a job of another container; true when the job is already absent, so repeat
			// calls also succeed. A failure in removeJob is logged and returned as false.
			if(!isLocalTask(containerName)){
				return false;
			}
			if(!checkJobExist(name, group)){
				return true;
			}
			removeJob(name, group);
			return true;
		} catch (Exception e) {
			logger.warn(String.format("停止:%s,%s Job时异常",group,name),e);
			return false;
		}
	}
	/**
	 * 查找标记为自动启动的任务列表
	 * 注意: 本方法只查询当前执行类中配置为自启动的类的运行状态
	 * @return
	 */
	public static List<Map<String, Object>> findAllAutoStartedTask() {
		if(!isStarted()){
			return new ArrayList<>();
		}
		List<JobDetail> jobDetails = new ArrayList<>();
		for (JobDetail jobDetail : getJobs()) {
			// Only the job class's SmartTaskAutoStart annotation decides membership; jobs not in
			// addedJobList are never seen.
			boolean autoStart = jobDetail.getJobClass().getAnnotation(SmartTaskAutoStart.class) != null;
			if (!autoStart) {
				continue;
			}
			jobDetails.add(jobDetail);
		}
		return assembleToList(jobDetails,1);
	}
	/**
	 * 查找标记为程序启动的任务列表
	 * @return
	 */
	public static List<Map<String, Object>> findAllProgramStartedTask() {
		if(!isStarted()){
			return new ArrayList<>();
		}
		List<JobDetail> jobDetails = new ArrayList<>();
		for (JobDetail jobDetail : getJobs()) {
			// A class with SmartTaskProgramStart but without SmartTaskAutoStart appears both here
			// and in findAllManualStartedTask.
			boolean programStart = jobDetail.getJobClass().getAnnotation(SmartTaskProgramStart.class) != null;
			if (!programStart) {
				continue;
			}
			jobDetails.add(jobDetail);
		}
		return assembleToList(jobDetails,2);
	}
	/**
	 * 查找未标记为自动启动的任务列表,作为手动启动的任务列表
	 * @return
	 */
	public static List<Map<String, Object>> findAllManualStartedTask() {
		if(!isStarted()){
			return new ArrayList<>();
		}
		List<JobDetail> jobDetails = new ArrayList<>();
		// Excludes only auto-start classes, so program-start jobs are listed here as well.
		for (JobDetail jobDetail : getJobs()) {
			boolean autoStart = jobDetail.getJobClass().getAnnotation(SmartTaskAutoStart.class) != null;
			if (autoStart) {
				continue;
			}
			jobDetails.add(jobDetail);
		}
		return assembleToList(jobDetails,0);
	}
	/**
	 * 组装列表
	 * @param jobDetailList
	 * @param startFlag 0--手动启动,1--自动启动,2--程序启动
	 * @return
	 */
	public static List<Map<String, Object>> assembleToList(List<JobDetail> jobDetailList,Integer startFlag){
		List<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> m = null;
		// Example: group "report" and name "daily" give cid "report.daily". status is always 1,
		// and data is a new map copied from the job data map.
		for (JobDetail jobDetail : jobDetailList) {
			m = new HashMap<>();
			String group = jobDetail.getKey().getGroup();
			String name = jobDetail.getKey().getName();
			m.put("groupName", jobDetail.getKey().getGroup());
			m.put("taskName", jobDetail.getKey().getName());
			m.put("cid", String.format("%s.%s", m.get("groupName"), m.get("taskName")));
			m.put("classFullName", jobDetail.getJobClass());
			m.put("autoStart", startFlag);
			Map<String, Object> data = new HashMap<>();
			for (String key : jobDetail.getJobDataMap().keySet()) {
				data.put(key, jobDetail.getJobDataMap().get(key));
			}
			m.put("data", data);
			m.put("status", 1);
			m.put("containerName", Const.CONTAINER_NAME);
			CronTrigger trigger;
			try {
				// Looked up with the job's name and group because addJob gives the trigger the
				// same key; on a SchedulerException the fire times and cron are left out of the
				// map.
				trigger = (CronTrigger) gSchedulerFactory.getScheduler().getTrigger(
						TriggerKey.triggerKey(name, group));
				m.put("lastFireTime", trigger.getPreviousFireTime());
				m.put("nextFireTime", trigger.getNextFireTime());
				m.put("cronConfig", trigger.getCronExpression());
			} catch (SchedulerException e) {
				logger.info(String.format("获取:%s,%s Job Trigger时间 时异常",group,name));
			}
			
			list.add(m);
		}
		return list;
	}
	public static void stopAllTask() throws Exception{
		try {
			// Unlike shutdownJobs, shuts down without checking state, and passes on only the
			// message of a SchedulerException.
			gSchedulerFactory.getScheduler().shutdown();
		} catch (SchedulerException e) {
			throw new Exception("停止全部任务时发生异常:"+e.getMessage());
		}
	}
	public static List<Map<String, Object>> taskClassList(){
		List<Map<String, Object>> taskClassInfoList = new ArrayList<>();
		Map<String, Object> m = null;
		SmartComment comment ;
		for (Class<?> clazz : jobClassList) {
			m = new HashMap<>();
			// Auto-start and program-start classes are left out, so only classes meant for manual
			// scheduling are listed.
			if(clazz.getAnnotation(SmartTaskAutoStart.class) != null) continue;
			if(clazz.getAnnotation(SmartTaskProgramStart.class) != null) continue;
			// The display name is the SmartComment value when present, otherwise the simple class
			// name.
			comment = clazz.getAnnotation(SmartComment.class);
			if(comment == null){
				m.put("name", clazz.getSimpleName());
			}else{
				m.put("name", comment.value());
			}			
			m.put("classFullName", clazz.getName());
			taskClassInfoList.add(m);
		}
		return taskClassInfoList;
		
	}

}

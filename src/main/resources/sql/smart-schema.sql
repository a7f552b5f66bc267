-- Tables that the core reads and writes; plain SQL for H2, MySQL/MariaDB and PostgreSQL.
-- On H2 the connection needs NON_KEYWORDS=VALUE, since sys_setting has a value column.

-- ConfigLoaderListener's database mode: one setting a row
create table sys_setting (
    id varchar(128) not null primary key,
    value varchar(2000)
);

-- SmartSchedule.loadAutoRunTasks: the tasks that start at context refresh
create table sys_schedule_tasks (
    id varchar(64) not null primary key,
    group_name varchar(128) not null,
    task_name varchar(128) not null,
    class_full_name varchar(255) not null,
    cron_config varchar(64) not null,
    parameter_data varchar(2000),
    container_name varchar(64) not null,
    auto_run int not null,
    disabled int not null
);

-- SmartTask: a row per run; fire times are epoch milliseconds
create table sys_schedule_task_history (
    id varchar(64) not null primary key,
    full_name varchar(255) not null,
    fire_time bigint not null,
    next_fire_time bigint not null,
    exec_result varchar(128),
    exec_status int not null
);

-- LogMsgService, the default operation log of LoggerUtil
create table sys_log_msg (
    id varchar(64) not null primary key,
    ip varchar(64),
    log_username varchar(64),
    log_msg varchar(2000),
    log_result varchar(32),
    log_priority varchar(8),
    log_type varchar(32),
    log_sub_type varchar(32),
    log_class varchar(255),
    category varchar(128),
    log_time timestamp
);

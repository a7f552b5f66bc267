-- The example's own table and the task that starts from a sys_schedule_tasks row
create table demo_user (
    user_id bigint auto_increment primary key,
    user_name varchar(64) not null,
    age int
);
insert into demo_user(user_name, age) values ('admin', 40), ('guest', 20), ('operator', 30);
insert into sys_schedule_tasks(id, group_name, task_name, class_full_name, cron_config, parameter_data, container_name, auto_run, disabled)
values ('1', 'demo', 'rowTask', 'com.sf.web.demo.DemoRowTask', '0/1 * * * * ?', '{"greeting":"hello"}', 'demo', 1, 0);

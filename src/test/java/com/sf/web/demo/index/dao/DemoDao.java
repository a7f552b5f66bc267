/*
 * Runs the SQL for the demo_user table through JdbcDao helpers: inserting a row, reading one page
 * ordered by user_id, and deleting a row by id.
 */
package com.sf.web.demo.index.dao;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.page.PagingBean;

/**
 * The example's JDBC dao, registered by the class scan under its class name.
 */
public class DemoDao extends JdbcDao {

	public long insertUser(String userName, Integer age) {
		return insert("insert into demo_user(user_name, age) values(?, ?)", new Object[] {userName, age});
	}

	public PagingBean pageUsers(int pageIndex, int pageSize) {
		// queryForPaging takes page size before page index, the reverse of this method's parameter
		// order.
		return queryForPaging("select user_id, user_name, age from demo_user order by user_id", new Object[] {}, pageSize, pageIndex);
	}

	public int deleteUser(long userId) {
		return delete("delete from demo_user where user_id = ?", new Object[] {userId});
	}
}

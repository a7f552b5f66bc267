/*
 * Declares the user operations that controllers call: add, page and remove demo users.
 */
package com.sf.web.demo.index.service;

import com.caltadex.core.dao.page.PagingBean;

public interface DemoService {

	long addUser(String userName, Integer age);

	PagingBean pageUsers(int pageIndex, int pageSize);

	int removeUser(long userId);
}

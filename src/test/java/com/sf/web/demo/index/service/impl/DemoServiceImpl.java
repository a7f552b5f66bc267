package com.sf.web.demo.index.service.impl;

import com.caltadex.core.dao.page.PagingBean;
import com.sf.web.demo.index.dao.DemoDao;
import com.sf.web.demo.index.service.DemoService;

/**
 * Registered by the scan under the name of DemoService; the dao is autowired by type.
 */
public class DemoServiceImpl implements DemoService {

	private DemoDao demoDao;

	public void setDemoDao(DemoDao demoDao) {
		this.demoDao = demoDao;
	}

	public long addUser(String userName, Integer age) {
		return demoDao.insertUser(userName, age);
	}

	public PagingBean pageUsers(int pageIndex, int pageSize) {
		return demoDao.pageUsers(pageIndex, pageSize);
	}

	public int removeUser(long userId) {
		return demoDao.deleteUser(userId);
	}
}

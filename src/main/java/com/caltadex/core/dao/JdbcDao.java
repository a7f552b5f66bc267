/*
 * A BasicJdbcDao reporting no specific database type and returning null for its paging mode.
 */
package com.caltadex.core.dao;

import com.caltadex.core.dao.page.Paging;

public class JdbcDao  extends BasicJdbcDao {

	/**
	 * 返回当前使用的数据库类型
	 * @return
	 */
	@Override
	public int getExactlyDBType()
	{
		return Paging.DATABASE_NONE;
	}

	/**
	 * 获取数据源分页模式
	 * @return
	 */
	@Override
	public Paging getUserPaging()
	{
		return null;
	}
}

/*
 * Pages on H2 by appending limit ? offset ? and adding the page size and then the offset after the
 * caller's arguments, in the order of those placeholders.
 */
package com.caltadex.core.dao.page;

import java.util.ArrayList;
import java.util.List;

public class PagingH2 extends Paging{

	public Object[] getPagingArgs(Object[] args) {
		int size = 0;
		if(null != args)
			size = args.length;
		// Room is kept for the two paging values; a null args array gives only those two.
		List<Object> list = new ArrayList<Object>(size+2);
		if(args != null){
			for(int i=0;i<args.length;i++){
				list.add(args[i]);
			}
		}
		
		final int pageIndex = pagingBean.getPageIndex();
		final int pageSize = pagingBean.getPageSize();
		// Counts pages from 1: page 3 with size 25 skips 50 rows.
		int offset =(pageIndex - 1) * pageSize;
		list.add(pageSize);
		list.add(offset);

		logger.debug("PagingArgs:"+Integer.toString(pageSize)+" "+Integer.toString(offset));
		
        return list.toArray();
	}

	public String getPagingSql(String sql, String orderByField) {
		
		final StringBuffer pagingSQL = new StringBuffer("");
		pagingSQL.append(sql);
		pagingSQL.append(" limit ? offset ?");
		logger.debug("pagingSQL="+pagingSQL);
		return pagingSQL.toString();
	}

}

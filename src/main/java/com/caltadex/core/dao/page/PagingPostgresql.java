/*
 * Pages on PostgreSQL by appending limit ? offset ? and adding the page size and then the offset
 * after the caller's arguments, in the order of those placeholders.
 */
package com.caltadex.core.dao.page;

import java.util.ArrayList;
import java.util.List;

public class PagingPostgresql extends Paging{

	public Object[] getPagingArgs(Object[] args) {
		int size = 0;
		if(null != args)
			size = args.length;
		List<Object> list = new ArrayList<Object>(size+2);
		if(args != null){
			for(int i=0;i<args.length;i++){
				list.add(args[i]);
			}
		}
		
		final int pageIndex = pagingBean.getPageIndex();
		final int pageSize = pagingBean.getPageSize();
		// Counts pages from 1: index 1 gives offset 0, and index 4 with size 20 skips 60 rows.
		int offset =(pageIndex - 1) * pageSize;
		list.add(Integer.valueOf(pageSize));
		list.add(Integer.valueOf(offset));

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

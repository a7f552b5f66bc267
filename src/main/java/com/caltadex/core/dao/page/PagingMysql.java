/*
 * Pages on MySQL with limit ? , ?, adding the row offset and then the page size after the caller's
 * arguments.
 */
package com.caltadex.core.dao.page;

import java.util.ArrayList;
import java.util.List;

public class PagingMysql extends Paging{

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
		
		int pageIndex = pagingBean.getPageIndex();
		// When pages are set to start at 0, the index is shifted to count from 1 first: index 0
		// with size 25 gives limit 0, 25, and index 1 gives limit 25, 25.
		if(PagingBean.START_PAGE == 0){
			pageIndex++;
		}
		final int pageSize = pagingBean.getPageSize();
		
		final int from =(pageIndex - 1) * pageSize;
		list.add(Integer.valueOf(from));
		list.add(Integer.valueOf(pageSize));

		logger.debug("PagingArgs:"+Integer.toString(from)+" "+Integer.toString(pageSize));
		
        return list.toArray();
	}

	public String getPagingSql(String sql, String orderByField) {
		
		final StringBuffer pagingSQL = new StringBuffer("");
		pagingSQL.append(sql);
		pagingSQL.append(" limit ? , ?");
		logger.debug("pagingSQL="+pagingSQL);
		return pagingSQL.toString();
	}

}

/*
 * Pages on Oracle by nesting the query under rownum: the inner level keeps rows up to the page's
 * end and tags each with rn, and the outer level keeps rows whose rn is above the page's start.
 */
package com.caltadex.core.dao.page;

import java.util.ArrayList;
import java.util.List;

public class PagingOracle extends Paging{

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
		
		// Upper bound first, then lower, in the order of rownum<= ? and rn > ?; size 25 and index
		// 2 give 50 and 25, so rows 26 to 50.
		list.add(Integer.valueOf(pagingBean.getPageSize() * pageIndex));
		list.add(Integer.valueOf(pagingBean.getPageSize() * (pageIndex - 1)));
        return list.toArray();
	}

	public String getPagingSql(String sql, String orderByField) {
		
		final StringBuffer pagingSQL = new StringBuffer("");
		pagingSQL.append(" select * ");
		pagingSQL.append(" from (");
		pagingSQL.append(" select pagetable.*");
		pagingSQL.append(", rownum rn  from ( ");
		pagingSQL.append(sql);
		pagingSQL.append(") pagetable where rownum<= ?) where rn > ?");
		logger.debug("pagingSQL="+pagingSQL);
		return pagingSQL.toString();
	}

}

/*
 * Pages on HSQL by turning the query's leading SELECT into SELECT limit ?,? and putting the offset
 * and size before the caller's arguments, because those placeholders now come first in the text.
 */
package com.caltadex.core.dao.page;

import java.util.ArrayList;
import java.util.List;

public class PagingHSQL extends Paging{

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
		int offset =(pageIndex - 1) * pageSize;
		// the limit arguments precede the query's own arguments
		list.add(0,Integer.valueOf(pageSize));
		// Inserted at index 0 after the size, so the order is offset, size, then the caller's
		// arguments: page 3 with size 10 gives [20, 10, ...].
		list.add(0,Integer.valueOf(offset));

		logger.debug("PagingArgs:"+Integer.toString(pageSize)+" "+Integer.toString(offset));
		
        return list.toArray();
	}

	public String getPagingSql(String sql, String orderByField) {
		sql = sql.trim();
		final StringBuffer pagingSQL = new StringBuffer("");
		pagingSQL.append("SELECT limit ?,? ");
		// Assumes the trimmed query starts with the six-letter SELECT keyword, which is cut off
		// here.
		pagingSQL.append(sql.substring("SELECT".length()));
		logger.debug("pagingSQL="+pagingSQL);
		return pagingSQL.toString();
	}

}

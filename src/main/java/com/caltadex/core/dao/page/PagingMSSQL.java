/*
 * Pages on SQL Server by numbering rows with row_number() over an order column and taking the top
 * N rows above a bound offset. Only the offset is a bind value; the page size is written into the
 * SQL text.
 */
package com.caltadex.core.dao.page;

import java.util.ArrayList;
import java.util.List;

public class PagingMSSQL extends Paging{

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
		// Page 2 with size 25 binds 25, so rownumber > 25 returns rows 26 to 50.
		int offset =(pageIndex - 1) * pageSize;
		list.add(Integer.valueOf(offset));

		logger.debug("PagingArgs:"+Integer.toString(pageSize)+" "+Integer.toString(offset));
		
        return list.toArray();
	}

	public String getPagingSql(String sql, String orderByField) {
		// Without an order field the query's result must have an id column.
		if(orderByField == null){
			orderByField = "id";
		}
		String pagingSql = "select top "+pagingBean.getPageSize()+" sortTable.* from (select row_number() over(order by "+orderByField+") as rownumber, * from ("+sql+") as originTable ) as sortTable where rownumber > ?";
		return pagingSql;
	}

}

/*
 * Carries one page request and its result: page size and index go in, the total row count and that
 * page's rows come out. setTotalItems also corrects the request, moving pageIndex back to
 * START_PAGE when the asked-for page lies past the data.
 */
package com.caltadex.core.dao.page;

import com.caltadex.core.smart.SmartHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PagingBean implements Serializable{
	
	private static final long serialVersionUID = -9074246094702897533L;
	/** 默认的分页显示数量 */
	public static Integer DEFAULT_PAGE_SIZE = 25;
	/**
	 * Configured first page number, 0 by default; PagingMysql shifts the index by one when it is
	 * 0.
	 */
	public final static int START_PAGE = SmartHelper.getConfigResourceInteger("system.pageindex.start", 0);
	private int firstResult;
	private int pageIndex = 0;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int totalItems;
	private List<Map<String,Object>> data;

	public PagingBean(int pageSize,int pageIndex){
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}
	public PagingBean(int pageIndex){
		this.pageIndex = pageIndex;
		this.pageSize = DEFAULT_PAGE_SIZE;
	}
	public PagingBean(int pageSize,int pageIndex,List<Map<String,Object>> rawData){
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.data = rawData;
	}
	public int getFirstResult() {
		return firstResult;
	}
	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public int getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
		// With fewer rows than one page, only the first page exists.
		if(this.totalItems < pageSize){
			pageIndex = START_PAGE;
		}
		// A size below 1 becomes 20 before the division below, so it never divides by zero.
		if(pageSize < 1){
			pageSize = 20;
		}
		
		// Ceiling division: 51 items with size 25 gives (51+24)/25 = 3 pages, so index 4 resets to
		// START_PAGE while index 3 is kept.
		long totalPages = (this.totalItems + pageSize - 1)/pageSize;
		if (totalPages < 1 || totalPages < pageIndex) {
			pageIndex = START_PAGE;
		}
	}
	public List<Map<String,Object>> getData() {
		return data;
	}
	public void setData(List<Map<String,Object>> data) {
		this.data = data;
	}
	public void setLinkedData(List<LinkedHashMap<String,Object>> data){
		// Copies the rows into a new list, in order, so they can be stored as the wider Map type.
		this.data = new ArrayList<Map<String,Object>>();
		for(LinkedHashMap<String, Object> r: data){
			this.data.add(r);
		}
	}
	
}

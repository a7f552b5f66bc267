/*
 * Converts a status, data, tooltip and total envelope into a Spring JSON view. render uses Jackson
 * to turn either this object, through its public getters, or, in pure mode, only the data into a
 * Map, then sets that Map on a MappingJackson2JsonView. The status "exception" skips JSON and
 * sends an HTTP error.
 */
package com.caltadex.core.smart;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

public class SmartViewRenderJson extends SmartViewRender {
	private String status;
	private String  tooltip = null;
	private Object  data = null;
	private Integer  total = 0;
	private boolean isPure;
	private boolean isFormatDate=true;
	
	
	
	
	public String getStatus() {
		return status;
	}
	
	
	public String getTooltip() {
		return tooltip;
	}
	
	public Object getData() {
		return data;
	}
	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	
	public SmartViewRenderJson(){
		this.status="error";
		this.data=null;
		this.tooltip="";
		this.total=0;
	}
	public SmartViewRenderJson(String status, Object data) {
		super();
		this.status = status;
		this.data = data;
		this.tooltip="";
		this.total=0;
		
	}
	/**
	 * In pure mode the status and the tooltip stay null; only the data is rendered.
	 */
	public SmartViewRenderJson(Object data) {
		super();
		this.isPure = true;
		this.data = data;
	}
	
	public SmartViewRenderJson(String status, Object data,String tooltip) {
		super();
		this.status = status;
		this.data = data;
		this.tooltip = tooltip;
	}
	public SmartViewRenderJson(String status, Object data, Integer total) {
		super();
		this.status = status;
		this.data = data;
		this.total = total;
		// The tooltip holds the total as text, so 25 becomes "25" and a null total becomes "null".
		this.tooltip = String.valueOf(total);
	}
	@Override
    public void disableFormatDate() {
		this.isFormatDate=false;
	}
	@Override
	public View render(String modulePath,HttpServletResponse response) throws IOException {

		if ("exception".equals(status)){
			// The data must be the Integer code stored by SmartView.EXCEPTION; any other type
			// throws ClassCastException.
			response.sendError((Integer)data,tooltip);
			return null;
		}
        ObjectMapper objectMapper = new ObjectMapper();
		// When the flag is off, no format is set and Jackson's default date output is used.
		if (isFormatDate) objectMapper.setDateFormat(df);
		Map<String, ?> result = null;
		if(this.isPure) {
			result = objectMapper.convertValue(this.data, Map.class);
		}else{
			try{
				result = objectMapper.convertValue(this, Map.class);
			}catch (Exception e){
				e.printStackTrace();
				// Fallback: a full round trip through a JSON string when the direct conversion
				// throws.
				result = objectMapper.readValue(objectMapper.writeValueAsString(this), Map.class);
			}
		}
		MappingJackson2JsonView view = new MappingJackson2JsonView();
		view.setAttributesMap(result);
		return view;
	}


	
}

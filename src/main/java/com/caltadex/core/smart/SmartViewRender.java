/*
 * Base type of the renderers: each subclass either writes to the response directly and returns
 * null, or returns a Spring View. It also holds the date format that the JSON renderer applies.
 */
package com.caltadex.core.smart;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.View;

public abstract class SmartViewRender {

	@JsonIgnore
	protected DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DateFormat getDf() {
		return df;
	}

	public void setDf(DateFormat df) {
		this.df = df;
	}

	public abstract View render(String modulePath,HttpServletResponse response)  throws IOException;

	/**
	 * Hook that does nothing here; subclasses that serialize dates override it.
	 */
	protected void disableFormatDate() {
	}
}

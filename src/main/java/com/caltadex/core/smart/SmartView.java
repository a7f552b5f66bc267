/*
 * Builds the response for a controller method: each static factory wraps one renderer in a
 * SmartView, and that renderer's render method later writes to the response or returns a Spring
 * View. The JSON factories differ only in the status string ("success", "error", "pwd_confirm" or
 * "exception") and in which of data, tooltip and total they fill. Other factories pick a JSP,
 * redirect, file or image renderer. NOTFORMATDATE and DATE_FORMAT change the wrapped renderer's
 * date settings and return this, so they can be chained straight after a factory call.
 */
package com.caltadex.core.smart;

import com.caltadex.core.Const;
import com.caltadex.core.action.ActionInvokeBean;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.i18n.I18n;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.FileCopyUtils;

public class SmartView  {

	private static String SUCCESS_FLAG="success";
	private static String PWD_CONFIRM_FLAG="pwd_confirm";
	private static String ERROR_FLAG="error";
	private SmartViewRender render;
	public SmartViewRender getRender() {
		return render;
	}
	private SmartView(SmartViewRender render) {
		super();
		this.render = render;
	}
	/**
	 * The base renderer's disableFormatDate is empty, and only the JSON renderer overrides it, so
	 * with a JSP, redirect or file renderer this call changes nothing.
	 */
	public SmartView NOTFORMATDATE() {
		render.disableFormatDate();
		return this;
	}
	/**
	 * 指定json数据默认格式化方式
	 */
	public SmartView DATE_FORMAT(DateFormat df) {
		render.setDf(df);
		return this;
	}
	/**
	 * A new SimpleDateFormat is built on each call; an invalid pattern makes SimpleDateFormat
	 * throw IllegalArgumentException here.
	 */
	public SmartView DATE_FORMAT(String format) {
		render.setDf(new SimpleDateFormat(format));
		return this;
	}
	/**
	 * Returns the data only if the renderer's class is exactly SmartViewRenderJson, the status
	 * equals "success" ignoring case, and the data's class is exactly ActionInvokeBean, so
	 * subclasses of either do not match; every other case gives null.
	 */
	public ActionInvokeBean invokeBean(){
		if (SmartViewRenderJson.class.equals(render.getClass())){
			SmartViewRenderJson r = (SmartViewRenderJson)render;
			if (SUCCESS_FLAG.equalsIgnoreCase(r.getStatus())&&r.getData()!=null&&ActionInvokeBean.class.equals(r.getData().getClass())){
				return (ActionInvokeBean)r.getData();
			}
		}
		return null;
	}

	/**
	 * 返回页面结果标志
	 * @param data 需要传递的数据对象,即put到前端的json='data'节点值
	 */
	public static SmartView SUCCESS(Object data){
		return new SmartView(new SmartViewRenderJson(SUCCESS_FLAG,data));
	}
	/**
	 * Pure mode skips the status envelope: the data alone is converted to a Map and becomes the
	 * JSON body, so it must be a bean or a map rather than a list or a scalar.
	 */
	public static SmartView PUREDATA(Object data){
		return new SmartView(new SmartViewRenderJson(data));
	}
	/**
	 * 返回页面结果标志
	 * @param tooltip 提示字符，也成为消息。前端将以showMessage窗口弹出解析结果。
	 */
	public static SmartView SUCCESS(Object data,String tooltip){
		return new SmartView(new SmartViewRenderJson(SUCCESS_FLAG, data, tooltip));
	}
	/**
	 * The total constructor also copies the total into the tooltip as text, so a total of 42 gives
	 * the tooltip "42".
	 */
	public static SmartView SUCCESS(Object data,Integer total){
		return new SmartView(new SmartViewRenderJson(SUCCESS_FLAG, data,total));
	}
	public static SmartView SUCCESS(String tooltip){
		return new SmartView(new SmartViewRenderJson(SUCCESS_FLAG,null,tooltip));
	}
	public static SmartView SUCCESS(){
		return new SmartView(new SmartViewRenderJson(SUCCESS_FLAG,null));
	}
	/**
	 * The comparison is exact and case-sensitive. Any other value, including "SUCCESS" or null,
	 * goes to ERROR(String), which uses the value as the tooltip.
	 */
	public static SmartView ACTION_RESULT(String actionResult){
		if (SUCCESS_FLAG.equals(actionResult))return SUCCESS();

		return ERROR(actionResult);
	}
	/**
	 * The code is boxed into the data slot and the message is stored as the tooltip. At render
	 * time this status sends an HTTP error instead of JSON.
	 */
	public static SmartView EXCEPTION(int code,String message){
		return new SmartView(new SmartViewRenderJson("exception", code, message));
	}

	/**
	 * 返回页面错误常见方法
	 * @param data 需要传递的数据对象,即put到前端的json='data'节点值
	 */
	public static SmartView ERROR(Object data){
		return new SmartView(new SmartViewRenderJson(ERROR_FLAG,data));
	}
	/**
	 * 返回页面错误常见方法
	 * @param data 需要传递的数据对象,即put到前端的json='data'节点值
	 * @param tooltip 提示字符，也成为消息。前端将以showMessage窗口弹出解析结果。
	 */
	public static SmartView ERROR(Object data,String tooltip){
		return new SmartView(new SmartViewRenderJson(ERROR_FLAG,data,tooltip));
	}
	/**
	 * The page's data and its total item count are passed on to SUCCESS, so the list and the count
	 * reach the client in the same response.
	 */
	public static SmartView PAGEDATA(PagingBean page){
		return SUCCESS(page.getData(),page.getTotalItems());
	}
	/**
	 * 返回页面错误常见方法
	 * @param data 需要传递的数据对象,即put到前端的json='data'节点值
	 */
	public static SmartView ERROR(Map data){
		return new SmartView(new SmartViewRenderJson(ERROR_FLAG,data));
	}
	/**
	 * 返回页面错误常见方法
	 * @param data 需要传递的数据对象,即put到前端的json='data'节点值
	 * @param tooltip 提示字符，也成为消息。前端将以showMessage窗口弹出解析结果。
	 */
	public static SmartView ERROR(Map data,String tooltip){
		return new SmartView(new SmartViewRenderJson( ERROR_FLAG,data,tooltip));
	}
	/**
	 * 返回页面错误常见方法
	 * @param tooltip 提示字符，也成为消息。前端将以showMessage窗口弹出解析结果。
	 */
	public static SmartView ERROR(String tooltip){
		return new SmartView(new SmartViewRenderJson(ERROR_FLAG,null,tooltip));
	}
	/**
	 * 需要重新验证密码，前端调用本系统密码验证页面，让用户输入密码，然后在前端调用验证密码until来进行高级操作
	 * @param uniqueIdData  用于传递一个唯一操作id，用户重新输入密码后，可以通过此唯一id执行高级用户操作
	 */
	public static SmartView PWD_CONFIRM(Object uniqueIdData){
		// The id is nested under the key "uniqueActionId". The tooltip text is looked up through
		// I18n with the given message key.
		Map<String,Object> data = new HashMap<>();
		data.put("uniqueActionId",uniqueIdData);
		return new SmartView(new SmartViewRenderJson(PWD_CONFIRM_FLAG,data, I18n.message("warning.password.confirm.required","需要重新验证密码")));
	}
	/**
	 * 跳转到一个jsp页面
	 * @param jsp 交给viewResolver解析的视图名，例如： /customer/customerJsp
	 */
	public static SmartView JspView(String jsp){
		return new SmartView(new SmartViewRenderJsp(jsp,null));
	}

	/**
	 * 跳转到一个jsp页面,同时将map中的内容传递给jsp页面
	 * @param jsp 交给viewResolver解析的视图名，例如： /customer/customerJsp
	 */
	public static SmartView JspView(String jsp,Map<String,?> attrib){
		return new SmartView(new SmartViewRenderJsp(jsp,attrib));
	}
	/**
	 * 直接读取一个htmlTemplate的内容，显示在浏览器中
	 * @param relativePath 指的是html相对于Const.APP_BASE_LOCATION之后的路径
	 * @param errorMessage 在没有找到relativePath文件时，显示的提示消息
	 */
	public static SmartView HtmlView(String relativePath,String errorMessage){
		InputStream ins;
		try {
			// The path is built by plain string concatenation with no separator added, and the
			// whole file is read into memory before it is wrapped.
			ins = new ByteArrayInputStream(FileCopyUtils.copyToByteArray(new File(Const.APP_BASE_LOCATION + relativePath)));
		} catch (IOException e) {
			// On a read failure the error message and the exception text become the page body, so
			// the browser shows that text instead of a 404.
			ins = new ByteArrayInputStream("Error Load Html:".concat(errorMessage).concat(",Exception:"+e.getMessage()).getBytes());
		}
		return FilePreview(ins,"html");
	}
	/**
	 * 跳转到一个其他的url上
	 */
	public static SmartView redirectView(String url){
		return new SmartView(new SmartViewRedirectUri(url));
	}
	/**
	 * 以文件形式显示内容
	 * @param absolutePath 通常为本地文件系统中的一个文件绝对路径
	 */
	public static SmartView FileView(String absolutePath){
		// The file is read when the renderer is built, not when it renders; if the read fails, the
		// response is a 404.
		return new SmartView(new SmartViewRenderFile(absolutePath));
	}
	/**
	 * 以文件形式显示内容
	 * @param inputStream 输入流
	 */
	public static SmartView FileView(InputStream inputStream,String defaultFileName){
		// The stream is read to the end when the renderer is built, and the file is sent as a
		// download (attachment).
		return new SmartView(new SmartViewRenderFile(inputStream, defaultFileName,false));
	}
	/**
	 * The renderer copies the stream's bytes and then closes the stream.
	 */
	public static SmartView FileView(ByteArrayOutputStream outputStream,String defaultFileName){
		return new SmartView(new SmartViewRenderFile(outputStream, defaultFileName));
	}
	/**
	 * 以文件形式显示内容
	 * @param inputStream 输入流
	 */
	public static SmartView FilePreview(InputStream inputStream,String fileType){
		// The synthetic name serves only the MIME guess and the inline filename, so "PDF" becomes
		// "file.pdf". A null fileType throws NullPointerException.
		return new SmartView(new SmartViewRenderFile(inputStream,"file."+fileType.toLowerCase(),true));
	}
	public static SmartView ImageView(BufferedImage image){
		return new SmartView(new SmartViewRenderImage(image));
		
	}
	
}

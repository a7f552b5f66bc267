/*
 * Loads the whole content into a byte array when constructed, from a file path, an input stream or
 * a ByteArrayOutputStream. On render it writes those bytes as the body, with a MIME type guessed
 * from the file name and a Content-Disposition header. The header marks the content as an
 * attachment (download) or as inline (preview). If the read fails, the buffer stays null and
 * render answers 404.
 */
package com.caltadex.core.smart;

import com.caltadex.core.session.SessionListener;
import com.caltadex.core.util.URLEncoderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.servlet.View;

public class SmartViewRenderFile extends SmartViewRender {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private String defaultFileName;
	private byte[] buffer = null;
	private boolean isPreview=false;
	/**
	 * 以文件形式展示
	 * 
	 * @param fileAbsolutePath
	 */
	public SmartViewRenderFile(String fileAbsolutePath) {
		super();
		// The literal matches two backslash characters in a row, replaced by plain text, not by
		// regex. A path holding a\\b becomes a/b on Unix, while single backslashes stay as they
		// are. A null path throws NullPointerException.
		fileAbsolutePath= fileAbsolutePath.replace("\\\\", File.separator);
		try {
			File file = new File(fileAbsolutePath);
			// The name is taken before the read, so it is set even when the read fails.
			this.defaultFileName = file.getName();
			this.buffer = FileCopyUtils.copyToByteArray(file);
		} catch (IOException e) {
			// The buffer stays null, so render answers 404 instead of sending a file.
			logger.warn("Error on export file:".concat(e.getMessage()), e);
		}
	}
	/**
	 * A read failure only prints the stack trace; the buffer stays null, so render gives 404.
	 */
	public SmartViewRenderFile(InputStream inputStream,String defaultFileName,boolean isPreview){
		try {
			this.isPreview=isPreview;
			this.buffer = FileCopyUtils.copyToByteArray(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.defaultFileName =defaultFileName;
	}
	public SmartViewRenderFile(ByteArrayOutputStream outputStream,String defaultFileName){
		try {
			// toByteArray returns a copy; closing a ByteArrayOutputStream has no effect on its
			// contents.
			this.buffer = outputStream.toByteArray();
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.defaultFileName =defaultFileName;
	}

	@Override
	public View render(String modulePath,HttpServletResponse response) throws IOException {
		// Nothing was read: the file is missing or could not be read.
		if (buffer == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		// A null name becomes "" so that the MIME guess and the header concatenation still work;
		// the result is octet-stream with an empty filename.
		if (defaultFileName == null) {
			defaultFileName = "";
		}
		// Clears any headers and buffered body set earlier, before the file headers go on; this
		// fails with IllegalStateException if the response is already committed.
		response.reset();
		// The guess uses only the name's extension, for example "page.html" gives "text/html"; an
		// unknown or missing extension yields null.
		String mimeType = URLConnection.guessContentTypeFromName(defaultFileName);
		if (mimeType == null) {
			logger.debug("mimetype is not detectable, will take default");
			mimeType = "application/octet-stream";
		}
		logger.debug("mimetype : " + mimeType);

		// The User-Agent from the current request, read through SessionListener, only chooses the
		// form of the filename header.
		String userAgent = SessionListener.getHttpServletRequest().getHeader("User-Agent");
		try {
			response.setContentType(mimeType);
			// Encoding runs after the MIME guess, so the guess sees the raw name. If encoding
			// fails, the raw name goes into the header.
			defaultFileName = URLEncoderUtil.encodeToUTF8(defaultFileName);
		} catch (UnsupportedEncodingException e1) {
			logger.debug("error on encode file name to utf-8");
		}
		response.setCharacterEncoding("UTF-8");
		if (!isPreview){
			// indexOf > 0 means the "firefox" token must not sit at position 0. Such agents get
			// the extended filename* form with an explicit UTF-8 marker.
			if (userAgent != null && userAgent.toLowerCase().indexOf("firefox") > 0) {
				response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''".concat(defaultFileName));
			}else{
				response.setHeader("Content-Disposition", "attachment; filename=".concat(defaultFileName));
			}
		}else{
			// Preview always sends inline, whatever the User-Agent.
			response.setHeader("Content-Disposition", "inline; filename=".concat(defaultFileName));
		}

		response.setContentLength(buffer.length);
		// Write failures are logged and not rethrown, and the method returns null in every case
		// because the body is written directly.
		try {
			ServletOutputStream servletOS = response.getOutputStream();
			FileCopyUtils.copy(buffer, servletOS);
			servletOS.flush();
			servletOS.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.warn("写文件流到response.getOutputStream时失败", e);
		}
		return null;
	}

}

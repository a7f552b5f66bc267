/*
 * Sends a BufferedImage to the client as PNG. render sets the content type before opening the
 * output stream, writes and flushes the image, then returns null so nothing else is rendered.
 */
package com.caltadex.core.smart;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.View;

/**
 * Writes the image to the response as PNG and renders no view.
 */
public class SmartViewRenderImage extends SmartViewRender {

	private BufferedImage image;

	public SmartViewRenderImage(BufferedImage image) {
		super();
		this.image = image;
	}

	@Override
	public View render(String modulePath, HttpServletResponse response) throws IOException {
		response.setContentType("image/png");
		ServletOutputStream servletOS = response.getOutputStream();
		ImageIO.write(image, "png", servletOS);
		servletOS.flush();
		return null;
	}
}

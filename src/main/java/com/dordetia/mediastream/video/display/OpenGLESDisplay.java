/*
 * Declares two native static methods: init takes a width, a height and a pixel format, and render
 * takes one int.
 */
package com.dordetia.mediastream.video.display;

public class OpenGLESDisplay {
	public native static void init(int width, int height, int pixel_format);
	public native static void render(int yuv);
}

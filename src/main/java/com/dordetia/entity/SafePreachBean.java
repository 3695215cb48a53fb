package com.dordetia.entity;

/**
 * One safety notice from the server's safePreachList; its content is read aloud.
 */
public class SafePreachBean {
	private String content;

	public String getContent() {
		return content;
	}
}

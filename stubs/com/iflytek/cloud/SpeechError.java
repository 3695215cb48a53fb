// Stand-in for the iFlytek speech SDK's SpeechError: an error code with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		super(description);
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorDescription() {
		return description;
	}

	/** The description, followed by the code when withCode is set. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "." + "(错误码:" + code + ")" : description;
	}
}

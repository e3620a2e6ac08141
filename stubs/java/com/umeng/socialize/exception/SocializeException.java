package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng social SDK's SocializeException (not served by any registry): the error
 * handed to an OAuth listener, with a status code.
 */
public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "SocializeException[" + errorCode + "]: " + getMessage();
	}
}

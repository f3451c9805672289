/*
 * Checked exception with a numeric code beside its message; callers branch on getCode, as
 * MultipartUploader.post does to choose retries.
 */
package net.jalvovia.request;

public class HttpException extends Exception {
	private final int code;

	public HttpException(int code, String message) {
		super(message);
		this.code = code;
	}

	public HttpException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * 返回错误码
	 * @return 错误码
	 */
	public int getCode() {
		return code;
	}
}

/*
 * Minimal transport contract: set a stream handler, send, then read the charset for decoding.
 */
package net.jalvovia.request;

public interface HttpTransport {
	/**
	 * 发送请求。
	 * 
	 * @throws HttpException
	 */
	void send() throws HttpException;

	void setHandler(StreamHandler handler);

	/**
	 * 返回编码。
	 */
	String getCharset();
}

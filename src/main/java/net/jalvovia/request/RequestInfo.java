package net.jalvovia.request;

import java.net.URI;
import java.util.Map;

public interface RequestInfo {
	
	/**
	 * 返回请求的主要数据。
	 * 
	 * @return 请求数据。
	 */
	String getText();

	/**
	 * 返回请求的编码。
	 * 
	 * @return 请求编码。
	 */
	String getEncoding();

	/**
	 * 返回请求的URI。
	 * 
	 * @return 请求URI。
	 */
	URI getUri();

	/**
	 * 取得单个Http头的值。
	 * 
	 * @param key 键
	 */
	String getHeader(String key);

	/**
	 * 取得所有的http头。
	 * 
	 * @return 头字典。
	 */
	Map<String, String> getHeaders();
}

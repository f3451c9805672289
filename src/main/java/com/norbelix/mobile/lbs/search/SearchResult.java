package com.norbelix.mobile.lbs.search;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One answer for the parsed listeners: the server's JSON with the query it answers.
 */
public class SearchResult {
	public String keyword;
	public int page;
	/** The id looked up: a pguid, a bus line id, or the map ids joined with underscores. */
	public String pid;
	/** 0 when parsed, 1 when no body came, 1005 when cancelled, otherwise the HTTP status. */
	public int code;
	/** The answer, null unless code is 0. */
	public JSONObject json;

	void parse(JSONTokener tokener, int code, JSONObject json, int page) {
		this.code = code;
		this.json = json;
		this.page = page;
	}
}

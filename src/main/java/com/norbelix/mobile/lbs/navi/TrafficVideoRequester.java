/*
 * Requests traffic-jam video data for a position, heading and speed from a fixed endpoint and
 * hands the response body to a listener. Each request builds a query URL, cancels any running
 * fetch and starts a VideoFetchTask, which downloads in the background and calls the listener on
 * the main thread. lastRequestTime throttles both request methods to one attempt every two
 * minutes, and cancel resets it so the next request can go out at once.
 */
package com.norbelix.mobile.lbs.navi;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.util.Locale;

final class TrafficVideoRequester
{
	private IQTrafficVideoListener listener;
	private VideoFetchTask task;
	private String url;
	private String testUrl;
	private boolean enabled;
	private long lastRequestTime;
	private long withinSeconds;//在多少秒内生成
	private int range;//搜索范围
	private int count;//个数
	private int dataType;//数据来源类型

	TrafficVideoRequester()
	{
		listener = null;
		task = null;
		enabled = false;
		url = "https://api.map.example/offline/map/jam_video?";
		testUrl = "https://testapiserver.map.example/offline/map/jam_video?";
		lastRequestTime = 0;
		withinSeconds = 30;
		count = 5;
		range = 5000;
		dataType = 2;
	}
	
	/**
	 * Holds its requester so onPostExecute reaches whichever listener is set when the download
	 * finishes.
	 */
	private final class VideoFetchTask extends AsyncTask<String, Void, String>
	{
		private TrafficVideoRequester owner;
		
		private VideoFetchTask()
		{ 
			super();
			this.owner = TrafficVideoRequester.this;
		}

		/**
		 * Returns the body, decoded with the platform default charset, only for HTTP 200; any
		 * other code or an exception yields an empty string, which the listener still receives.
		 */
		private String fetchBody(String url_) {
			String retStr = "";
			try {
				int[] code = new int[1];
				byte[] data = QHAppFactory.readEntireBinary(code, url_, true);
				if (code[0] == 200) {
					retStr = new String(data);
				}
				return retStr;
			} catch (Exception except) {
				except.printStackTrace();
			}
			return retStr;
		}
		
		@Override
		protected final String doInBackground(String... uris) {
			return fetchBody(uris[0]);
		}
		
		@Override
        protected final void onPostExecute(String videoString) {
			if (this.owner.listener != null) {
				this.owner.listener.onTrafficVideoUpdate(videoString);
			}
		}

		/**
		 * A cancelled task gets onCancelled instead of onPostExecute, so the listener hears
		 * nothing for a fetch replaced by a newer request.
		 */
		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}
	}
	
	public final void cancel()
	{
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		lastRequestTime = 0;
	}
	
	/**
	 * Needs a listener and at least 120000 ms since the last request; it does not apply
	 * requestWithRoads' zero-azimuth rule for the first request.
	 */
	public final boolean isRequestAllowed() {
		if (this.listener == null) {
			return false;
		}
		
		long current = System.currentTimeMillis();
		if (current < lastRequestTime + 2 * 60 * 1000) {
			return false;
		}
		return true;
	}
	
	public final void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final void setListener(IQTrafficVideoListener listener)
	{
		this.listener = listener;
	}
	
	public final void requestWithRoads(double longitude, double latitude,
			float azimuth, int speed, String roads)
	{
		if (roads == null || roads.isEmpty()) {
			return;
		}
		
		//当且仅当lastRequestTime为0且azimuth为0时，直接返回。
		if (lastRequestTime == 0) {
			if (azimuth == 0) {
				return;
			}
		}
		
		long current = System.currentTimeMillis();
		if (current < lastRequestTime + 2 * 60 * 1000) {
			return;
		}		
		// The time is stored before the URL is built, so a request that throws still uses up the
		// two-minute window.
		lastRequestTime = current;
		
		try {
			if (task != null) {
				task.cancel(true);
			}
			
			// Position is sent as "lat,lon" with six decimals, Base64-encoded with flag 2
			// (NO_WRAP) so the value has no line breaks.
			String slatlong = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
			byte[] bytes = slatlong.getBytes();
			slatlong = Base64
					.encodeToString(bytes, 2);
			
			String uri = this.url + "epos=" + slatlong + "&level=" + "15" +
					"&range=" + range + "&count=" + count + "&dtype=" + dataType + "&within=" + withinSeconds +
					"&angle=" + String.format(Locale.US, "%.1f", azimuth) + "&speed=" + speed;
			
			// roads is appended as given, without URL encoding.
			uri += "&roads=" + roads;
			
			task = new VideoFetchTask();
			// Below API 11 execute is used; from API 11 the thread pool executor runs tasks in
			// parallel rather than on the serial default executor.
			if (Build.VERSION.SDK_INT < 11) {
				task.execute(uri);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void requestVideo(double longitude, double latitude,
			float azimuth, int speed)
	{
		long current = System.currentTimeMillis();
		if (current < lastRequestTime + 2 * 60 * 1000) {
			return;
		}
		
		// Unlike requestWithRoads, this variant skips requests below speed 5, has no first-request
		// azimuth rule, and sends neither level nor roads.
		if(speed < 5){
			return;	
		}
		
		lastRequestTime = current;
		
		try {
			if (task != null) {
				task.cancel(true);
			}
			
			String slatlong = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
			byte[] bytes = slatlong.getBytes();
			slatlong = Base64
					.encodeToString(bytes, 2);
			
			String uri = this.url + "epos=" + slatlong + 
					"&range=" + range + "&count=" + count + "&dtype=" + dataType + "&within=" + withinSeconds +
					"&angle=" + String.format(Locale.US, "%.1f", azimuth) + "&speed=" + speed;
			
			task = new VideoFetchTask();
			if (Build.VERSION.SDK_INT < 11) {
				task.execute(uri);
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setRange(int range) {
		this.range = range;
	}

	public final void setWithinSeconds(long withinSeconds) {
		this.withinSeconds = withinSeconds;
	}

}

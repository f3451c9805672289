/*
 * Sends batches of sensor request items to a signed server endpoint and turns the JSON reply into
 * a location, an AOI type, indoor details and an action. requestSrauto makes the round trip and
 * parses the reply, returning null on any failure. dispatchResult then reports to a
 * ResultCallback2, first replacing a motion's type with the server's action. RequestItem
 * serializes one sample into the "list" array of the request body.
 */
package com.qihoo.srautosdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.activityrecog.QActivityRecog;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.LocationRequest;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class SrautoRequester {

	/**
	 * Parsed reply; location stays null and aoiType stays 0 when the reply has no "loc" object.
	 */
	static final class SrautoResult {
		QHLocation location;
		int aoiType;
		String indoorPoi;
		String indoorLoc;
		String indoorScene;
		String apCategory;
		int action;
	}

	public interface ResultCallback2 {
		void onResult(QDetectedResult r,
					  QHLocation location,
					  int aoiType,
					  String indoorLoc,
					  String indoorPoi,
					  String indoorScene,
					  String apCategory);
	}

	HandlerThread handlerThread = new HandlerThread("request");
	Handler handler;

	static private String url = "https://api.map.example/srauto";
	static private boolean signEnabled = true;

    /**
     * The body is {"list":[item,...]}. reqItemList must hold only RequestItem objects, or the cast
     * in the loop throws and the method returns null.
     */
    static SrautoResult requestSrauto(List reqItemList) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (RequestItem item : (List<RequestItem>)reqItemList) {
                JSONObject itemObject = item.toJson();
                jsonArray.put(itemObject);
            }
            jsonObject.put("list", jsonArray);

            SrautoResult requestResult = null;
			String reqUrl = url;
			// With signing on, the request goes to the signed form of url; the plain url is used
			// only when signEnabled is false.
			if (signEnabled) {
				reqUrl = QSRAutoService.instanceSign.signUrl(url);
			}
			String postText = jsonObject.toString();
			if (QSRAutoService.instanceSign.isDebug()) {
				System.out.println("srauto request: '"+postText+"' '" + reqUrl);
			}
			String text = LocationRequest.post(reqUrl, postText.getBytes(), null, true, 30000);
			if (QSRAutoService.instanceSign.isDebug()) {
				System.out.println("srauto request result: '"+postText+"' '" + reqUrl + "' => " + text);
			}

            // A null or empty body, or any code other than 1, leaves requestResult null. A body
            // that is not a JSON object throws on the cast and also yields null.
            if (text != null && !text.isEmpty()) {
                Object tempLocation = new JSONTokener(text).nextValue();
                JSONObject jsonLocation = (JSONObject)tempLocation;

				int retCode = jsonLocation.optInt("code");
				if (retCode == 1) {
                    requestResult = new SrautoResult();

					JSONObject locJson  = jsonLocation.optJSONObject("loc");
					if (locJson != null) {
						QHLocation location = new QHLocation("network");

						int type = locJson.optInt("type");
						// Codes 0 to 4 each map to a different location type and any other code
						// maps to 0. A missing "type" reads as 0 through optInt and so takes the
						// first case.
						switch (type) {
						case 0:
							location.setType(3);
							break;
						case 1:
							location.setType(4);
							break;
						case 2:
							location.setType(2);
							break;
						case 3:
							location.setType(5);
							break;
						case 4:
							location.setType(8);
							break;
						default:
							location.setType(0);
							break;
						}

						// The array holds latitude at index 0 and longitude at index 1.
						if (locJson.has("location")) {
							JSONArray locationArray = locJson.getJSONArray("location");
		                    location.setLongitude(locationArray.getDouble(1));
		                    location.setLatitude(locationArray.getDouble(0));
						}
						if (locJson.has("radius")) {
							location.setAccuracy((float)locJson.getDouble("radius"));
						}
						// An address is parsed only when the loc object carries a country or a
						// city key.
						if (locJson.has("country") || locJson.has("city")) {
							LocAddress addr = LocAddress.parseJosn(locJson);
							location.setAddress(addr);
						}

						// Coordinates are tagged GCJ02 unless the reply names another coor_type.
						location.setCoorType(locJson.optString("coor_type", "GCJ02"));

						requestResult.location = location;
						requestResult.aoiType = locJson.optInt("aoi_typecode");
					}

		            // Top-level fields are read even when there is no loc object; optString
		            // returns an empty string for a missing key and optInt returns 0.
		            int qbtType = jsonLocation.optInt("type");
		            int qbtAction = jsonLocation.optInt("action");
					String qbtIndoorLoc = jsonLocation.optString("indoor_loc");
					String qbtIndoorPoi = jsonLocation.optString("indoor_poi");
					String qbtIndoorScene = jsonLocation.optString("indoor_scene");
					String qbtApCategory = jsonLocation.optString("ap_cat");
					long tms = System.currentTimeMillis();
					requestResult.action = qbtAction;
					requestResult.indoorLoc = qbtIndoorLoc;
					requestResult.indoorPoi = qbtIndoorPoi;
					requestResult.indoorScene = qbtIndoorScene;
					requestResult.apCategory = qbtApCategory;
				}
            }

			if (requestResult == null && QSRAutoService.instanceSign.isDebug()) {
				System.out.println("srauto request error: '"+postText+"' '" + reqUrl + "' => " + text);
				System.out.println("srauto request error: " + QSRAutoService.instanceSign.getKey() + ", " + QSRAutoService.instanceSign.getSign());
			}

            return requestResult;
        } catch (Exception e) {
			e.printStackTrace();
            return null;
        }
    }

	/**
	 * Does nothing without a callback. A null result reports empty values. Otherwise a motion
	 * (category 0) whose type differs from the server action is retyped before the callback, so
	 * the caller sees the server's action.
	 */
	protected static void dispatchResult(QDetectedResult r,
										 SrautoResult result,
										 ResultCallback2 callback) {
		if (callback != null) {
			if (result == null) {
				callback.onResult(r, null, 0, "", "", "", "");
				return;
			}
			if (r.getCategory() == 0 &&
				r.getType() != result.action) {
				((QMotionActivity)r).setType(result.action);
			}
			callback.onResult(r,
							  result.location,
							  result.aoiType,
							  result.indoorLoc,
							  result.indoorPoi,
							  result.indoorScene,
							  result.apCategory);
		}
	}

	/**
	 * One request sample. wifi, carb and lostActions default to empty strings and bluetooth to an
	 * empty array, so these keys are always written.
	 */
	static final class RequestItem {
		String wifi = "";
		String carb = "";
		String lostActions = "";
		JSONObject connb = null;
		JSONArray bluetooth = new JSONArray();
		int action;
		int confidence;
		int type;
		long time;
		long steps;
		JSONArray stack = null;

		public final JSONObject toJson() {
			JSONObject resultJsonObject = new JSONObject();
			try {
				resultJsonObject.put("wifi", wifi);
				resultJsonObject.put("action", action);
				resultJsonObject.put("confidence", confidence);
				resultJsonObject.put("type", type);
				// Times are sent in whole seconds, so a time of 1500 ms becomes 1.
				resultJsonObject.put("time", time/1000);
				resultJsonObject.put("init_time", QActivityRecog.getInitTime()/1000);
				resultJsonObject.put("bluetooth", bluetooth);
				resultJsonObject.put("carb", carb);
				resultJsonObject.put("lost_actions", lostActions);
				resultJsonObject.put("steps", steps);
				// connb and stack are written only when they are set.
				if (connb != null)
					resultJsonObject.put("connb", connb);
				if (stack != null)
					resultJsonObject.put("stack", stack);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultJsonObject;
		}
	}
}

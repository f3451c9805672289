/*
 * Builds reverse and forward geocoding request URLs, fetches the response text over HTTP with one
 * retry, and either returns that text unparsed or parses the JSON into QHAddress objects.
 * reverseGeocode fills a RegeocodeResult and forwardGeocode appends to a caller-supplied list.
 * Both report status through a numeric code (output.code or errorCode[0]), and both always return
 * null as their String result. Every URL starts from buildBaseUrl, which reuses one Uri.Builder
 * per instance, and goes through requestText, which signs the URL when useNewApi is on. scheme,
 * host, debug, timeout and useNewApi are static and shared by all instances.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.norbelix.mobile.lbs.appfactory.QHSDKHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class QHGeocodeService implements Geocoder.GeocoderBackend {

	/**
	 * These are package-visible statics, so changing scheme or host affects every later request
	 * from every instance.
	 */
	static String scheme = "https";
	static String host = "geo-service.example";
	static boolean debug = false;
	
	private static int timeout = 10000;
	/**
	 * Selects the URL layout and also decides whether requestText signs the URL, because it is
	 * passed there as the sign argument.
	 */
	private static boolean useNewApi = true;
	
	private Uri.Builder uriBuilder = new Uri.Builder();
	
	/**
	 * Returns only the scheme and authority, with no path; callers append the path and query
	 * themselves. clearQuery stops the reused builder from carrying query parameters into the
	 * result.
	 */
	private String buildBaseUrl(){
		uriBuilder.clearQuery();
		uriBuilder.scheme(scheme);
		uriBuilder.encodedAuthority(host);
		return uriBuilder.build().toString();
	}
	
	/**
	 * Maps each entry of the pois array to a PoiInfo, taking x as longitude and y as latitude. A
	 * missing or empty array yields null rather than an empty list. Any exception, such as one
	 * from a non-object element, also makes the whole result null. Missing numbers take the
	 * org.json defaults: 0 for adcode and NaN for the doubles.
	 */
	private static List<PoiInfo> parsePois(JSONObject object) {
		try {
			JSONArray poisObj = object.optJSONArray("pois");
			if (poisObj == null || poisObj.length() <= 0) {
				return null;
			}
			List<PoiInfo> pois = new ArrayList<PoiInfo>();
			for (int i=0; i<poisObj.length(); i++) {
				JSONObject bjson = poisObj.optJSONObject(i);
				String pid = bjson.optString("pguid");
				String name =bjson.optString("name");
				String address = bjson.optString("address");
				int adcode = bjson.optInt("adcode");
				double lng = bjson.optDouble("x");
				double lat = bjson.optDouble("y");
				double dis = bjson.optDouble("distance");
				PoiInfo temp = new PoiInfo();
				temp.pid = pid;
				temp.name = name;
				temp.address = address;
				temp.adminCode = adcode;
				temp.x = lng;
				temp.y = lat;
				temp.distance = dis;
				pois.add(temp);
			}
			return pois;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Results go only into output. output.code starts at 2 and each exit below overwrites it. The
	 * address and POIs are attached only once a regeocode object with an addressComponent is
	 * found. A Throwable is printed and leaves whichever code was set last.
	 */
	@Override
	public String reverseGeocode(RegeocodeQuery query, Geocoder.GeocoderSettings settings, RegeocodeResult output) {
		try {
			output.code = 2;
			int[] errorCode = new int[1];
			// Six fixed decimals with US symbols keep the coordinate text independent of the
			// device locale; for example, longitude 116.4 becomes 116.400000 before Base64
			// encoding, and NO_WRAP keeps line breaks out of the URL.
			DecimalFormat nf = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
			String req = null;
			
			if (useNewApi){
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("/rgeo?");
				builder.append("e_lng=");
				builder.append(Base64.encodeToString(
						nf.format(query.longitude).getBytes(), Base64.NO_WRAP));
				
				builder.append("&e_lat=");
				builder.append(Base64.encodeToString(
						nf.format(query.latitude).getBytes(), Base64.NO_WRAP));
				
				builder.append("&show_addr=true&formatted=true&addr_desc=true&poi_num=");
				builder.append(query.poiNum);
				
				// coordTypeValue defaults to an empty string in RegeocodeQuery, so this parameter
				// is appended with an empty value unless a caller set it to null.
				if (query.coordTypeValue != null) {
					builder.append("&coord_type=");
					builder.append(query.coordTypeValue);
				}

				builder.append("&bglobal=")
				.append((query.globalSearch ? "true" : "false"));

				builder.append("&language=").append(query.languageValue);
				req = builder.toString();
			} else {
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("")
				.append("")
				.append(Base64.encodeToString(
						nf.format(query.longitude).getBytes(), Base64.NO_WRAP))
				.append("")
				.append(Base64.encodeToString(
						nf.format(query.latitude).getBytes(), Base64.NO_WRAP))
				.append("&show_addr=true&formatted=true&addr_desc=true&src=map_app&number=")
				.append(query.poiNum).append("&language=")
				.append(query.languageValue);

				req = builder.toString();
			}
			
			// A null or empty body gets exactly one more attempt with the same URL. Only if both
			// attempts fail is a nonzero request error copied into output.code; otherwise the code
			// stays 2.
			String res = requestText(req, useNewApi, errorCode);
			if (TextUtils.isEmpty(res)) {
				res = requestText(req, useNewApi, errorCode);
				if (TextUtils.isEmpty(res)) {
					if (errorCode[0] != 0) {
						output.code = errorCode[0];
					}
					return null;
				}
			}
			JSONObject root;
			try {
				// A body that is not a JSON object fails the parse or the cast and sets code 3.
				root = (JSONObject) new JSONTokener(res).nextValue();
			} catch (Exception e) {
				output.code = 3;
				return null;
			}
			int code = root.optInt("code");
			// Service codes above 10000 pass through unchanged. Below that, status must equal
			// RESULT_OK, and any other status is offset by 20000, so status 0 becomes 20000.
			if (code > 10000) {
				output.code = code;
				return null;
			}
			int status = root.optInt("status");
			if (status != RESULT_OK) {
				output.code = 20000 + status;
				return null;
			}
			JSONObject reg = root.optJSONObject("regeocode");
			if (reg == null) {
				output.code = 1;
				return null;
			}
			
			// The coordinates stored on the address come from the query, not from the response.
			QHAddress addr = new QHAddress(settings.locale);
			addr.setLongitude(query.longitude);
			addr.setLatitude(query.latitude);
			
			//短地址信息
			String formattedAddress = reg.optString("formatted_address");
			addr.setFormatedAddress(formattedAddress);
			addr.setFeatureName(formattedAddress);
			addr.setFormatedLocation(reg.optString("formatted_location"));
			
			//完整地址信息
			JSONObject addrC = reg.optJSONObject("addressComponent");
			if(addrC != null){
				String countryName = addrC.optString("nation"); // 国家
				String countryCode = addrC.optString("nationcode");
				
				String adminArea = addrC.optString("province"); // 省
				String subLocality = addrC.optString("city"); // 城市
				String subAdminArea = addrC.optString("district"); // 区
				String adcode = addrC.optString("adcode");
				String locality = addrC.optString("city_name"); // 城市
				String township = addrC.optString("township"); // 乡镇
				String village= addrC.optString("village"); // 村
				
				String thoroughfare = "";
				String subThoroughfare = "";
				JSONObject js = addrC.optJSONObject("streetNumber");
				if(js != null){
					thoroughfare = js.optString("street");
					subThoroughfare = js.optString("number");
					addr.setThoroughfare(thoroughfare);
					addr.setSubThoroughfare(subThoroughfare);
					addr.setStreet(thoroughfare);
					addr.setNumber(subThoroughfare);
				}
				
				JSONArray businessAreas = addrC.optJSONArray("businessAreas");
				
				addr.setCountryName(countryName);
				addr.setCountryCode(countryCode);
				addr.setProvince(adminArea);
				addr.setCity(subLocality);
				addr.setDistrict(subAdminArea);
				addr.setAdcode(adcode);
				addr.setCityName(locality);
				addr.setTownship(township);
				addr.setVillage(village);
				
				// The standard Address fields map as adminArea = province, subAdminArea = city,
				// locality = city_name and subLocality = district; forwardGeocode uses a different
				// mapping.
				addr.setAdminArea(adminArea);
				addr.setSubAdminArea(subLocality);
				addr.setLocality(locality);
				addr.setSubLocality(subAdminArea);
				
				// Only the name of the first business area is kept. A non-object first element
				// throws and is caught below while output.code is still 2.
				if(businessAreas != null && businessAreas.length() > 0){
					JSONObject bj = businessAreas.getJSONObject(0);
					String ba = bj.optString("name");
					addr.setBusinessAreas(ba);
				}
				
				addr.setAddressLine(0, formattedAddress); // 第一行地址 显示
				// optString returns an empty string for a missing key, so these concatenations
				// never contain the text null; a township of A with no village gives the line A.
				addr.setAddressLine(1, township + village); // 第二行地址 显示
				addr.setAddressLine(2, thoroughfare + subThoroughfare); // 第三行地址 显示
				
				output.setAddressDetail(addr);
				// Success is set before the POIs are parsed, and a null POI list does not change
				// it.
				output.code = 0;
				output.setPois(parsePois(reg));
				// no administrative component at all counts as an address error
				if (TextUtils.isEmpty(countryName) && TextUtils.isEmpty(subLocality)
						&& TextUtils.isEmpty(locality) && TextUtils.isEmpty(adminArea)
						&& TextUtils.isEmpty(subAdminArea) && TextUtils.isEmpty(township)
						&& TextUtils.isEmpty(village)) {
					output.code = 1;
				}
			}else{
				// A regeocode without an addressComponent reports code 1 and leaves output without
				// address detail.
				output.code = 1;
			}
			
			if (output.getAddressDetail() == null) {
				String information = req + "=>" + res;
			}
			return null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the same URL as reverseGeocode but returns the response body unparsed. errorCode[0]
	 * is set to 2 first and changes only when both attempts return nothing and the request
	 * reported a nonzero code; a returned body leaves it at 2.
	 */
	@Override
	public String reverseGeocodeRaw(RegeocodeQuery query, int[] errorCode) {
		try {
			errorCode[0] = 2;
			
			DecimalFormat nf = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
			String req = null;
			if (useNewApi){
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("/rgeo?");
				builder.append("e_lng=");
				builder.append(Base64.encodeToString(
						nf.format(query.longitude).getBytes(), Base64.NO_WRAP));
				
				builder.append("&e_lat=");
				builder.append(Base64.encodeToString(
						nf.format(query.latitude).getBytes(), Base64.NO_WRAP));
				
				builder.append("&show_addr=true&formatted=true&addr_desc=true&poi_num=");
				builder.append(query.poiNum);
				
				if (query.coordTypeValue != null) {
					builder.append("&coord_type=");
					builder.append(query.coordTypeValue);
				}

				builder.append("&bglobal=")
				.append((query.globalSearch ? "true" : "false"));

				builder.append("&language=").append(query.languageValue);
				req = builder.toString();
			} else {
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("")
				.append("")
				.append(Base64.encodeToString(
						nf.format(query.longitude).getBytes(), Base64.NO_WRAP))
				.append("")
				.append(Base64.encodeToString(
						nf.format(query.latitude).getBytes(), Base64.NO_WRAP))
				.append("&show_addr=true&formatted=true&addr_desc=true&src=map_app&number=")
				.append(query.poiNum).append("&language=")
				.append(query.languageValue);

				req = builder.toString();
			}
			
			int[] requestError = new int[1];
			String res = requestText(req, useNewApi, requestError);
			if (TextUtils.isEmpty(res)) {
				res = requestText(req, useNewApi, requestError);
				if (TextUtils.isEmpty(res)) {
					if (requestError[0] != 0) {
						errorCode[0] = requestError[0];
					}
					return null;
				}
			}
			
			return res;
			
		} catch (Throwable e) {
			e.printStackTrace();
			
		}
		return null;
	}
	
	/**
	 * Appends one QHAddress for each geocodes entry that has an addressComponent and skips entries
	 * without one. Parse, code and status failures set 3, the passed-through code, or 20000 plus
	 * status, as in reverseGeocode. Otherwise errorCode[0] ends at 0 if results is non-empty and 1
	 * if it is empty. results is only appended to, so entries already in it count toward that
	 * final size check.
	 */
	@Override
	public String forwardGeocode(String geoname, Geocoder.GeocoderSettings settings, int[] errorCode, List<QHAddress> results) {
		try {
			errorCode[0] = 2;
			
			String req = null;
			if (useNewApi){
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("/geo?");
				
				builder.append("address=").append(URLEncoder.encode(geoname));
				builder.append("&formatted=true");

				req = builder.toString();
			} else {
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("")
				.append("&address=").append(URLEncoder.encode(geoname))
				.append("&src=map_app&formatted=true");

				req = builder.toString();
			}
			
			int[] requestError = new int[1];
			String res = requestText(req, useNewApi, requestError);
			if (TextUtils.isEmpty(res)) {
				res = requestText(req, useNewApi, requestError);
				if (TextUtils.isEmpty(res)) {
					if (requestError[0] != 0) {
						errorCode[0] = requestError[0];
					}
					return null;
				}
			}
			JSONObject root;
			try {
				root = (JSONObject) new JSONTokener(res).nextValue();
			} catch (Exception e) {
				errorCode[0] = 3;
				return null;
			}
			
			if (root.optInt("code") > 10000) {
				errorCode[0] = root.optInt("code");
				return null;
			}
			int status = root.optInt("status");
			if (status != RESULT_OK) {
				errorCode[0] = 20000 + status;
				return null;
			}
			JSONArray geocodes = root.optJSONArray("geocodes");
			if (geocodes == null) {
				errorCode[0] = 1;
				return null;
			}
			int l = geocodes.length();
			for(int i=0; i<l; i++){
				JSONObject regeocode = geocodes.getJSONObject(i);
				String formattedAddress = regeocode.optString("formatted_address");
				String location = regeocode.optString("location");
				
				double latitude = 0;
				double longitude = 0;
				// location is split on the comma, and the parts are parsed only when there are
				// exactly two; otherwise both values stay 0. A part that is not a number throws,
				// and the outer catch then leaves errorCode[0] at 2 and keeps any addresses
				// already added to results.
				if (location != null) {
					String latlng[] = location.split(",");
					if (latlng.length == 2) {
						latitude = Double.parseDouble(latlng[0]);
						longitude = Double.parseDouble(latlng[1]);
					}
				}
				
				QHAddress addr = new QHAddress(settings.locale);
				// The first part of location is stored with setLongitude and the second with
				// setLatitude.
				addr.setLongitude(latitude);
				addr.setLatitude(longitude);
				addr.setAddressLine(0, formattedAddress);
				addr.setFormatedAddress(formattedAddress);
				JSONObject level = regeocode.optJSONObject("level");
				if(level != null){
					level.optString("code");
					String levelText = level.optString("text");
					addr.setLevel(levelText);
				}
				JSONObject addrC = regeocode.optJSONObject("addressComponent");
				if(addrC != null){
					String nation = addrC.optString("nation");
					String nationcode = addrC.optString("nationcode");
					
					String province = addrC.optString("province");
					String city = addrC.optString("city");
					String district = addrC.optString("district");
					String adcode = addrC.optString("adcode");
					String city_name = addrC.optString("city_name");
					String township = addrC.optString("township");
					String village= addrC.optString("village");
					
					JSONObject js = addrC.optJSONObject("streetNumber");
					if(js != null){
						String street = js.optString("street");
						String number = js.optString("number");
						addr.setThoroughfare(street);
						addr.setSubThoroughfare(number);
						addr.setStreet(street);
						addr.setNumber(number);
					}
					
					JSONArray businessAreas = addrC.optJSONArray("businessAreas");
					
					addr.setCountryName(nation);
					addr.setCountryCode(nationcode);
					addr.setProvince(province);
					addr.setCity(city);
					addr.setDistrict(district);
					addr.setAdcode(adcode);
					addr.setCityName(city_name);
					addr.setTownship(township);
					addr.setVillage(village);
					
					// Here the standard fields map as adminArea = province, subAdminArea = city,
					// locality = township and subLocality = village.
					addr.setAdminArea(province);
					addr.setSubAdminArea(city);
					addr.setLocality(township);
					addr.setSubLocality(village);
					
					if(businessAreas != null && businessAreas.length() > 0){
						JSONObject bj = businessAreas.getJSONObject(0);
						String ba = bj.optString("name");
						addr.setBusinessAreas(ba);
					}
					
					results.add(addr);
				}
				
			}
			
			if(results.size() == 0){
				String information = req + "=>" + res;
				errorCode[0] = 1;
			} else {
				errorCode[0] = 0;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends the same request as forwardGeocode without parsing it; errorCode[0] is handled as in
	 * reverseGeocodeRaw.
	 */
	@Override
	public String forwardGeocodeRaw(String geoname, int[] errorCode) {
		try {
			errorCode[0] = 2;
			
			String req = null;
			if (useNewApi){
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("/geo?");
				
				builder.append("address=").append(URLEncoder.encode(geoname));
				builder.append("&formatted=true");

				req = builder.toString();
			} else {
				StringBuilder builder = new StringBuilder(buildBaseUrl());
				
				builder.append("")
				.append("&address=").append(URLEncoder.encode(geoname))
				.append("&src=map_app&formatted=true");

				req = builder.toString();
			}
			
			int[] requestError = new int[1];
			String res = requestText(req, useNewApi, requestError);
			if (TextUtils.isEmpty(res)) {
				res = requestText(req, useNewApi, requestError);
				if (TextUtils.isEmpty(res)) {
					if (requestError[0] != 0) {
						errorCode[0] = requestError[0];
					}
					return null;
				}
			}
			
			return res;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static final int RESULT_OK = 1;
	
	/**
	 * Returns the whole body decoded as UTF-8, or null when opening, connecting or reading fails.
	 * When sign is true, RequestSigner.instance.buildSignedUrl rewrites the URL first. errorCode
	 * is passed to openHttpStream, and callers copy a nonzero value out of it. Once a stream has
	 * been opened, finally releases it on every path.
	 */
	private static String requestText(String request,
			final boolean sign, int[] errorCode) throws IOException {
		QHSDKHelper.HTTPStream conn = null;

		final String req = sign ? RequestSigner.instance
				.buildSignedUrl(request) : request;
		if (debug) {
			String log = "req:" + req;
		}
		try {
			StringBuffer echeaders = new StringBuffer();
			conn = QHSDKHelper.openHttpStream(req, false, null, "", timeout,
					errorCode, echeaders, 3, "");
			if (conn == null) {
				return null;
			}
			if (!conn.connect()) {
				return null;
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Reads in 1024-byte chunks until read returns -1 and decodes only after collecting
			// everything, so a multi-byte UTF-8 character split across chunks still decodes
			// correctly.
			while ((count = conn.read(buffer, 1024)) != -1) {
				out.write(buffer, 0, count);
			}

			final String res = out.toString("UTF-8");
			if (debug) {
				String log = "res:" + res;
			}
			return res;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.release();
			}
		}
		return null;
	}
}

/*
 * Turns caller queries (keyword, nearby, rectangle region, suggestion, POI, bus line, map POI and
 * map event) into parameter maps. Each map is wrapped in an HttpRequest aimed at the URL from
 * getServerURL and run on a RequestThread. Answers come back on the Handler built from the given
 * Looper, the main one by default. useListener, set by whichever of setListener or setRawListener
 * ran last, picks the parsed SearchListener path or the raw SearchRawListener path. Each request
 * field keeps the latest request of its kind so the cancel methods can flag it. The static
 * settings are shared by every instance and read each time a URL is built.
 */
package com.norbelix.mobile.lbs.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Search {

	public static interface SearchListener {
		void onSearchResult(SearchResult result);

		void onSearchNearby(SearchResult result);

		void onSearchSuggestion(SearchResult result);

		void onSearchPoi(SearchResult result);

		void onSearchBus(SearchResult result);

		void onSearchMapPoi(SearchResult result);

		void onSearchMapDti(SearchResult result);
	};

	public static interface SearchRawListener {
		void onSearchResult(String result);

		void onSearchNearby(String result);

		void onSearchSuggestion(String result);

		void onSearchPoi(String result);

		void onSearchBus(String result);

		void onSearchMapPoi(String result);

		void onSearchMapDti(String result);
	};

	/**
	 * Receives parsed results while useListener is true; each callback first adds the keyword,
	 * page or pid to the result.
	 */
	protected SearchListener mSearchListener;
	/**
	 * Set only by setRawListener, which also switches useListener off, so the raw callbacks can
	 * reach it only after that call.
	 */
	protected SearchRawListener mSearchRawListener;
	/**
	 * Shared by search, searchNearby and searchRegin; only the latest of these can be cancelled.
	 */
	private HttpRequest searchRequest;
	/**
	 * Shared by searchPoi and searchBus, so cancelSearchPoi and cancelSearchBus flag the same
	 * request.
	 */
	private HttpRequest poiRequest;
	private HttpRequest suggestionRequest;
	private HttpRequest mapPoiRequest;
	private HttpRequest mapDtiRequest;
	private String cityName;
	/**
	 * Sent as qii; cityLimited(true) turns it to false.
	 */
	private boolean cityUnlimited = true;
	/**
	 * When latitude and longitude are both zero, the location counts as unset and e_mp is left out
	 * of every query.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Every callback runs on this Handler's looper thread.
	 */
	public Handler handler;
	private boolean useListener = true;
	
	private static String defaultSource="map_app";
	/**
	 * Sent as src by the keyword, nearby, region, suggestion, POI and bus searches; searchMapPoi
	 * sends its own integer src instead.
	 */
	private String source = defaultSource;

    static String getServerURL(boolean useRoute) {
        String domain = serverHost;
        if (testServer) {
            domain = testServerHost;
        }
        String uriPath = useRoute ? routePath : offlinePath;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.encodedAuthority(domain);
        builder.path(uriPath);
        return builder.build().toString();
    }
	
	public Search(Context context, SearchListener listener) {
		this(context, listener, Looper.getMainLooper());
	}

	public Search(Context context, SearchListener listener, Looper looper) {
		SearchSigner.instance.init(context, null, null, null);
		mSearchListener = listener;
		handler = new Handler(looper);
	}

	public static boolean init(Context context) {
		return SearchSigner.instance.init(context, null, null, null);
	}
	
	public static boolean init(Context context, String apiKey) {
		return SearchSigner.instance.init(context, apiKey, null, null);
	}
	
    /**
     * The arguments reach the signer in a different order: apiKey, sign, then packageName.
     */
    public static boolean init(Context context, String packageName, String apiKey, String sign) {
        return SearchSigner.instance.init(context, apiKey, sign, packageName);
    }

	/**
	 * Setting SearchSigner.debug also makes fetch log each final request URL.
	 */
	public static void setDebug(boolean b) {
		SearchSigner.debug = b;
		DebugLogger.setEnabled(b);
	}
	
	private static boolean testServer = false;
	/**
	 * Takes effect for URLs built after the call; true swaps in the test host.
	 */
	public static void setTestServer(boolean b) {
		testServer = b;
	}

    private static String scheme = "http";

    /**
     * Only "http" or "https", in any letter case, replace the scheme, and the value is kept
     * exactly as given; null or any other value leaves it unchanged.
     */
    @SuppressLint("DefaultLocale")
    public static void setURI_Scheme(String newScheme) {
        try {
            if (newScheme != null
                    && (newScheme.equalsIgnoreCase("http")
                    || newScheme.equalsIgnoreCase("https"))) {
                scheme = newScheme;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String serverHost = "api.search-service.example";

    /**
     * Host of the search server, with a port where needed, for requests created after the call.
     */
    public static void setURI_Authority(String host) {
        serverHost = host;
    }

    private static String testServerHost = "testapi.search-service.example";
    private static String routePath = "route";
    private static String offlinePath = "offline";

	/**
	 * Default field list sent as api__show when a call passes no show value; searchNearby always
	 * sends it.
	 */
	private static String showFields = "status,busline,citysuggestion,totalcount,"
			+ "pagesize,startcount,startkey,starttype,startpoi,"
			+ "endcount,endkey,endtype,endpoi,"
			+ "type,firstCity,is_rich,cond,"
			+ "fold,business,address_aggregation,content,"
			+ "poi.pguid,poi.name,poi.x,poi.y,poi.address,"
			+ "poi.adcode,poi.citycode,poi.tel,"
			+ "poi.type,poi.rank,poi.district,poi.distance,"
			+ "poi.province,poi.city,poi.area,"
			+ "poi.typeChildren,poi.child,poi.busline,poi.cityid,"
			+ "poi.avg_rating,poi.avg_price,poi.cat_new,poi.b_area_name,"
			+ "poi.cat_new_path,poi.category,poi.bounds,poi.cat_new_name,"
			+ "poi.ext,poi.suspend,poi.merger_icon,poi.merger_icon_hover," 
			+ "poi.detail.id,poi.detail.has_deal,poi.detail.photo_url,poi.detail.card_offers,"
			+ "poi.detail.review_count,poi.detail.reviews,poi.detail.review_tags,poi.detail.category," 
			+ "poi.detail.has_nowait,poi.detail.level," 
			+ "poi.detail.guide_url,poi.detail.book_list_url," 
			+ "poi.detail.online_seat,poi.detail.hotel_star,poi.detail.rooms_can_book,poi.detail.hospital_register_url,"
			+ "poi.detail.s_photo_url,poi.detail.bus_info,poi.detail.movies," 
			+ "poi.detail.esf";

    
	public void release() {
		
	}
	
	public void setSearchSrc(String src) {
		source=src;
	}
	
	public void setDefaultSrc() {
		source=defaultSource;
	}

	@Override
	protected void finalize() {
		release();
	}

	/**
	 * Switches later requests to the parsed path; requests already started keep the mode they were
	 * created with.
	 */
	public void setListener(SearchListener listener) {
		mSearchListener = listener;
		useListener = true;
	}

	public void setRawListener(SearchRawListener listener) {
		mSearchRawListener = listener;
		useListener = false;
	}

	/**
	 * Stores the inverse, so limit true sends qii=false.
	 */
	public void cityLimited(boolean limit) {
		cityUnlimited = !limit;
	}

	public void setCityName(String name) {
		cityName = name;
	}

	/**
	 * x is the longitude and y the latitude. For example, setLocation(116.4, 39.9) later sends
	 * e_mp as the Base64 of "116.400000,39.900000".
	 */
	public void setLocation(double x, double y) {
		latitude = y;
		longitude = x;
	}

	/**
	 * Only flags the request, and the download goes on. The listener then gets a result parsed
	 * with code 1005, or null in raw mode. Returns false in every case, as do the other cancel
	 * methods.
	 */
	public boolean cancelSearch() {
		if (searchRequest != null)
			searchRequest.cancel();
		return false;
	}

	public boolean cancelSearchBus() {
		if (poiRequest != null)
			poiRequest.cancel();
		return false;
	}

	public boolean cancelSearchMapDti() {
		if (mapDtiRequest != null)
			mapDtiRequest.cancel();
		return false;
	}

	public boolean cancelSearchMapPoi() {
		if (mapPoiRequest != null)
			mapPoiRequest.cancel();
		return false;
	}

	/**
	 * Flags the same field as cancelSearch, so it stops whichever of search, searchNearby or
	 * searchRegin ran last.
	 */
	public boolean cancelSearchNearby() {
		if (searchRequest != null)
			searchRequest.cancel();
		return false;
	}

	public boolean cancelSearchPoi() {
		if (poiRequest != null)
			poiRequest.cancel();
		return false;
	}

	public boolean cancelSearchSuggestion() {
		if (suggestionRequest != null)
			suggestionRequest.cancel();
		return false;
	}

	public void search(String keyword) {
		// First page, 30 results, default fields and no extra parameters.
		this.search(keyword, 0, 30, null, null);
	}

	public void search(final String keyword, final int batch, int number, String show, Map<String, String> extraParam) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("mobile", "1");
		params.put("address_aggregation", "1");
		params.put("encode", "UTF-8");
		params.put("sid", "1000");
        params.put("src", source);

		// The zero-based batch becomes a one-based page capped at 20: 0 gives "1", 19 gives "20"
		// and 25 also gives "20". The callback still reports the caller's batch unchanged.
		if (batch > 19) {
			params.put("batch", "20");
		} else {
			params.put("batch", "" + (batch + 1));
		}
		params.put("number", "" + number);
		params.put("keyword", keyword);
		if (cityName != null)
			params.put("cityname", cityName);
		params.put("qii", "" + cityUnlimited);

		if (show != null) {
			params.put("api__show", show);
		} else if (showFields != null) {
			params.put("api__show", showFields);
		}

		// Locale.US keeps a dot as the decimal separator whatever the device locale, and the
		// pattern fixes six decimals.
		if (latitude != 0 || longitude != 0) {
			DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
			String e_mp = format.format(longitude) + "," + format.format(latitude);
			params.put("e_mp", Base64.encodeToString(e_mp.getBytes(), Base64.NO_WRAP));
		}

		// Applied last, so an extra entry overrides any parameter set above, src or batch
		// included.
		if (extraParam != null) {
			params.putAll(extraParam);
		}

		// Replacing the field drops the handle to any earlier request, which keeps running and
		// still reports to the listener.
		searchRequest = new HttpRequest(getServerURL(true), "", params);
		searchRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchResult(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.keyword = keyword;
				result.page = batch;
				mSearchListener.onSearchResult(result);
			}

		});

	}

	public void searchNearby(final String keyword, final double centerY, final double centerX, int radius) {
		// radius is passed as range; a negative value leaves range out of the query.
		this.searchNearby(keyword, centerY, centerX, radius, 0, 30, null);
	}

	public void searchNearby(final String keyword, final double centerY, final double centerX, int range, final int batch, int number,
			Map<String, String> extraParam) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("mobile", "1");
		params.put("address_aggregation", "1");
		params.put("sid", "1002");
        params.put("src", source);

		if (batch > 19) {
			params.put("batch", "20");
		} else {
			params.put("batch", "" + (batch + 1));
		}
		params.put("number", "" + number);
		params.put("keyword", keyword);
		if (cityName != null)
			params.put("cityname", cityName);

		DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
		// Centre X and Y are each formatted and Base64-encoded on their own, unlike e_mp, which
		// joins both values.
		params.put("e_cenX", "" + Base64.encodeToString(format.format(centerX).getBytes(), Base64.NO_WRAP));
		params.put("e_cenY", "" + Base64.encodeToString(format.format(centerY).getBytes(), Base64.NO_WRAP));

		if (latitude != 0 || longitude != 0) {
			String e_mp = format.format(longitude) + "," + format.format(latitude);
			params.put("e_mp", Base64.encodeToString(e_mp.getBytes(), Base64.NO_WRAP));
		}

		if (range >= 0) {
			params.put("range", "" + range);
		}

		if (showFields != null)
			params.put("api__show", showFields);

		if (extraParam != null) {
			params.putAll(extraParam);
		}

		searchRequest = new HttpRequest(getServerURL(true), "", params);
		searchRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchNearby(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.keyword = keyword;
				result.page = batch;
				mSearchListener.onSearchNearby(result);
			}

		});
	}

	public void searchRegin(String keyword, double lowY, double lowX, double topY, double topX) {
		this.searchRegin(keyword, lowY, lowX, topY, topX, 0, 30, null, null);
	}

	public void searchRegin(final String keyword, double lowY, double lowX, double topY, double topX, final int batch, int number, String show,
			Map<String, String> extraParam) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("mobile", "1");
		params.put("encode", "UTF-8");
		params.put("sid", "1000");
        params.put("src", source);
		if (batch > 19) {
			params.put("batch", "20");
		} else {
			params.put("batch", "" + (batch + 1));
		}
		params.put("number", "" + number);
		params.put("keyword", keyword);
		if (cityName != null)
			params.put("cityname", cityName);

		DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
		// Corner order is lowX,lowY;topX,topY. For example, X,Y corners (1,2) and (3,4) give
		// "1.000000,2.000000;3.000000,4.000000" before Base64.
		String e_region = format.format(lowX) + "," + format.format(lowY) + ";" + format.format(topX) + "," + format.format(topY);
		params.put("e_region", Base64.encodeToString(e_region.getBytes(), Base64.NO_WRAP));
		params.put("regionType", "rectangle");

		if (latitude != 0 || longitude != 0) {
			String e_mp = format.format(longitude) + "," + format.format(latitude);
			params.put("e_mp", Base64.encodeToString(e_mp.getBytes(), Base64.NO_WRAP));
		}

		if (show != null) {
			params.put("api__show", show);
		} else if (showFields != null) {
			params.put("api__show", showFields);
		}

		if (extraParam != null) {
			params.putAll(extraParam);
		}

		searchRequest = new HttpRequest(getServerURL(true), "", params);
		searchRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				// Region results go to the same listener methods as search.
				mSearchRawListener.onSearchResult(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.keyword = keyword;
				result.page = batch;
				mSearchListener.onSearchResult(result);
			}

		});
	}

	public void searchSuggestion(final String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "1");
		params.put("sid", "1014");
        params.put("src", source);
		params.put("keyword", keyword);
		if (cityName != null)
			params.put("cityname", cityName);
		params.put("qii", "" + cityUnlimited);

		if (latitude != 0 || longitude != 0) {
			DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
			String e_mp = format.format(longitude) + "," + format.format(latitude);
			params.put("e_mp", Base64.encodeToString(e_mp.getBytes(), Base64.NO_WRAP));
		}

		// Cancelling the previous suggestion first means its late answer is reported as cancelled.
		cancelSearchSuggestion();
		suggestionRequest = new HttpRequest(getServerURL(true), "", params);
		// Page 1 is handed to SearchResult.parse; onParsed sets no page of its own.
		suggestionRequest.executeAsync(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchSuggestion(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.keyword = keyword;
				mSearchListener.onSearchSuggestion(result);
			}

		}, 1);
	}

	public void searchPoi(final String pguid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "1");
		params.put("sid", "1006");
        params.put("src", source);
		params.put("pguid", pguid);

		poiRequest = new HttpRequest(getServerURL(true), "", params);
		poiRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchPoi(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.pid = pguid;
				mSearchListener.onSearchPoi(result);
			}

		});
	}

	public void searchBus(final String lineId, final int city_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "1");
		params.put("sid", "38100");
        params.put("src", source);
		params.put("lineid", lineId);
		params.put("city_id", "" + city_id);

		poiRequest = new HttpRequest(getServerURL(true), "", params);
		poiRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchBus(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.pid = lineId;
				mSearchListener.onSearchBus(result);
			}

		});
	}

	public void searchMapPoi(final int dsv, final int dv, final int src, final int tile, final int id) {
		// The pid joins all five values with underscores, so 1,2,3,4,5 gives "1_2_3_4_5".
		final String pid = String.valueOf(dsv) + "_" + String.valueOf(dv) + "_" + String.valueOf(src) + "_" + String.valueOf(tile)
				+ "_" + String.valueOf(id);

		Map<String, String> params = new HashMap<String, String>();
		params.put("dsv", String.valueOf(dsv));
		params.put("dv", String.valueOf(dv));
		// Here src carries the integer argument, not the source field.
		params.put("src", String.valueOf(src));
		params.put("tile", String.valueOf(tile));
		params.put("id", String.valueOf(id));

		mapPoiRequest = new HttpRequest(getServerURL(false), "/map/poi", params);
		mapPoiRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchMapPoi(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.pid = pid;
				mSearchListener.onSearchMapPoi(result);
			}

		});
	}

	public void searchMapDti(final int style, final int ver, final int dsv) {
		final String pid = String.valueOf(style) + "_" + String.valueOf(ver) + "_" + String.valueOf(dsv);

		Map<String, String> params = new HashMap<String, String>();
		// Only style is sent, as id; ver and dsv appear only in the pid. For example, (2, 7, 3)
		// gives pid "2_7_3" and the query id=2.
		params.put("id", String.valueOf(style));

		mapDtiRequest = new HttpRequest(getServerURL(false), "/map/dti/events", params);
		mapDtiRequest.execute(handler, useListener, new HttpRequest.SearchCallback() {

			@Override
			public void onRaw(String raw_result) {
				mSearchRawListener.onSearchMapDti(raw_result);
			}

			@Override
			public void onParsed(SearchResult result) {
				result.pid = pid;
				mSearchListener.onSearchMapDti(result);
			}

		});
	}
}

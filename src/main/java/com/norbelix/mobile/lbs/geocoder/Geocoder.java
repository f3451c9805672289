/*
 * Performs forward and reverse geocoding by delegating to a QHGeocodeService backend, each in a
 * parsed form (QHAddress lists, RegeocodeResult) and a raw string form whose status is exchanged
 * through an int array. Constructing it runs the shared RequestSigner's default initialization and
 * fixes the locale in the settings passed to parsed requests. Coordinates are range-checked before
 * the backend is called: forward methods throw IllegalArgumentException, reverse methods report
 * code or status 1 instead. Reverse lookups keep a single-entry cache of the last query, reused
 * when a new query is like it within its cacheTolerance; parsed and raw results are cached
 * separately, and a fresh fetch on one path drops the other path's result.
 */
package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A class for handling geocoding and reverse geocoding. Geocoding is the process of transforming a
 * street address or other description of a location into a (latitude, longitude) coordinate.
 * Reverse geocoding is the process of transforming a (latitude, longitude) coordinate into a
 * (partial) address.
 */
public final class Geocoder {
    /**
     * Bounds used by the two-argument getFromLocationName; they lie within the valid ranges, so
     * they pass the checks.
     */
    private static final double NO_LAT = 0.0;
    private static final double NO_LNG = 0.0;

    /**
     * Settings passed to the backend with each request.
     */
    static final class GeocoderSettings {
        /**
         * Set once in the constructor from the caller's locale or the device default.
         */
        Locale locale;
    }

    /**
     * Backend that executes the geocoding requests.
     */
    interface GeocoderBackend {
        /**
         * Parsed methods fill the result object or list they are given; raw methods return the
         * reply string, and callers read status[0] as its code.
         */
        String reverseGeocode(RegeocodeQuery q, GeocoderSettings setting, RegeocodeResult ret);
        String reverseGeocodeRaw(RegeocodeQuery q, int[] status);
        String forwardGeocode(String addressString, GeocoderSettings setting,  int[] status,
            List<QHAddress> ret);
        String forwardGeocodeRaw(String addressString, int[]  status);
    }

    private GeocoderBackend backend;

    private GeocoderSettings settings;

    /**
     * Query and results cached from the last reverse geocoding request.
     */
    private RegeocodeQuery  reverseGeocodeQuery;
    /**
     * reverseGeocodeQuery is shared by the parsed and raw paths; each path updates it together
     * with its own cached result and clears the other path's cached result.
     */
    private RegeocodeResult lastGeocodeResult;
    private String lastRawGeocodeResult;

    public Geocoder(Context context) {
        // Uses the device default locale.
        this(context, Locale.getDefault());
    }

    /**
     * Every construction re-runs RequestSigner initialization with no key, secret or fingerprint,
     * then creates its own backend.
     */
    public Geocoder(Context context, Locale locale) {
        if (locale == null) {
            throw new NullPointerException("locale == null");
        }
        RequestSigner.instance.initFromArgs(context, null, null , null);
        backend = new QHGeocodeService();
        settings = new GeocoderSettings();


        settings.locale = locale;
    }

    public static boolean init(Context context) {
        return RequestSigner.instance.initFromArgs(context, null, null , null);
    }

    public static boolean init(Context context, String appKey, String appSecret) {
        // Unlike the other overloads, this goes through RequestSigner.initialize instead of
        // initFromArgs.
        return RequestSigner.instance.initialize(context, appKey, appSecret);
    }

    public static boolean init(Context context, String appKey, String appSecret, String sha1) {
        return RequestSigner.instance.initFromArgs(context, appKey, appSecret, sha1);
    }

    public static void setDebug(boolean dbg) {
        QHGeocodeService.debug = dbg;
    }

    @Deprecated
    public static void setUrlHost(String host) {
    }
    
    /**
     * Wraps the reverse lookup in a one-element list holding its address detail; maxResults
     * becomes the POI count, not a cap on the list size.
     */
    public final List<QHAddress> getFromLocation(double latitude, double longitude, int maxResults)
            throws IOException {
        RegeocodeResult res = getResultFromLocation(latitude, longitude, maxResults);
        if ( res == null ) return null;
        List<QHAddress> result = new ArrayList<QHAddress>();
        result.add(res.getAddressDetail());
        return result;
    }

    /**
     * @exception IllegalArgumentException if locationName is null
     */
    public final List<QHAddress> getFromLocationName(String locationName, int maxResults)
        throws IOException {
        return getFromLocationName(locationName, maxResults, NO_LAT, NO_LNG, NO_LAT, NO_LNG);
    }

    /**
     * Latitudes must lie in [-90, 90] and longitudes in [-180, 180], so a lowerLeftLatitude of 91
     * throws; the backend fills the list in place and the status array is not read here.
     */
    public final List<QHAddress> getFromLocationName(String locationName, int maxResults,
        double lowerLeftLatitude, double lowerLeftLongitude,
        double upperRightLatitude, double upperRightLongitude)
            throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        if (lowerLeftLatitude < -90.0 || lowerLeftLatitude > 90.0) {
            throw new IllegalArgumentException("lowerLeftLatitude == "
                                               + lowerLeftLatitude);
        }
        if (lowerLeftLongitude < -180.0 || lowerLeftLongitude > 180.0) {
            throw new IllegalArgumentException("lowerLeftLongitude == "
                                               + lowerLeftLongitude);
        }
        if (upperRightLatitude < -90.0 || upperRightLatitude > 90.0) {
            throw new IllegalArgumentException("upperRightLatitude == "
                                               + upperRightLatitude);
        }
        if (upperRightLongitude < -180.0 || upperRightLongitude > 180.0) {
            throw new IllegalArgumentException("upperRightLongitude == "
                                               + upperRightLongitude);
        }

        ArrayList<QHAddress> result = new ArrayList<QHAddress>();
            int[] errorType = new int[1];
            backend.forwardGeocode(locationName, settings, errorType, result);
        return result;
    }

    public final RegeocodeResult getResultFromLocation(double latitude, double longitude) {
        // Default query: type 1, three POIs, no coordinate type, no global search, empty language
        // string.
        return getResultFromLocation(latitude, longitude, 1, 3, null, false, 0, "");
    }

    public final RegeocodeResult getResultFromLocation(double latitude, double longitude, int numberOfAddresses) {
        return getResultFromLocation(latitude, longitude, 1, numberOfAddresses, null, false, 0, "");
    }

    public final RegeocodeResult getResultFromLocation(double latitude, double longitude, String languageString) {
        return getResultFromLocation(latitude, longitude, 1, 3, null, false, 0, languageString);
    }

    public final RegeocodeResult getResultFromLocation(double latitude, double longitude, String coordinateType,
            boolean ret, String languageString) {
        return getResultFromLocation(latitude, longitude, 1, 3, coordinateType, ret, 0,
            languageString);
    }

    public final RegeocodeResult getResultFromLocation(double latitude, double longitude, int vertexPoints, int numberOfAddresses,
                    double cornerRadius) {
        return getResultFromLocation(latitude, longitude, 1, numberOfAddresses, null, false, cornerRadius, "");
    }

    /**
     * Parameter cornerRadius not used
     */
    public final RegeocodeResult getResultFromLocation(double latitude, double longitude, int vertexPoints,
            int numberOfAddresses, String coordinateType, boolean ret, double cornerRadius, String languageString) {

        // vertexPoints becomes query.type and numberOfAddresses becomes query.poiNum;
        // cacheTolerance keeps RegeocodeQuery's default.
        RegeocodeQuery query = new RegeocodeQuery();
        query.latitude = latitude;
        query.longitude = longitude;
        query.coordTypeValue = coordinateType;
        query.globalSearch = ret;
        query.poiNum = numberOfAddresses;
        query.type = vertexPoints;
        query.languageValue = languageString;

        RegeocodeResult result = getResultFromLocation(query);

        return result;
        }

    public final RegeocodeResult getResultFromLocation(RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult();
        try {
            // Out-of-range coordinates, such as latitude 95, return code 1 without calling the
            // backend or touching the cache.
            if (query.latitude < -90.0 || query.latitude > 90.0) {
                result.code = 1 ;
                return result ;
            }
            if (query.longitude < -180.0 || query.longitude > 180.0) {
                result.code = 1 ;
                return result ;
            }

            // A negative tolerance disables the cache; otherwise, when a parsed result is cached,
            // a query that like() accepts against the previous one within this query's tolerance
            // is answered from the cache, and the raw cache is not consulted here.
            if ( query.cacheTolerance >= 0 &&  lastGeocodeResult != null && reverseGeocodeQuery != null &&
                query.like(reverseGeocodeQuery, query.cacheTolerance)) {
                // Cached value is good enough, skip service.
                return lastGeocodeResult.clone();
            }

            // The result is cached even when its code reports failure, and the raw entry is
            // dropped so that the shared reverseGeocodeQuery only matches the result just stored.
            backend.reverseGeocode(query, settings, result);
            // Update cached query and result.
            lastGeocodeResult = result.clone();
            lastRawGeocodeResult = null;
            reverseGeocodeQuery = query;
            return result;
        } catch ( Throwable e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * status needs at least one element; status[0] is set to 1 for a range error or a null reply.
     */
    public final String getResultFromLocationWithRaw(RegeocodeQuery query, int[]status)   {
        try {
            if ( query.latitude < -90.0 || query.latitude > 90.0) {
                status[0] = 1 ;
                return null ;
            }
            if (query.longitude < -180.0 || query.longitude > 180.0) {
                status[0] = 1 ;
                return null ;
            }
            if (query.cacheTolerance >= 0 &&  lastRawGeocodeResult != null && reverseGeocodeQuery != null &&
                query.like(reverseGeocodeQuery, query.cacheTolerance)) {
                // Cached value is good enough, skip service.
                return lastRawGeocodeResult;
            }

            // Only non-null replies are cached, so a failed request keeps the previous cache
            // entry.
            String result = backend.reverseGeocodeRaw(query, status);
            if ( result != null ){
                // Update query and cached raw result whenever the query succeeds.
                lastRawGeocodeResult = result;
                lastGeocodeResult = null;
                reverseGeocodeQuery = query;
                return result;
            } else {
                status[0] = 1 ;
                return null;
            }

        } catch ( Throwable th) {
            // Returns null without setting status[0] here.
            th.printStackTrace();
            return null;
        }
    }

    public final String getFromLocationNameWithRaw(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
        double upperRightLatitude, double upperRightLongitude, int[] status) throws IOException {
        if (locationName == null) {
            throw new IllegalArgumentException("locationName == null");
        }
        if ( lowerLeftLatitude < -90.0 || lowerLeftLatitude > 90.0 ) {
            throw new IllegalArgumentException("lowerLeftLatitude == "
                + lowerLeftLatitude);
        }
        if (lowerLeftLongitude < -180.0 || lowerLeftLongitude > 180.0) {
            throw new IllegalArgumentException("lowerLeftLongitude == "
                + lowerLeftLongitude);
        }
        if (upperRightLatitude < -90.0 || upperRightLatitude > 90.0) {
            throw new IllegalArgumentException("upperRightLatitude == "
                + upperRightLatitude);
        }
        if (upperRightLongitude < -180.0 || upperRightLongitude > 180.0) {
            throw new IllegalArgumentException("upperRightLongitude == "
                + upperRightLongitude);
        }

            // Only the name and status array reach the backend; a null reply becomes an
            // IOException with a null message, which GeocodeSearch reports to the raw listener as
            // code 1.
            String result = backend.forwardGeocodeRaw(locationName, status);
            if (result != null) {
                return result;
            }

        throw new IOException(result);
    }

}

/*
 * Fetches live road-video entries near a map point and delivers them to a listener.
 * requestLiveVideoList builds a GET URL with the point Base64-encoded as "lon,lat", cancels any
 * earlier task, and starts an AsyncTask. The task reads the body in the background; on the UI
 * thread, onHttpResult parses the JSON "results" array into LiveVideoInfo objects and passes the
 * list on. LiveVideoInfo is Parcelable, so the entries can travel in Android intents and bundles.
 * setTestService switches which base URL the next request uses.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoListRequest {
    /**
     * A longitude/latitude box; every bound starts at 0.0.
     */
    final class ViewportBounds {
        public double minLon = 0.0;
        public double minLat = 0.0;
        public double maxLon = 0.0;
        public double maxLat = 0.0;
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing VideoListRequest.
     */
    public class RoadDirectionInfo {
        public double left;
        public double top;
        public String roadName;
        public String direction;
        public double angleX;
        public double angleY;
        public double angleZ;
        
    }
    
    public static class LiveVideoInfo implements Parcelable {

        public String qid;
        public int dtype;
        public double lat;
        public double lon;
        public String video_url;
        public String image_url;
        public int video_width;
        public int video_height;
        public long start_time;
        public long end_time;
        public float speed;
        public float angle;
        public String road_name;
        public int rc;
        public String adname;
        public String dirdesc;
        public String sn;
        public int score;
        public LiveVideoInfo() {
        }

        /**
         * 0 declares that the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public String toString() {
            return "LiveVideoInfo{" +
                    "qid='" + qid + '\'' +
                    ", dtype=" + dtype +
                    ", lat=" + lat +
                    ", lon=" + lon +
                    ", video_url='" + video_url + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", video_width=" + video_width +
                    ", video_height=" + video_height +
                    ", start_time=" + start_time +
                    ", end_time=" + end_time +
                    ", speed=" + speed +
                    ", angle=" + angle +
                    ", road_name='" + road_name + '\'' +
                    ", rc=" + rc +
                    "', adname=" + adname +
                    "', dirdesc=" + dirdesc +
                    "', sn=" + sn +
                    "', score=" + score +
                    '}';
        }

        /**
         * The write order must match the read order in the Parcel constructor field by field; a
         * new field has to go in the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.qid);
            dest.writeInt(this.dtype);
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lon);
            dest.writeString(this.video_url);
            dest.writeString(this.image_url);
            dest.writeInt(this.video_width);
            dest.writeInt(this.video_height);
            dest.writeLong(this.start_time);
            dest.writeLong(this.end_time);
            dest.writeFloat(this.speed);
            dest.writeFloat(this.angle);
            dest.writeString(this.road_name);
            dest.writeInt(this.rc);
            dest.writeString(this.adname);
            dest.writeString(this.dirdesc);
            dest.writeString(this.sn);
            dest.writeInt(this.score);
        }

        protected LiveVideoInfo(Parcel in) {
            this.qid = in.readString();
            this.dtype = in.readInt();
            this.lat = in.readDouble();
            this.lon = in.readDouble();
            this.video_url = in.readString();
            this.image_url = in.readString();
            this.video_width = in.readInt();
            this.video_height = in.readInt();
            this.start_time = in.readLong();
            this.end_time = in.readLong();
            this.speed = in.readFloat();
            this.angle = in.readFloat();
            this.road_name = in.readString();
            this.rc = in.readInt();
            this.adname = in.readString();
            this.dirdesc = in.readString();
            this.sn = in.readString();
            this.score = in.readInt();
        }

        /**
         * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances.
         */
        public static final Parcelable.Creator<LiveVideoInfo> CREATOR = new Parcelable.Creator<LiveVideoInfo>() {
            @Override
            public LiveVideoInfo createFromParcel(Parcel source) {
                return new LiveVideoInfo(source);
            }

            @Override
            public LiveVideoInfo[] newArray(int size) {
                return new LiveVideoInfo[size];
            }
        };
    }

    final class VideoListTask extends AsyncTask<String, String, String> {
        
        private VideoListRequest owner;
        
        private VideoListTask() {
            super();
            // The task keeps the request that created it, so its result goes back to that
            // request's listener.
            owner = VideoListRequest.this;
        }

        /**
         * Any failure yields "", so onPostExecute still runs and the listener gets an empty list.
         */
        protected final String doInBackground(String... url) {
            String s = "";
            try {
                s = readBody(url[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }
        
        /**
         * A cancelled AsyncTask does not call onPostExecute, so a request that was replaced never
         * reaches the listener.
         */
        protected final void onCancelled() {
            super.onCancelled();
        }
        
        /**
         * AsyncTask runs this on the UI thread, so the listener is called there.
         */
        protected final void onPostExecute(String body) {
            owner.onHttpResult(body);
        }

        private static String readBody(String url) {
             int[] status = new int[1];
             // readEntireBinary reports its status in status[0]. The body is used only when
             // that is 200, and it is decoded with the platform default charset.
             byte[] body = QHAppFactory.readEntireBinary(status, url, true);
             try {
                if (status[0] == 200) {
                   return new String(body);
                }
                return "";
             }catch (Throwable e) {
                throw e;
             }
          }
    }
    
    public interface VideoListListener {
        void onVideoListResult(List<LiveVideoInfo> list);
    }

    private long lastRequestTime = 0L;
    private boolean testService;
    private String videoUrl;
    private String mergeUrl;
    private VideoListTask task = null;
    private VideoListListener listener = null;
    private ViewportBounds cache = new ViewportBounds();
    /**
     * The fields from lastRequestTime to lastLevel are read only by the cache helpers below.
     */
    private int lastLevel = 0;
    
    public VideoListRequest() {
        new ArrayList<LiveVideoInfo>();
        new ViewportBounds();
        new ViewportBounds();
        this.testService = false;
        // By default the video host is used and test mode is off.
        this.videoUrl = "http://video-host.example/offline/map/jam_video?";
        this.mergeUrl = "https://merge-host.example/site/app/videomerge/merge?";
    }

    private boolean getFromCache(ViewportBounds bounds, int level, ArrayList<LiveVideoInfo> liveVideo) {
        boolean timeOut = isTimeOut();
        if (!timeOut && isLevelChanged(bounds, level)) {
        }
        return false;
    }

    /**
     * parseResult never returns null, so the listener always gets a list, possibly empty.
     */
    private void onHttpResult(String body) {
        ArrayList<LiveVideoInfo> results = parseResult(body);
        if (this.listener != null) {
            this.listener.onVideoListResult(results);
        }
    }
    
    private LatLng parseCoord(String str) {
        String[] coord;
        LatLng nullLatlng;
        try {
            coord = str.substring(1, str.length() - 2).split(",");
            // Fewer than two comma-separated parts, or any parse error, gives null.
            if (coord.length < 2) {
                nullLatlng = null;
                return nullLatlng;
            }
            // input is "lon,lat", LatLng takes latitude first
            nullLatlng = new LatLng(Double.parseDouble(coord[1]), Double.parseDouble(coord[0]));
            return nullLatlng;
        } catch (Exception e) {
            e.printStackTrace();
            nullLatlng = null;
            return nullLatlng;
        }
    }
    
    /**
     * A null body gives an empty list. A malformed entry raises an exception that leaves the loop,
     * so the list keeps the entries parsed before it. Missing keys fall back to the opt* defaults:
     * "" for strings, 0 for integers, and NaN for lat, lng, speed and azimuth. Several JSON keys
     * differ from the field names, for example "oid" goes to qid, "t_url" to image_url and
     * "azimuth" to angle.
     */
    private ArrayList<LiveVideoInfo> parseResult(String body) {
        ArrayList<LiveVideoInfo> resultArray = new ArrayList<>();
        
        if (body != null) {
            try {
                JSONArray object = new JSONObject(body).getJSONArray("results");
                int i = 0;
                while (i < object.length()) {
                    JSONObject jsonVideo = object.getJSONObject(i);
                    LiveVideoInfo videoInfo = new LiveVideoInfo();
                    videoInfo.qid = jsonVideo.optString("oid");
                    videoInfo.dtype = jsonVideo.optInt("dtype");
                    videoInfo.lat = jsonVideo.optDouble("lat");
                    videoInfo.lon = jsonVideo.optDouble("lng");
                    videoInfo.video_url = jsonVideo.optString("v_url");
                    videoInfo.image_url = jsonVideo.optString("t_url");
                    videoInfo.video_height = jsonVideo.optInt("h");
                    videoInfo.video_width = jsonVideo.optInt("w");
                    videoInfo.start_time = jsonVideo.optLong("st");
                    videoInfo.end_time = jsonVideo.optLong("et");
                    videoInfo.speed = (float) jsonVideo.optDouble("speed");
                    videoInfo.angle = (float) jsonVideo.optDouble("azimuth");
                    videoInfo.road_name = jsonVideo.optString("road");
                    videoInfo.rc = jsonVideo.optInt("rc");
                    videoInfo.adname = jsonVideo.optString("adname");
                    videoInfo.dirdesc = jsonVideo.optString("dir");
                    videoInfo.sn = jsonVideo.optString("sn");
                    videoInfo.score = jsonVideo.optInt("score");
                    resultArray.add(videoInfo);
                    i++;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultArray;
    }
    
    @TargetApi(11)
    private void requestFromServer(LatLng center, int level, int rangeType, int roadNum, int dtype) {
        try {
            if (this.task != null) {
                // cancel(true) may interrupt the earlier download, and its result is then dropped.
                this.task.cancel(true);
            }
            // Locale.US ensures a '.' decimal point. Flag 2 is Base64.NO_WRAP, so the value has no
            // line breaks. Example: latitude 39.9 and longitude 116.4 encode the text
            // "116.400000,39.900000".
            String posenc = Base64.encodeToString(String.format(Locale.US, "%.6f,%.6f", center.longitude, center.latitude).getBytes(), 2);
            String prefix = this.videoUrl;
            if (this.testService) {
                prefix = this.mergeUrl;
            }
            // Example query: epos=<encoded>&level=15&range=1&count=5&dtype=0; the count parameter
            // comes from roadNum.
            String url = prefix + "epos=" + posenc + "&level=" + level + "&range=" + rangeType + "&count=" + roadNum + "&dtype=" + dtype;
            this.task = new VideoListTask();
            // executeOnExecutor exists only from API 11. The thread pool lets this task run
            // alongside other AsyncTasks instead of waiting in the default serial queue.
            if (Build.VERSION.SDK_INT < 11) {
                this.task.execute(new String[]{url});
                return;
            }

            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void requestLiveVideoList(LatLng center, int level, int rangeType, int count, int dtype) {
        requestFromServer(center,level,  rangeType, count,dtype);
    }
    
    private boolean isLevelChanged(ViewportBounds bounds, int level) {
        return level != 0;
    }
    
    private boolean isTimeOut() {
        return System.currentTimeMillis() > 300000;
    }
    
    /**
     * With a null listener, parsed results are dropped.
     */
    public void setListener(VideoListListener videoListListener) {
        this.listener = videoListListener;
    }
    
    public void setTestService(boolean isTest) {
        this.testService = isTest;
    }
    
    public void disableCarDVRVideo() {
        
    }
    
    public void enableCarDVRVideo() {
        
    }
}

// Stand-in for the LBS POI search server and the geocoding server: a local HTTP server that refuses
// a request unless its apikey is a known app's and its sn signs the other parameters with that app's
// secret, then answers keyword, rectangle, nearby, suggestion, POI and bus line searches (/route),
// map POIs and traffic events (/offline/map/...), reverse (/rgeo) and forward (/geo) geocoding from
// its own data file, lbs-data.json beside it, in the field names the client's api__show list and
// parsers read.
package console.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchServer {
    /** A reverse geocode names the nearest POI within this many metres, and nothing farther. */
    private static final double NEAR_METERS = 2000;

    private final HttpServer server;
    private final JSONObject data;

    public SearchServer() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/console/server/lbs-data.json")),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String authority() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            answer = refusal(path, exchange.getRequestURI().getRawQuery(), q);
            if (answer != null) {
                status = 403;
            } else if ((answer = answer(path, q)) == null) {
                status = 404;
                answer = new JSONObject().put("status", 0).put("info", "no such service");
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Null when apikey is known and sn = md5(path?params#apikey#active_time#secret) over the other parameters as sent. */
    private JSONObject refusal(String path, String rawQuery, Map<String, String> q) throws Exception {
        String secret = data.getJSONObject("apps").optString(q.getOrDefault("apikey", ""), null);
        if (secret == null) {
            return new JSONObject().put("status", 0).put("code", 10001).put("info", "unknown apikey");
        }
        StringBuilder params = new StringBuilder();
        for (String pair : rawQuery.split("&")) {
            if (!pair.startsWith("apikey=") && !pair.startsWith("active_time=") && !pair.startsWith("sn=")) {
                params.append(params.length() == 0 ? "" : "&").append(pair);
            }
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((path + "?" + params + "#" + q.get("apikey") + "#"
                + q.get("active_time") + "#" + secret).getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, md5)).equals(q.get("sn"))) {
            return new JSONObject().put("status", 0).put("code", 10002).put("info", "bad signature");
        }
        return null;
    }

    private JSONObject answer(String path, Map<String, String> q) throws Exception {
        String keyword = q.getOrDefault("keyword", "");
        String city = "false".equals(q.get("qii")) ? q.get("cityname") : null;
        List<String> show = q.containsKey("api__show") ? Arrays.asList(q.get("api__show").split(",")) : null;
        double[] from = q.containsKey("e_mp") ? point(text(q.get("e_mp"))) : null;
        List<JSONObject> found = new ArrayList<>();
        JSONObject ok = new JSONObject().put("status", 1);
        switch (path + (path.equals("/route") ? " " + q.get("sid") : "")) {
            case "/route 1000": {
                double[] area = q.containsKey("e_region") ? point(text(q.get("e_region")).replace(';', ',')) : null;
                for (JSONObject p : list("pois")) {
                    if (matches(p, keyword) && inCity(p, city) && (area == null || inside(p, area))) {
                        found.add(p);
                    }
                }
                JSONArray lines = new JSONArray();
                for (JSONObject line : list("buslines")) {
                    if (!keyword.isEmpty() && line.getString("name").contains(keyword) && inCity(line, city)) {
                        lines.put(line);
                    }
                }
                return shown(page(ok.put("busline", lines), found, q, from, show), "", show);
            }
            case "/route 1002": {
                from = new double[] {Double.parseDouble(text(q.get("e_cenX"))), Double.parseDouble(text(q.get("e_cenY")))};
                for (JSONObject p : list("pois")) {
                    if (matches(p, keyword) && distance(p, from) <= Double.parseDouble(q.getOrDefault("range", "3000"))) {
                        found.add(p);
                    }
                }
                return shown(page(ok, found, q, from, show), "", show);
            }
            case "/route 1014":
                for (JSONObject p : list("pois")) {
                    if (!keyword.isEmpty() && p.getString("name").contains(keyword) && inCity(p, city)) {
                        found.add(p);
                    }
                }
                return page(ok, found, Map.of("number", "10"), from, null);
            case "/route 1006":
                return page(ok, find("pois", "pguid", q.get("pguid")), q, null, null);
            case "/route 38100": {
                List<JSONObject> lines = find("buslines", "id", q.get("lineid"));
                lines.removeIf(line -> !String.valueOf(line.optInt("cityid")).equals(q.get("city_id")));
                return ok.put("busline", new JSONArray(lines));
            }
            case "/offline/map/poi":
                for (JSONObject p : find("pois", "tile", q.get("tile"))) {
                    if (String.valueOf(p.getInt("entity")).equals(q.get("id"))) {
                        found.add(p);
                    }
                }
                return page(ok, found, q, null, null);
            case "/offline/map/dti/events":
                return ok.put("events", new JSONArray(find("events", "id", q.get("id"))));
            case "/geo": {
                JSONArray geocodes = new JSONArray();
                Set<String> seen = new HashSet<>();
                String address = q.getOrDefault("address", "");
                for (JSONObject p : list("pois")) {
                    String number = p.getString("number");
                    if (!address.isEmpty() && (fullAddress(p).contains(address) || address.contains(p.getString("name"))
                            || (!number.isEmpty() && address.contains(p.getString("street") + number)))
                            && seen.add(fullAddress(p))) {
                        geocodes.put(new JSONObject().put("formatted_address", fullAddress(p))
                                .put("location", p.getDouble("x") + "," + p.getDouble("y"))
                                .put("level", new JSONObject().put("code", number.isEmpty() ? 9 : 10)
                                        .put("text", number.isEmpty() ? "道路" : "门牌号"))
                                .put("addressComponent", component(p)));
                    }
                }
                return ok.put("count", geocodes.length()).put("geocodes", geocodes);
            }
            case "/rgeo": {
                double[] at = {Double.parseDouble(text(q.get("e_lng"))), Double.parseDouble(text(q.get("e_lat")))};
                for (JSONObject p : list("pois")) {
                    if (distance(p, at) <= NEAR_METERS) {
                        found.add(p);
                    }
                }
                found.sort(Comparator.comparingDouble(p -> distance(p, at)));
                JSONObject regeocode = new JSONObject();
                if (!found.isEmpty()) {
                    JSONObject nearest = found.get(0);
                    regeocode.put("formatted_address", fullAddress(nearest))
                            .put("formatted_location", nearest.getString("name") + "附近")
                            .put("addressComponent", component(nearest)).put("pois", page(new JSONObject(), found,
                                    Map.of("number", q.getOrDefault("poi_num", "3")), at, null).get("poi"));
                }
                return ok.put("regeocode", regeocode);
            }
            default:
                return null;
        }
    }

    /** One page (batch counts from 1) of the found POIs, the nearest first when there is a point to measure from. */
    private static JSONObject page(JSONObject answer, List<JSONObject> found, Map<String, String> q, double[] from,
            List<String> show) throws JSONException {
        if (from != null) {
            found.sort(Comparator.comparingDouble(p -> distance(p, from)));
        }
        int number = Integer.parseInt(q.getOrDefault("number", "10"));
        int start = (Integer.parseInt(q.getOrDefault("batch", "1")) - 1) * number;
        JSONArray poi = new JSONArray();
        for (int i = start; i < Math.min(found.size(), start + number); i++) {
            JSONObject p = new JSONObject(found.get(i).toString())
                    .put("address", found.get(i).getString("street") + found.get(i).getString("number"));
            if (from != null) {
                p.put("distance", Math.round(distance(p, from)));
            }
            poi.put(shown(p, "poi.", show));
        }
        return answer.put("totalcount", found.size()).put("pagesize", number).put("poi", poi);
    }

    /** The fields that the api__show list names (after prefix, or before a dot); all of them without a list. */
    private static JSONObject shown(JSONObject object, String prefix, List<String> show) throws JSONException {
        if (show == null) {
            return object;
        }
        JSONObject kept = new JSONObject();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (show.contains(prefix + key) || show.stream().anyMatch(field -> field.startsWith(prefix + key + "."))) {
                kept.put(key, object.get(key));
            }
        }
        return kept;
    }

    private static boolean matches(JSONObject p, String keyword) throws JSONException {
        return p.getString("name").contains(keyword) || p.getString("type").contains(keyword);
    }

    private static boolean inCity(JSONObject o, String city) throws JSONException {
        return city == null || o.getString("city").contains(city) || city.contains(o.getString("city"));
    }

    /** Whether p lies in the rectangle {x1, y1, x2, y2}. */
    private static boolean inside(JSONObject p, double[] area) throws JSONException {
        double x = p.getDouble("x");
        double y = p.getDouble("y");
        return x >= Math.min(area[0], area[2]) && x <= Math.max(area[0], area[2])
                && y >= Math.min(area[1], area[3]) && y <= Math.max(area[1], area[3]);
    }

    /** Great-circle metres from p to the point {lon, lat}. */
    private static double distance(JSONObject p, double[] to) {
        double lat1 = Math.toRadians(p.optDouble("y"));
        double lat2 = Math.toRadians(to[1]);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(to[0] - p.optDouble("x")) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static String fullAddress(JSONObject p) throws JSONException {
        String city = p.getString("city").equals(p.getString("province")) ? "" : p.getString("city");
        return p.getString("province") + city + p.getString("district") + p.getString("street") + p.getString("number");
    }

    private static JSONObject component(JSONObject p) throws JSONException {
        return new JSONObject().put("nation", "中国").put("nationcode", "CN").put("province", p.getString("province"))
                .put("city", p.getString("city")).put("city_name", p.getString("city"))
                .put("district", p.getString("district")).put("adcode", p.getString("adcode"))
                .put("streetNumber", new JSONObject().put("street", p.getString("street")).put("number", p.getString("number")));
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private List<JSONObject> find(String name, String field, String value) throws JSONException {
        List<JSONObject> found = list(name);
        found.removeIf(o -> !o.optString(field).equals(value));
        return found;
    }

    /** A Base64 parameter's text; the geocoder sends Base64 unescaped, so a '+' arrives as a space. */
    private static String text(String base64) {
        return new String(Base64.getDecoder().decode(base64.replace(' ', '+')), StandardCharsets.UTF_8);
    }

    private static double[] point(String numbers) {
        return Arrays.stream(numbers.split(",")).mapToDouble(Double::parseDouble).toArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}

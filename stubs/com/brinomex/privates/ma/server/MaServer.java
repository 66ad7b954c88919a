// Stand-in for the MA back end (address service and MA server), which can't be had here: a small
// HTTP server on loopback that the examples and the tests start. It reads requests as
// MaHttpUtil.Authentication writes them (the request key from the Authorization header, SM4 then
// gunzip, x-el-sign checked), answers as parseResponse reads ({"code":0,"data":base64 of SM4}),
// and keeps what it was sent (euids, user properties, tags, contacts, device data, events), so
// that its answers are computed from the requests.
package com.brinomex.privates.ma.server;

import com.brinomex.privates.common.utils.SM4Util;
import com.brinomex.privates.common.utils.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaServer {
    public static final long PROJECT_ID = 12;
    private final HttpServer http;
    private final Set<String> appKeys;
    private final String base;
    /** "path body" of every MA request that passed the sign check, in order. */
    public final List<String> received = new ArrayList<>();
    public final Map<String, String> euidPwds = new HashMap<>();
    public final Map<String, String> euidsByUserId = new HashMap<>();
    public final Map<String, JSONObject> userProperties = new HashMap<>();
    public final Map<String, Long> userVersions = new HashMap<>();
    public final Map<String, JSONArray> tags = new HashMap<>();
    public final Map<String, Long> tagVersions = new HashMap<>();
    public final Map<String, JSONObject> contacts = new HashMap<>();
    public final Map<String, JSONObject> devices = new HashMap<>();
    public final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Integer> codes = new HashMap<>();
    /** Whether the config turns MA on; answering code 40001 (MA off) turns it off. */
    public volatile boolean enabled = true;
    /** Seconds before the SDK asks for the config and the events again. */
    public volatile long updatePeriod = 0;

    private MaServer(String... appKeys) throws IOException {
        this.appKeys = new HashSet<>(Arrays.asList(appKeys));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server that knows the given app keys. */
    public static MaServer start(String... appKeys) throws IOException {
        return new MaServer(appKeys);
    }

    public void stop() {
        http.stop(0);
    }

    /** The address service's URL: the base URL that the push core stand-in's mt.base_url names. */
    public String addressUrl() {
        return base + "/address";
    }

    /** Each request to the endpoint whose path ends with this name answers this code (null: as usual). */
    public synchronized void answer(String endpoint, Integer code) {
        codes.put(endpoint, code);
    }

    /** The operator tags a user; the next getEvent answers the tags with a new version. */
    public synchronized void setTags(String euid, String... userTags) {
        tags.put(euid, new JSONArray(Arrays.asList(userTags)));
        tagVersions.merge(euid, 1L, Long::sum);
    }

    public synchronized int count(String endpoint) {
        int n = 0;
        for (String request : received) {
            if (request.startsWith(endpoint + " ")) {
                n++;
            }
        }
        return n;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/address")) {
                String appKey = new JSONObject(new String(raw, StandardCharsets.UTF_8)).optString("appkey");
                send(exchange, 200, appKeys.contains(appKey)
                        ? new JSONObject().put("ma_addr", new JSONArray().put(base + "/ma/"))
                        : new JSONObject().put("code", 2001));
                return;
            }
            String[] basic = new String(Base64.getDecoder().decode(
                    header(exchange, "Authorization").substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
            String appKey = basic[0];
            String appKeyMd5 = StringUtil.get32MD5String(appKey);
            String aesKey = new String(SM4Util.decryptBytes(Base64.getDecoder().decode(basic[1]), appKeyMd5,
                    appKeyMd5.substring(0, 16)), StandardCharsets.UTF_8);
            String token = header(exchange, "x-el-token");
            String euid = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split(":")[0];
            String euidPwd = "0".equals(euid) ? "0" : euidPwds.getOrDefault(euid, "");
            String timestamp = header(exchange, "x-el-timestamp");
            String signKey = StringUtil.toMD5(appKey + timestamp + euidPwd).toLowerCase();
            String sign = StringUtil.HMAC(signKey, header(exchange, "Authorization") + token + timestamp
                    + header(exchange, "x-el-version") + StringUtil.getBytesMD5(raw).toLowerCase());
            if (!appKeys.contains(appKey) || !sign.equals(header(exchange, "x-el-sign"))) {
                send(exchange, 401, new JSONObject().put("code", 401).put("message", "bad sign"));
                return;
            }
            byte[] zipped = SM4Util.decryptBytes(raw, aesKey, aesKey.substring(0, 16));
            JSONObject body = new JSONObject(new String(
                    new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8));
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            received.add(endpoint + " " + body);
            Integer code = codes.get(endpoint);
            if (code != null) {
                enabled &= code != 40001;
                send(exchange, 200, new JSONObject().put("code", code));
                return;
            }
            JSONObject data = answer(endpoint, appKey, body);
            JSONObject answer = new JSONObject().put("code", 0);
            if (data != null) {
                byte[] encrypted = SM4Util.encryptBytes(data.toString().getBytes(StandardCharsets.UTF_8), aesKey,
                        aesKey.substring(0, 16));
                answer.put("data", Base64.getEncoder().encodeToString(encrypted));
            }
            send(exchange, 200, answer);
        } catch (Exception e) {
            send(exchange, 500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
    }

    private JSONObject answer(String endpoint, String appKey, JSONObject body) throws Exception {
        String euid = body.optString("euid");
        switch (endpoint) {
            case "global-config":
                return new JSONObject().put("enable", enabled).put("projectId", PROJECT_ID)
                        .put("reportEndpointUrl", new JSONArray().put(base + "/ma/")).put("updatePeriod", updatePeriod)
                        .put("dataSourceId", "ds-" + appKey);
            case "get-euid":
                return user(body.optString("userId"), null);
            case "set-user-identity":
                JSONObject identity = body.getJSONObject("identity");
                return user(identity.optString("user_id"), euid).put("resultMap", identity);
            case "set-user-property":
                return properties(euid, body.getString("type"), body.getJSONObject("properties"));
            case "set-user-contact":
                contacts.put(euid, body.getJSONObject("contacts"));
                return null;
            case "set-device-property":
                devices.put(euid, body);
                return null;
            case "getEvent":
                return new JSONObject().put("userVersion", userVersions.getOrDefault(euid, 0L))
                        .put("userProperties", userProperties.getOrDefault(euid, new JSONObject()))
                        .put("unEventVersion", tagVersions.getOrDefault(euid, 0L))
                        .put("tags", tags.getOrDefault(euid, new JSONArray()));
            case "event":
                JSONArray batch = body.getJSONArray("data");
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
                return null;
            default:
                throw new IOException("unknown endpoint " + endpoint);
        }
    }

    /** The euid of a user id, or, for a new user id, the current euid or else a new one. */
    private JSONObject user(String userId, String currentEuid) throws JSONException {
        String euid = userId.isEmpty() ? null : euidsByUserId.get(userId);
        boolean isNew = false;
        if (euid == null) {
            euid = currentEuid;
            if (euid == null) {
                euid = "eu" + (euidPwds.size() + 1);
                euidPwds.put(euid, UUID.randomUUID().toString());
                isNew = true;
            }
            if (!userId.isEmpty()) {
                euidsByUserId.put(userId, euid);
            }
        }
        return new JSONObject().put("euid", euid).put("euidPwd", euidPwds.get(euid)).put("isnew", isNew);
    }

    private JSONObject properties(String euid, String type, JSONObject changes) throws JSONException {
        JSONObject properties = userProperties.computeIfAbsent(euid, k -> new JSONObject());
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = changes.get(key);
            switch (type) {
                case "set":
                    properties.put(key, value);
                    break;
                case "delete":
                    properties.remove(key);
                    break;
                case "increase":
                    Object old = properties.opt(key);
                    Number by = (Number) value;
                    boolean whole = (old == null || old instanceof Integer || old instanceof Long)
                            && (by instanceof Integer || by instanceof Long);
                    properties.put(key, whole ? (old == null ? 0 : ((Number) old).longValue()) + by.longValue()
                            : properties.optDouble(key, 0) + by.doubleValue());
                    break;
                default: // "add" and "remove" change an array property
                    List<Object> items = new ArrayList<>();
                    JSONArray current = properties.optJSONArray(key);
                    for (int i = 0; current != null && i < current.length(); i++) {
                        items.add(current.get(i));
                    }
                    JSONArray given = (JSONArray) value;
                    for (int i = 0; i < given.length(); i++) {
                        items.remove(given.get(i));
                        if (type.equals("add")) {
                            items.add(given.get(i));
                        }
                    }
                    properties.put(key, new JSONArray(items));
            }
        }
        long version = userVersions.merge(euid, 1L, Long::sum);
        return new JSONObject().put("userVersion", version).put("userProperties", properties);
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

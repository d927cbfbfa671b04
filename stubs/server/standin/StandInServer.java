/*
 * Stand-in for the app's outside servers, all on one port of 127.0.0.1: the game API host
 * (BuildConfig.HOST), the pay gateway (PAY_HOST), the login websocket (WEBSOCKET_HOST
 * l/hm/websocket/{qr}), the payment websocket (PAY_WEBSOCKET_HOST p/websocket/{qr}), the analytics
 * beacon (UPLOAD_INFO_URL .../q.png), the log upload (UPLOAD_FILE_URL .../file.do) and the image
 * CDN, and the cloud-game SDK's analytics (Countly) server under countly/. Replies are computed from the data file standin/data.json (games, categories, home sections,
 * members, products ...). Beacons, uploads, Countly events, websocket messages and the minutes taken
 * off members by member/minus_time are recorded for tests and runs.
 *
 * Billing answers unpaid: the payment websocket says 1000 (connected) on open, 1001 when the order
 * times out and 1004 when a newer order replaces it, and never 1002 (paid) on its own. Sign-in is
 * a plain stand-in: scanLogin() (or GET l/hm/scan/{qr}, the URL in the login QR) acts as the phone
 * that scans the login QR and pushes the login message with a member from the data.
 *
 * start() sets the system property game.server to this server's base URL; NetworkImp then puts it
 * in place of the scheme and host of each BuildConfig URL.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StandInServer {
    private static final String TAG = "StandInServer";
    private static final Logger LOG = Logger.getLogger(TAG);
    /** Kept so that the level set on MockWebServer's own logger is not lost to garbage collection. */
    private static final Logger MOCK_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** The one setting read by NetworkImp: scheme://host:port of the stand-in. */
    public static final String SERVER_PROPERTY = "game.server";
    /** Optional path of another data file. */
    public static final String DATA_PROPERTY = "standin.data";
    private static final String DATA_FILE = "stubs/server/standin/data.json";
    private static final String SERVER_TOKEN = "${server}";

    private static final String JSON = "application/json; charset=utf-8";
    private static final int WS_NORMAL_CLOSE = 1000;

    // websocket codes the app handles (MembershipFragment, InGamePurchaseView)
    private static final int CODE_FATAL = 999;
    private static final int CODE_CONNECTED = 1000;
    private static final int CODE_TIME_OUT = 1001;
    private static final int CODE_CLIENT_CLOSE = 1004;

    private static StandInServer sInstance;

    private final Object mLock = new Object();
    private final SecureRandom mRandom = new SecureRandom();
    private final MockWebServer mServer = new MockWebServer();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, TAG + "-timer");
        thread.setDaemon(true);
        return thread;
    });

    private String mBaseUrl;
    private JsonObject mData;
    private final Map<Integer, JsonObject> mGames = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> mCategories = new LinkedHashMap<>();
    private final Map<String, JsonObject> mMembers = new LinkedHashMap<>();

    private final List<String> mRequests = new ArrayList<>();
    private final List<Map<String, String>> mBeacons = new ArrayList<>();
    private final List<Upload> mUploads = new ArrayList<>();
    private final List<String> mSocketMessages = new ArrayList<>();
    private final List<Map<String, String>> mCountlyEvents = new ArrayList<>();
    private final Map<String, Long> mUsedMinutes = new LinkedHashMap<>();
    private final Map<String, Integer> mFailures = new LinkedHashMap<>();
    private final Set<String> mStamps = new HashSet<>();
    private final Map<String, LoginQr> mLoginQrs = new LinkedHashMap<>();
    private final Map<String, Cart> mCarts = new LinkedHashMap<>();
    private final Map<String, String> mPayQrs = new LinkedHashMap<>();
    private int mSerial;

    /** One multipart part received by the upload endpoint. */
    public static final class Upload {
        public final String path;
        public final Map<String, String> query;
        public final String name;
        public final String fileName;
        public final byte[] bytes;

        Upload(String path, Map<String, String> query, String name, String fileName, byte[] bytes) {
            this.path = path;
            this.query = Collections.unmodifiableMap(new LinkedHashMap<>(query));
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return "Upload{" + path + " " + query + " name=" + name + " fileName=" + fileName
                    + " bytes=" + bytes.length + "}";
        }
    }

    private static final class LoginQr {
        final String qr;
        WebSocket socket;
        String memberId;

        LoginQr(String qr) {
            this.qr = qr;
        }
    }

    private static final class Cart {
        final String qr;
        final String memberId;
        final long timeoutMinutes;
        WebSocket socket;

        Cart(String qr, String memberId, long timeoutMinutes) {
            this.qr = qr;
            this.memberId = memberId;
            this.timeoutMinutes = timeoutMinutes;
        }
    }

    private StandInServer() {
    }

    /**
     * Starts the stand-in once (later calls return the same one), on 127.0.0.1 and a free port,
     * loads the data file and sets the system property game.server to its base URL. Call it before
     * NetworkImp is first used: NetworkImp reads the game host once.
     */
    public static synchronized StandInServer start() {
        if (sInstance == null) {
            StandInServer server = new StandInServer();
            server.startOn(0);
            sInstance = server;
        }
        System.setProperty(SERVER_PROPERTY, sInstance.mBaseUrl);
        return sInstance;
    }

    /** Runs the stand-in on its own: {@code main [port]}; stops with the process. */
    public static void main(String[] args) throws InterruptedException {
        StandInServer server = new StandInServer();
        server.startOn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.mBaseUrl
                + " (run the app with -D" + SERVER_PROPERTY + "=" + server.mBaseUrl + ")");
        Thread.currentThread().join();
    }

    private void startOn(int port) {
        MOCK_SERVER_LOG.setLevel(Level.WARNING);
        try {
            mServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    try {
                        return handle(request);
                    } catch (RuntimeException e) {
                        LOG.log(Level.WARNING, "request failed: " + request.getRequestLine(), e);
                        return json(500, error(500, "stand-in error: " + e));
                    }
                }
            });
            mServer.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        mBaseUrl = "http://127.0.0.1:" + mServer.getPort();
        loadData();
        LOG.info("started at " + mBaseUrl);
    }

    /** http://127.0.0.1:port, without a trailing slash (the value of game.server). */
    public String baseUrl() {
        return mBaseUrl;
    }

    public void shutdown() {
        synchronized (StandInServer.class) {
            if (sInstance == this) {
                sInstance = null;
                if (mBaseUrl.equals(System.getProperty(SERVER_PROPERTY))) {
                    System.clearProperty(SERVER_PROPERTY);
                }
            }
        }
        mTimer.shutdownNow();
        try {
            mServer.shutdown();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "shutdown", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // the record

    /** Query parameters of each q.png beacon received, in order. */
    public List<Map<String, String>> beacons() {
        synchronized (mLock) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> beacon : mBeacons) {
                copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(beacon)));
            }
            return copy;
        }
    }

    /** The beacons of {@code event} among those received after the first {@code from}, in order. */
    public List<Map<String, String>> beacons(String event, int from) {
        List<Map<String, String>> all = beacons();
        List<Map<String, String>> events = new ArrayList<>();
        for (Map<String, String> beacon : all.subList(from, all.size())) {
            if (event.equals(beacon.get("i"))) {
                events.add(beacon);
            }
        }
        return events;
    }

    /** File parts of the multipart uploads received, in order. */
    public List<Upload> uploads() {
        synchronized (mLock) {
            return new ArrayList<>(mUploads);
        }
    }

    /**
     * The SDK's analytics events received on countly/i, in order: each event's segmentation
     * (eventID, accessKeyId, channel, ...) with "app_key" and "event" (the Countly event key).
     */
    public List<Map<String, String>> countlyEvents() {
        synchronized (mLock) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> event : mCountlyEvents) {
                copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(event)));
            }
            return copy;
        }
    }

    /** The minutes member/minus_time has accepted (stamp and token checked) for a member id in all. */
    public long usedMinutes(String memberId) {
        synchronized (mLock) {
            Long used = mUsedMinutes.get(memberId);
            return used == null ? 0 : used;
        }
    }

    /** "METHOD /path?query" of every request received (websocket handshakes included), in order. */
    public List<String> requests() {
        synchronized (mLock) {
            return new ArrayList<>(mRequests);
        }
    }

    /** Text frames the app sent on the websockets, as "login/{qr}: text" or "pay/{qr}: text". */
    public List<String> socketMessages() {
        synchronized (mLock) {
            return new ArrayList<>(mSocketMessages);
        }
    }

    /**
     * The next request whose path (without leading slashes) starts with pathPrefix is answered
     * with HTTP 500, e.g. failNext("game/home/top").
     */
    public void failNext(String pathPrefix) {
        failNext(pathPrefix, 1);
    }

    /** The next {@code times} requests whose path starts with pathPrefix are answered with HTTP 500. */
    public void failNext(String pathPrefix, int times) {
        synchronized (mLock) {
            mFailures.put(normalise(pathPrefix), times);
        }
    }

    // ---------------------------------------------------------------------------------------
    // the phone and the websockets

    /**
     * Acts as the phone scanning the newest login QR that has an open websocket: pushes the login
     * message with the data's scan_member (message_type 3: signed in, the app acknowledges and
     * closes). Throws IllegalStateException when no login websocket is open.
     */
    public void scanLogin() {
        scanLogin(null, 3);
    }

    /**
     * As {@link #scanLogin()} with a member id from the data (null: scan_member) and the
     * message_type the app reads: 3 signed in; 2 signed in and the phone goes on to buy (the app
     * then makes an order and opens the payment websocket).
     */
    public void scanLogin(String memberId, int messageType) {
        LoginQr target = null;
        synchronized (mLock) {
            List<LoginQr> qrs = new ArrayList<>(mLoginQrs.values());
            for (int i = qrs.size() - 1; i >= 0; i--) {
                if (qrs.get(i).socket != null) {
                    target = qrs.get(i);
                    break;
                }
            }
        }
        if (target == null) {
            throw new IllegalStateException("no login QR with an open websocket");
        }
        String error = scan(target.qr, memberId, messageType);
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }

    /** The newest login QR id handed out by l/hm/code, or null. */
    public String loginQr() {
        synchronized (mLock) {
            String last = null;
            for (String qr : mLoginQrs.keySet()) {
                last = qr;
            }
            return last;
        }
    }

    /**
     * The server side of the newest open payment websocket, or null. A test may send the pay
     * gateway's messages on it itself, e.g. {"status":false,"code":1002}.
     */
    public WebSocket paymentSocket() {
        Cart cart = newestOpenCart();
        return cart == null ? null : cart.socket;
    }

    /** The order QR id (the p/websocket/{qr} path) of the newest open payment websocket, or null. */
    public String paymentQr() {
        Cart cart = newestOpenCart();
        return cart == null ? null : cart.qr;
    }

    private Cart newestOpenCart() {
        synchronized (mLock) {
            Cart found = null;
            for (Cart cart : mCarts.values()) {
                if (cart.socket != null) {
                    found = cart;
                }
            }
            return found;
        }
    }

    /** Pushes the login message on the login QR's websocket; returns an error text or null. */
    private String scan(String qr, String memberId, int messageType) {
        WebSocket socket;
        JsonObject member;
        synchronized (mLock) {
            LoginQr loginQr = mLoginQrs.get(qr);
            if (loginQr == null) {
                return "unknown login QR " + qr;
            }
            if (loginQr.socket == null) {
                return "login QR " + qr + " has no open websocket";
            }
            String id = memberId != null ? memberId : string(mData, "scan_member");
            member = mMembers.get(id);
            if (member == null) {
                return "no member " + id + " in the data";
            }
            loginQr.memberId = id;
            socket = loginQr.socket;
        }
        JsonObject message = new JsonObject();
        message.addProperty("status", true);
        message.addProperty("code", 0);
        message.addProperty("id", string(member, "id"));
        message.addProperty("token", string(member, "token"));
        message.addProperty("pay", false);
        message.addProperty("qr_id", qr);
        message.addProperty("message_type", messageType);
        message.addProperty("content", "登录成功");
        socket.send(message.toString());
        LOG.info("login QR " + qr + " scanned by member " + string(member, "id"));
        return null;
    }

    private final class LoginSocket extends WebSocketListener {
        private final String mQr;

        LoginSocket(String qr) {
            mQr = qr;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            boolean known;
            synchronized (mLock) {
                LoginQr loginQr = mLoginQrs.get(mQr);
                known = loginQr != null;
                if (known) {
                    loginQr.socket = webSocket;
                }
            }
            if (!known) {
                webSocket.send(codeMessage(CODE_FATAL, "二维码已失效，请刷新"));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            String memberId;
            synchronized (mLock) {
                mSocketMessages.add("login/" + mQr + ": " + text);
                LoginQr loginQr = mLoginQrs.get(mQr);
                memberId = loginQr == null ? null : loginQr.memberId;
            }
            if ("ping".equals(text) && memberId != null) {
                JsonObject pong = new JsonObject();
                pong.addProperty("status", true);
                pong.addProperty("id", memberId);
                pong.addProperty("content", "pong");
                webSocket.send(pong.toString());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(WS_NORMAL_CLOSE, null);
            forget();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            forget();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget();
        }

        private void forget() {
            synchronized (mLock) {
                LoginQr loginQr = mLoginQrs.get(mQr);
                if (loginQr != null) {
                    loginQr.socket = null;
                }
            }
        }
    }

    private final class PaymentSocket extends WebSocketListener {
        private final String mQr;

        PaymentSocket(String qr) {
            mQr = qr;
        }

        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            final Cart cart;
            List<WebSocket> replaced = new ArrayList<>();
            synchronized (mLock) {
                cart = mCarts.get(mQr);
                if (cart != null) {
                    for (Cart other : mCarts.values()) {
                        if (other != cart && other.socket != null && other.memberId.equals(cart.memberId)) {
                            replaced.add(other.socket);
                        }
                    }
                    cart.socket = webSocket;
                }
            }
            if (cart == null) {
                webSocket.send(codeMessage(CODE_FATAL, "订单不存在"));
                return;
            }
            for (WebSocket old : replaced) {
                old.send(codeMessage(CODE_CLIENT_CLOSE, "订单已更新"));
            }
            webSocket.send(codeMessage(CODE_CONNECTED, null));
            mTimer.schedule(() -> {
                boolean open;
                synchronized (mLock) {
                    open = cart.socket == webSocket;
                }
                if (open) {
                    webSocket.send(codeMessage(CODE_TIME_OUT, "订单已超时"));
                    webSocket.close(WS_NORMAL_CLOSE, "timeout");
                }
            }, cart.timeoutMinutes, TimeUnit.MINUTES);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (mLock) {
                mSocketMessages.add("pay/" + mQr + ": " + text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(WS_NORMAL_CLOSE, null);
            forget(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            forget(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }

        private void forget(WebSocket webSocket) {
            synchronized (mLock) {
                Cart cart = mCarts.get(mQr);
                if (cart != null && cart.socket == webSocket) {
                    cart.socket = null;
                }
            }
        }
    }

    private static String codeMessage(int code, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("status", false);
        message.addProperty("code", code);
        if (content != null) {
            message.addProperty("content", content);
        }
        return message.toString();
    }

    // ---------------------------------------------------------------------------------------
    // requests

    private MockResponse handle(RecordedRequest request) {
        String rawPath = request.getPath() == null ? "/" : request.getPath();
        int queryStart = rawPath.indexOf('?');
        String path = normalise(queryStart < 0 ? rawPath : rawPath.substring(0, queryStart));
        Map<String, String> query = parseQuery(queryStart < 0 ? "" : rawPath.substring(queryStart + 1));
        synchronized (mLock) {
            mRequests.add(request.getMethod() + " " + rawPath);
            for (Iterator<Map.Entry<String, Integer>> it = mFailures.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Integer> failure = it.next();
                if (path.startsWith(failure.getKey())) {
                    if (failure.getValue() <= 1) {
                        it.remove();
                    } else {
                        failure.setValue(failure.getValue() - 1);
                    }
                    LOG.info("failing " + rawPath + " as asked");
                    return json(500, error(500, "stand-in: failure requested"));
                }
            }
        }

        if (path.startsWith("l/hm/websocket/")) {
            return new MockResponse().withWebSocketUpgrade(new LoginSocket(path.substring("l/hm/websocket/".length())));
        }
        if (path.startsWith("p/websocket/")) {
            return new MockResponse().withWebSocketUpgrade(new PaymentSocket(path.substring("p/websocket/".length())));
        }
        if (path.startsWith("img/")) {
            return png(PlaceholderPng.forPath(path));
        }
        if (path.equals("q.png") || path.endsWith("/q.png")) {
            synchronized (mLock) {
                mBeacons.add(query);
            }
            return png(PlaceholderPng.solid(1, 1, 0xffffff));
        }
        if (path.equals("file.do") || path.endsWith("/file.do")) {
            return upload(request, path, query);
        }
        if (path.equals("countly/i")) {
            return countly(request);
        }
        JsonObject speedTest = object(mData, "speed_test");
        if (path.equals(normalise(string(speedTest, "path")))) {
            Buffer body = new Buffer();
            body.write(new byte[speedTest.get("size").getAsInt()]);
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(body);
        }

        Map<String, String> params = new LinkedHashMap<>(query);
        if ("POST".equals(request.getMethod())) {
            JsonObject body = parseJsonBody(request);
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return route(path, params);
    }

    private MockResponse route(String path, Map<String, String> params) {
        switch (path) {
            // game API host: the pages
            case "game/home/top/recommend":
                return ok(section(object(object(mData, "home"), "top"), "home_top_list", null));
            case "game/home/hot":
                return ok(section(object(object(mData, "home"), "hot"), "home_hot_list", null));
            case "game/home/group_list":
                return okList(categoryItems(array(object(mData, "home"), "groups")));
            case "game/home/foot/recommend":
                return ok(section(object(object(mData, "home"), "foot"), "home_foot_list", null));
            case "game/mine/like":
                return ok(section(object(mData, "mine_like"), "mine_like", idSet(params.get("playedIds"))));
            case "game/our/recommend":
                return ok(section(object(object(mData, "our"), "recommend"), "our_recommend", null));
            case "game/our/other":
                return ok(section(object(object(mData, "our"), "other"), "our_other", null));
            case "game/remote/recommend":
                return ok(section(object(object(mData, "remote"), "recommend"), "remote_recommend", null));
            case "game/remote/group":
                return okList(remoteGroups());
            case "game/status":
                return okList(gameStatus(params.get("ids")));
            case "tag/convert_list":
                return okList(array(mData, "tags"));
            case "config/tips/focus":
                return ok(object(mData, "tip"));
            case "exit/reasons":
                return ok(object(mData, "exit_reasons"));
            case "config/networkSpeedTestConfig":
                return ok(speedTestConfig());
            case "handshank/guide":
                return ok(object(mData, "questionnaire"));
            case "tutorial":
                return ok(object(mData, "tutorial"));
            case "gamepad/buy":
                return ok(object(mData, "gamepad"));
            case "":
                return ok(object(mData, "patch"));
            // game API host: members and sign-in
            case "member":
                return member(params);
            case "member/items":
                return okList(products());
            case "contact":
                return okList(array(mData, "contacts"));
            case "member/getStamp":
                return stamp();
            case "member/minus_time":
                return minusTime(params);
            case "l/hm/code":
                return loginCode();
            case "l/hm/pay/code":
                return payCode(params);
            // pay gateway
            case "p/cart/list":
                return cartList(params);
            case "p/cart/put":
                return checkMember(params) == null ? json(200, error(401, "登录已失效")) : json(200, okBody());
            case "p/cart/qr":
                return cartQr(params);
            case "p/order/cancel":
                return json(200, okBody());
            default:
                break;
        }
        if (path.startsWith("game/info/")) {
            JsonObject game = mGames.get(parseId(path.substring("game/info/".length())));
            return game == null ? json(200, error(404, "游戏不存在")) : ok(game.deepCopy());
        }
        if (path.startsWith("game/group/")) {
            JsonObject group = groupDetail(parseId(path.substring("game/group/".length())));
            return group == null ? json(200, error(404, "分类不存在")) : ok(group);
        }
        if (path.startsWith("l/hm/scan/")) {
            String type = params.get("type");
            String error = scan(path.substring("l/hm/scan/".length()), params.get("member"),
                    type == null ? 3 : Integer.parseInt(type));
            return error == null ? json(200, okBody()) : json(200, error(409, error));
        }
        if (path.startsWith("p/pay/")) {
            JsonObject page = new JsonObject();
            page.addProperty("qr", path.substring("p/pay/".length()));
            page.addProperty("status", "unpaid");
            page.addProperty("msg", "替身支付网关不收款，订单保持未支付");
            return ok(page);
        }
        return json(404, error(404, "not found: " + path));
    }

    // ---------------------------------------------------------------------------------------
    // replies computed from the data

    /** A game as a list item: the game's fields plus target "game_id=N". */
    private JsonObject gameItem(int id) {
        JsonObject game = mGames.get(id);
        if (game == null) {
            throw new IllegalStateException("data names game " + id + " that is not in games");
        }
        JsonObject item = game.deepCopy();
        item.addProperty("target", "game_id=" + id);
        return item;
    }

    /** {"title":..., key:[items]} from a {"title","games":[ids]} section, without the excluded ids. */
    private JsonObject section(JsonObject section, String key, Set<Integer> excluded) {
        JsonObject data = new JsonObject();
        data.addProperty("title", string(section, "title"));
        JsonArray list = new JsonArray();
        for (JsonElement id : array(section, "games")) {
            if (excluded == null || !excluded.contains(id.getAsInt())) {
                list.add(gameItem(id.getAsInt()));
            }
        }
        data.add(key, list);
        return data;
    }

    /** Category tiles: id = group id, target "group_id=N". */
    private JsonArray categoryItems(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject category = category(id.getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("id", category.get("id").getAsInt());
            item.addProperty("name", string(category, "name"));
            item.addProperty("icon", string(category, "icon"));
            item.addProperty("h_bg_img", string(category, "h_bg_img"));
            item.addProperty("bg_img", string(category, "bg_img"));
            item.add("seq", category.get("seq"));
            item.addProperty("target", "group_id=" + category.get("id").getAsInt());
            list.add(item);
        }
        return list;
    }

    private JsonArray remoteGroups() {
        JsonArray list = new JsonArray();
        for (JsonElement id : array(object(mData, "remote"), "groups")) {
            JsonObject category = category(id.getAsInt());
            JsonObject group = new JsonObject();
            group.addProperty("id", category.get("id").getAsInt());
            group.addProperty("name", string(category, "name"));
            group.addProperty("bg_img", string(category, "bg_img"));
            group.add("seq", category.get("seq"));
            group.add("game_list", gameItems(array(category, "games")));
            list.add(group);
        }
        return list;
    }

    /**
     * A category with its games. The group's name is given under both "name" and "group_name"
     * (the app's CategoryDetailModel was written from its callers; the key is not visible there).
     */
    private JsonObject groupDetail(int id) {
        JsonObject category = mCategories.get(id);
        if (category == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("name", string(category, "name"));
        data.addProperty("group_name", string(category, "name"));
        data.addProperty("bg_img", string(category, "bg_img"));
        data.add("game_list", gameItems(array(category, "games")));
        return data;
    }

    private JsonArray gameItems(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(gameItem(id.getAsInt()));
        }
        return list;
    }

    /** One {"id","status"} per asked id; an id not in the data counts as offline (status 0). */
    private JsonArray gameStatus(String ids) {
        JsonArray list = new JsonArray();
        if (ids == null) {
            return list;
        }
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JsonObject game = mGames.get(parseId(id));
            JsonObject status = new JsonObject();
            status.addProperty("id", Long.parseLong(id.trim()));
            status.addProperty("status", game == null ? 0 : game.get("status").getAsInt());
            list.add(status);
        }
        return list;
    }

    private JsonObject speedTestConfig() {
        JsonObject speedTest = object(mData, "speed_test");
        JsonObject data = new JsonObject();
        data.addProperty("test_url", mBaseUrl + "/" + normalise(string(speedTest, "path")));
        data.addProperty("test_count", speedTest.get("test_count").getAsInt());
        return data;
    }

    private JsonArray products() {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement product : array(mData, "products")) {
            products.add(product.getAsJsonObject());
        }
        products.sort((a, b) -> Integer.compare(a.get("seq").getAsInt(), b.get("seq").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject product : products) {
            list.add(product.deepCopy());
        }
        return list;
    }

    /** The member named by id/member_id whose token matches, or null. */
    private JsonObject checkMember(Map<String, String> params) {
        String id = params.containsKey("member_id") ? params.get("member_id") : params.get("id");
        synchronized (mLock) {
            JsonObject member = id == null ? null : mMembers.get(id);
            if (member == null || !string(member, "token").equals(params.get("token"))) {
                return null;
            }
            return member;
        }
    }

    private MockResponse member(Map<String, String> params) {
        JsonObject data;
        synchronized (mLock) {
            JsonObject member = checkMember(params);
            if (member == null) {
                return json(200, error(401, "登录已失效，请重新登录"));
            }
            data = new JsonObject();
            for (String key : new String[]{"id", "member_id", "phone", "days", "start_date", "end_date", "minutes"}) {
                data.addProperty(key, string(member, key));
            }
        }
        return ok(data);
    }

    private MockResponse stamp() {
        String stamp = System.currentTimeMillis() + String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000));
        synchronized (mLock) {
            mStamps.add(stamp);
        }
        JsonObject body = okBody();
        body.addProperty("data", stamp);
        return json(200, body);
    }

    /**
     * Checks token = MD5(id + use_minutes + stamp.substring(4)) (upper-case hex, as the app's
     * util.MD5) with a stamp handed out by member/getStamp, then takes the minutes off the member.
     */
    private MockResponse minusTime(Map<String, String> params) {
        String id = params.get("id");
        String minutesText = params.get("use_minutes");
        String stamp = params.get("stamp");
        String token = params.get("token");
        if (id == null || minutesText == null || stamp == null || token == null || stamp.length() < 5) {
            return json(200, error(400, "参数错误"));
        }
        synchronized (mLock) {
            JsonObject member = mMembers.get(id);
            if (member == null) {
                return json(200, error(404, "用户不存在"));
            }
            if (!mStamps.remove(stamp)) {
                return json(200, error(403, "stamp 无效"));
            }
            if (!md5(id + minutesText + stamp.substring(4)).equals(token)) {
                return json(200, error(403, "token 校验失败"));
            }
            long used;
            try {
                used = Long.parseLong(minutesText);
            } catch (NumberFormatException e) {
                return json(200, error(400, "use_minutes 错误"));
            }
            mUsedMinutes.put(id, usedMinutes(id) + Math.max(0, used));
            String left = string(member, "minutes");
            if (!left.isEmpty()) {
                member.addProperty("minutes", String.valueOf(Math.max(0, Long.parseLong(left) - Math.max(0, used))));
            }
            JsonObject data = new JsonObject();
            data.addProperty("minutes", string(member, "minutes"));
            return ok(data);
        }
    }

    private MockResponse loginCode() {
        String qr;
        synchronized (mLock) {
            qr = newId("LQ");
            mLoginQrs.put(qr, new LoginQr(qr));
        }
        JsonObject data = new JsonObject();
        data.addProperty("qr", qr);
        data.addProperty("qr_url", mBaseUrl + "/l/hm/scan/" + qr);
        return ok(data);
    }

    private MockResponse payCode(Map<String, String> params) {
        JsonObject member = checkMember(params);
        if (member == null) {
            return json(200, error(401, "登录已失效，请重新登录"));
        }
        return ok(payQr(member));
    }

    /** A new pay QR of the member: qr, qr_url (the stand-in's unpaid pay page) and order_pay_timeout. */
    private JsonObject payQr(JsonObject member) {
        String qr;
        synchronized (mLock) {
            qr = newId("PQ");
            mPayQrs.put(qr, string(member, "id"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("qr", qr);
        data.addProperty("qr_url", mBaseUrl + "/p/pay/" + qr);
        data.addProperty("order_pay_timeout", payTimeout());
        return data;
    }

    private MockResponse cartList(Map<String, String> params) {
        JsonObject member = checkMember(params);
        if (member == null) {
            return json(200, error(401, "登录已失效，请重新登录"));
        }
        String qr;
        String seq;
        synchronized (mLock) {
            qr = newId("CQ");
            seq = newId("C");
            mCarts.put(qr, new Cart(qr, string(member, "id"), payTimeout()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("seq", seq);
        data.addProperty("require_address", false);
        data.addProperty("order_pay_timeout", payTimeout());
        data.addProperty("qr", qr);
        return ok(data);
    }

    private MockResponse cartQr(Map<String, String> params) {
        JsonObject member = checkMember(params);
        if (member == null) {
            return json(200, error(401, "登录已失效，请重新登录"));
        }
        JsonObject data = payQr(member);
        data.addProperty("pay_type", 1);
        data.addProperty("recipient_name", "");
        data.addProperty("pay_reason", "会员购买");
        data.addProperty("price", "");
        data.addProperty("order_id", newId("O"));
        return ok(data);
    }

    private long payTimeout() {
        return object(mData, "pay").get("order_pay_timeout").getAsLong();
    }

    /**
     * Countly's request form (HttpCountly): app_key, device_id, timestamp and events =
     * [{"key", "count", "segmentation": {...}}]; each event is recorded.
     */
    private MockResponse countly(RecordedRequest request) {
        // Only the request body is read as the form here, so events sent in the query string of a
        // GET are not recorded, while a Countly server reads the same parameters from either the
        // query or the body.
        Map<String, String> form = parseQuery(request.getBody().readUtf8());
        List<Map<String, String>> events = new ArrayList<>();
        try {
            String text = form.get("events");
            for (JsonElement element : JsonParser.parseString(text == null ? "[]" : text).getAsJsonArray()) {
                JsonObject event = element.getAsJsonObject();
                Map<String, String> fields = new LinkedHashMap<>();
                JsonElement segmentation = event.get("segmentation");
                if (segmentation != null && segmentation.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : segmentation.getAsJsonObject().entrySet()) {
                        fields.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                // No app_key or device_id is required in this stub: a missing app_key is stored as
                // null and the reply is still Success, whereas a Countly server answers a request
                // that lacks either one with HTTP 400.
                fields.put("app_key", form.get("app_key"));
                fields.put("event", string(event, "key"));
                events.add(fields);
            }
        } catch (RuntimeException e) {
            return json(400, error(400, "events: " + e));
        }
        synchronized (mLock) {
            mCountlyEvents.addAll(events);
        }
        JsonObject body = new JsonObject();
        body.addProperty("result", "Success");
        return json(200, body);
    }

    private MockResponse upload(RecordedRequest request, String path, Map<String, String> query) {
        String contentType = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        List<Upload> parts = new ArrayList<>();
        String boundary = contentType == null ? null : parameter(contentType, "boundary");
        if (boundary != null) {
            parseMultipart(path, query, body, boundary, parts);
        } else {
            parts.add(new Upload(path, query, null, null, body));
        }
        synchronized (mLock) {
            mUploads.addAll(parts);
        }
        return json(200, okBody());
    }

    // ---------------------------------------------------------------------------------------
    // data file

    private void loadData() {
        String text = readDataFile().replace(SERVER_TOKEN, mBaseUrl);
        mData = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement game : array(mData, "games")) {
            mGames.put(game.getAsJsonObject().get("id").getAsInt(), game.getAsJsonObject());
        }
        for (JsonElement category : array(mData, "categories")) {
            mCategories.put(category.getAsJsonObject().get("id").getAsInt(), category.getAsJsonObject());
        }
        for (JsonElement member : array(mData, "members")) {
            mMembers.put(string(member.getAsJsonObject(), "id"), member.getAsJsonObject());
        }
    }

    /**
     * The file named by -Dstandin.data, else standin/data.json on the class path, else
     * stubs/server/standin/data.json under the working directory or above the compiled classes.
     */
    private static String readDataFile() {
        try {
            String named = System.getProperty(DATA_PROPERTY);
            if (named != null && !named.isEmpty()) {
                return new String(Files.readAllBytes(new File(named).toPath()), StandardCharsets.UTF_8);
            }
            try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
                if (in != null) {
                    Buffer buffer = new Buffer();
                    buffer.readFrom(in);
                    return buffer.readUtf8();
                }
            }
            List<File> candidates = new ArrayList<>();
            candidates.add(new File(System.getProperty("user.dir"), DATA_FILE));
            try {
                File classes = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                // target/test-classes -> the project directory
                candidates.add(new File(classes.getParentFile().getParentFile(), DATA_FILE));
            } catch (Exception ignored) {
                // no code source (e.g. a custom class loader): the working directory must do
            }
            for (File file : candidates) {
                if (file.isFile()) {
                    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                }
            }
            throw new IllegalStateException("stand-in data not found; tried " + candidates
                    + " (set -D" + DATA_PROPERTY + "=<path>)");
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data could not be read", e);
        }
    }

    private JsonObject category(int id) {
        JsonObject category = mCategories.get(id);
        if (category == null) {
            throw new IllegalStateException("data names category " + id + " that is not in categories");
        }
        return category;
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement element = parent.get(key);
        if (element == null || !element.isJsonObject()) {
            throw new IllegalStateException("data lacks object \"" + key + "\"");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray array(JsonObject parent, String key) {
        JsonElement element = parent.get(key);
        if (element == null || !element.isJsonArray()) {
            throw new IllegalStateException("data lacks array \"" + key + "\"");
        }
        return element.getAsJsonArray();
    }

    private static String string(JsonObject parent, String key) {
        JsonElement element = parent.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private static JsonObject okBody() {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", "ok");
        body.addProperty("timestamp", System.currentTimeMillis());
        return body;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.addProperty("timestamp", System.currentTimeMillis());
        return body;
    }

    private static MockResponse ok(JsonObject data) {
        JsonObject body = okBody();
        body.add("data", data);
        return json(200, body);
    }

    private static MockResponse okList(JsonArray list) {
        JsonObject body = okBody();
        body.add("list", list);
        return json(200, body);
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", JSON).setBody(body.toString());
    }

    private static MockResponse png(byte[] bytes) {
        Buffer body = new Buffer();
        body.write(bytes);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(body);
    }

    /** Path without query, doubled slashes as one, no leading or trailing slash. */
    private static String normalise(String path) {
        String single = path.replaceAll("/+", "/");
        if (single.startsWith("/")) {
            single = single.substring(1);
        }
        if (single.endsWith("/")) {
            single = single.substring(0, single.length() - 1);
        }
        return single;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static JsonObject parseJsonBody(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not JSON: only the query counts
        }
        return new JsonObject();
    }

    private static Set<Integer> idSet(String ids) {
        Set<Integer> set = new HashSet<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    set.add(parseId(id));
                }
            }
        }
        return set;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private String newId(String prefix) {
        synchronized (mLock) {
            mSerial++;
            return prefix + mSerial + String.format(Locale.ROOT, "%06x", mRandom.nextInt(0x1000000));
        }
    }

    /** Upper-case hex MD5 of the UTF-8 bytes, as the app's util.MD5.encoderByMd5. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A parameter of a header value such as {@code multipart/form-data; boundary=xyz}. */
    private static String parameter(String headerValue, String name) {
        for (String piece : headerValue.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String value = trimmed.substring(name.length() + 1);
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static void parseMultipart(String path, Map<String, String> query, byte[] body, String boundary,
                                       List<Upload> parts) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int partStart = position + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    String value = line.substring(line.indexOf(':') + 1);
                    name = parameter(value, "name");
                    fileName = parameter(value, "filename");
                }
            }
            parts.add(new Upload(path, query, name, fileName, content));
            position = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

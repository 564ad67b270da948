/**
 * Stand-in for the union server, its account and billing side and its user socket server, which
 * belong to the SDK's maker and can't be had. A small working replacement on loopback: HTTP on a
 * free port (System property evdelix.server points RequestManager and UnionUrl.SOCKET_IP at it),
 * and the socket protocol of com.evdelix.socket.SocketManager on 127.0.0.1:5920. Plain JVM
 * (com.sun.net.httpserver, Gson, javax.crypto), so it runs outside Robolectric too.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every field is static, so one server serves the whole class loader. LOCK guards start(), the
 * request and report records, the failure table and the issued users, accounts, sessions and ids.
 * paid, socketConnections and socketClients are read and written without it.
 */
public class UnionStubServer {

    /** Socket port that SocketManager connects to. */
    public static final int SOCKET_PORT = 5920;
    /** The secret SocketManager shares with the socket server (its "sign" field): signs get_key, encrypts the session key. */
    public static final String SOCKET_SIGN_KEY = "YOUR_SIGN_KEY_16";
    /** The server's own key for /v1/channel/channelSign: sign = md5(sign_str + SIGN_KEY). */
    public static final String SIGN_KEY = "union_stub_sign_key";
    /** Size of a generated download. */
    public static final int DOWNLOAD_SIZE = 64 * 1024;

    /**
     * LONG_OR_DOUBLE makes whole JSON numbers parse as Long, so str() turns 5 into "5" rather than
     * "5.0". serializeNulls writes null values in answers as JSON null instead of dropping the
     * key.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create();
    /**
     * The anonymous TypeToken subclass keeps the generic type Map<String, Object>, which a plain
     * class literal would lose.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static HttpServer httpServer;
    private static ServerSocket socketServer;
    private static int httpPort;

    // records and test controls
    private static final Map<String, List<Map<String, Object>>> requests = new HashMap<>();
    /**
     * Each entry is one decrypted report map, added by a socket thread under LOCK.
     */
    private static final List<Map<String, Object>> socketReports = new ArrayList<>();
    /**
     * Maps a path (with its leading slash) to the code that path answers instead of its normal
     * result.
     */
    private static final Map<String, Integer> failing = new HashMap<>();
    /**
     * Set by the caller's thread without LOCK; volatile lets the HTTP threads see the new value.
     */
    private static volatile boolean paid;
    /**
     * Raised when a socket thread starts and lowered in its finally block, so it counts client
     * threads still running.
     */
    private static final AtomicInteger socketConnections = new AtomicInteger();
    /**
     * A concurrent set, because closeSockets iterates it while client threads add and remove
     * themselves.
     */
    private static final java.util.Set<Socket> socketClients = java.util.concurrent.ConcurrentHashMap.newKeySet();

    // server state, kept across reset() like a real server's
    private static int nextUserId = 100001;
    private static int nextAccountId = 200001;
    private static int nextZeusId = 300001;
    /**
     * Appended to order numbers with at least four digits, so the first order ends in "0001".
     */
    private static long nextOrder = 1;
    /** channel uid -> union user {user_id, access_token} */
    private static final Map<String, Map<String, Object>> unionUsers = new HashMap<>();
    /** device_id -> account {union_user_id, union_user_account, user_show_name, auto_login_token} */
    private static final Map<String, Map<String, Object>> accounts = new HashMap<>();
    /** authorize_code issued by /v1/account/login -> union_user_id it was issued to */
    private static final Map<String, String> sessions = new HashMap<>();
    /** user_id -> zeus_user_id */
    private static final Map<String, String> zeusIds = new HashMap<>();

    /**
     * Starts both servers once (later calls do nothing) and sets evdelix.server to
     * "127.0.0.1:port". Their threads are daemons, so they never keep a JVM alive.
     */
    public static void start() {
        synchronized (LOCK) {
            // A second start() finds httpServer already set under LOCK and returns, keeping the
            // first port.
            if (httpServer != null) {
                return;
            }
            // A one-element array, because the anonymous Runnable can only reach effectively final
            // locals; it carries startServers' exception back to this thread.
            final Exception[] error = new Exception[1];
            // Started from a daemon thread so HttpServer's dispatcher thread inherits daemon status.
            Thread starter = daemon(new Runnable() {
                @Override
                public void run() {
                    try {
                        startServers();
                    } catch (Exception e) {
                        error[0] = e;
                    }
                }
            }, "union-stub-start");
            starter.start();
            try {
                // Waiting here makes start() return only after the servers are bound and httpPort
                // is set.
                starter.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join's InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            if (error[0] != null) {
                throw new IllegalStateException("union stub server failed to start", error[0]);
            }
            // Set only after a successful start, so a failed start leaves the property untouched.
            System.setProperty("evdelix.server", "127.0.0.1:" + httpPort);
        }
    }

    private static void startServers() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serveHttp(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.close();
                }
            }
        });
        // A cached pool runs each exchange on its own daemon thread, so a slow request does not
        // hold up the others.
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return daemon(r, "union-stub-http");
            }
        }));
        server.start();
        httpServer = server;
        // Read after start(), since port 0 becomes a real port only once bound.
        httpPort = server.getAddress().getPort();

        try {
            // Created unbound so that reuse-address can be set before bind, where it must be set
            // to take effect. This lets a new listener bind the fixed port while an old connection
            // on it is still closing.
            final ServerSocket listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(loopback, SOCKET_PORT));
            socketServer = listener;
            // Accepting runs on its own daemon thread; start() does not wait for any socket
            // client.
            daemon(new Runnable() {
                @Override
                public void run() {
                    acceptSockets(listener);
                }
            }, "union-stub-socket").start();
        } catch (IOException e) {
            // Another copy of this server (another class loader or process) already listens there.
            System.err.println("UnionStubServer: socket port " + SOCKET_PORT + " unavailable: " + e);
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Gives port 0 until start() has run.
     */
    public static String httpBase() {
        return "http://127.0.0.1:" + httpPort;
    }

    /** The param maps received on a path (e.g. "/v1/leisure/log"), oldest first. Whole numbers come as Long. */
    public static List<Map<String, Object>> requests(String path) {
        synchronized (LOCK) {
            // Paths are stored with a leading slash, so "v1/leisure/log" and "/v1/leisure/log"
            // read the same list. A copy is returned, so later requests don't change the caller's
            // list; an unknown path gives an empty list.
            List<Map<String, Object>> list = requests.get(path.startsWith("/") ? path : "/" + path);
            return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(list);
        }
    }

    /** The decrypted summary.report_user payloads, oldest first. */
    public static List<Map<String, Object>> socketReports() {
        synchronized (LOCK) {
            return new ArrayList<>(socketReports);
        }
    }

    /** Socket clients connected now. */
    public static int socketConnections() {
        return socketConnections.get();
    }

    /** Ends every socket connection in order from the server's side: the clients read the end of the stream. */
    public static void closeSockets() throws IOException {
        // shutdownOutput only ends the server's sending side. The socket thread keeps reading
        // until the client closes its end, and only then drops the count and forgets the socket.
        for (Socket client : socketClients) {
            client.shutdownOutput();
        }
    }

    /** /v1/account/pay answers paid only after a test set this. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Makes a path answer code (-100: the connection breaks off, no answer); 0 clears it. */
    public static void setFailing(String path, int code) {
        synchronized (LOCK) {
            // Same leading-slash rule as requests(), so both spellings of a path name one entry.
            String key = path.startsWith("/") ? path : "/" + path;
            if (code == 0) {
                failing.remove(key);
            } else {
                failing.put(key, code);
            }
        }
    }

    /** Clears records and flags; the users, accounts and ids the server issued stay. */
    public static void reset() {
        // unionUsers, accounts, sessions, zeusIds and the id counters stay as they were. Sockets
        // are not closed and socketConnections is not touched.
        synchronized (LOCK) {
            requests.clear();
            socketReports.clear();
            failing.clear();
            paid = false;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Downloads are handled before the body is read. A download path with another method falls
        // through and gets the 404 answer.
        if (path.startsWith("/download/") && "GET".equals(exchange.getRequestMethod())) {
            serveDownload(exchange, path.substring("/download/".length()));
            return;
        }
        String body = readAll(exchange.getRequestBody());
        Map<String, Object> params;
        try {
            // An empty or blank body counts as an empty object. Malformed JSON gives null, as does
            // a body of the literal null, since Gson returns null for it. Either way the request
            // is recorded as an empty map and answered 400.
            params = body.trim().isEmpty() ? new LinkedHashMap<String, Object>()
                    : GSON.<Map<String, Object>>fromJson(body, MAP_TYPE);
        } catch (JsonParseException e) {
            params = null;
        }
        Integer failCode;
        synchronized (LOCK) {
            List<Map<String, Object>> list = requests.get(path);
            if (list == null) {
                list = new ArrayList<>();
                requests.put(path, list);
            }
            // Recording comes before the failure check, so requests() also lists requests that
            // were made to fail.
            list.add(params == null ? new LinkedHashMap<String, Object>() : params);
            failCode = failing.get(path);
        }
        if (failCode != null && failCode == -100) {
            // The connection breaks off inside a chunked answer (HttpServer drops it on this
            // exception): a network failure to the client. Closing before the status line instead
            // would make HttpURLConnection quietly send the POST again.
            exchange.sendResponseHeaders(200, 0);
            throw new IOException("connection broken off for the test");
        }
        Map<String, Object> answer;
        if (failCode != null) {
            // A set failure code goes out in the JSON body with HTTP status 200, like every other
            // answer.
            answer = fail(failCode, "failure set by the test");
        } else if (params == null) {
            answer = fail(400, "body is not a JSON object");
        } else {
            // answer() runs under LOCK because several cases read and change the shared maps and
            // counters.
            synchronized (LOCK) {
                answer = answer(path, params);
            }
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // A fixed length is sent, so the client gets a Content-Length rather than a chunked body.
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, Object> answer(String path, Map<String, Object> params) {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "/v1/device/info":
                // Echoes device_id back, or "" when it is missing.
                data.put("device_id", str(params, "device_id"));
                return ok(data);
            case "/v1/leisure/log":
                if (str(params, "uid").isEmpty()) {
                    return fail(1001, "uid missing");
                }
                // Passing null as userId makes loginUnionUser issue a new numeric id for an unseen
                // uid.
                return ok(loginUnionUser(str(params, "uid"), null));
            case "/v1/login/leisure": {
                String uid = str(params, "uid");
                String session = str(params, "session_id");
                // session_id must be an authorize_code from /v1/account/login that was issued for
                // this same uid, the account's union_user_id. Codes are never removed from
                // sessions, so one code works for many logins.
                if (uid.isEmpty() || !uid.equals(sessions.get(session))) {
                    return fail(1002, "session invalid");
                }
                // The account id becomes the union user id. If leisure/log already created a union
                // user for that uid, that earlier id is kept instead.
                return ok(loginUnionUser(uid, uid));
            }
            case "/v1/payment/order":
                // For example, with nextOrder at 12 the number is "UO", the current milliseconds
                // and "0012". From 10000 on, the suffix simply grows to five digits.
                data.put("order_sn", "UO" + System.currentTimeMillis() + String.format("%04d", nextOrder++));
                data.put("callback_url", str(params, "callback_url"));
                return ok(data);
            case "/v1/channel/channelSign":
                // This checks containsKey, not str(), so a sign_str of null or "" is still signed,
                // as md5("" + SIGN_KEY).
                if (!params.containsKey("sign_str")) {
                    return fail(1003, "sign_str missing");
                }
                data.put("sign", md5(str(params, "sign_str") + SIGN_KEY));
                return ok(data);
            case "/v1/data/statistic": {
                String userId = str(params, "user_id");
                if (userId.isEmpty()) {
                    return fail(1004, "user_id missing");
                }
                // A user_id keeps the same zeus_user_id across calls and across reset(); the first
                // new one is "300001".
                String zeus = zeusIds.get(userId);
                if (zeus == null) {
                    zeus = String.valueOf(nextZeusId++);
                    zeusIds.put(userId, zeus);
                }
                data.put("zeus_user_id", zeus);
                return ok(data);
            }
            case "/v1/data/statisticRoleInfo":
                if (str(params, "user_id").isEmpty()) {
                    return fail(1004, "user_id missing");
                }
                // role_id is echoed as given, or "" when missing; only user_id is checked.
                data.put("role_id", str(params, "role_id"));
                return ok(data);
            case "/v1/account/login":
                return accountLogin(params);
            case "/v1/account/pay":
                if (str(params, "out_trade_no").isEmpty()) {
                    return fail(1005, "out_trade_no missing");
                }
                data.put("out_trade_no", str(params, "out_trade_no"));
                // Reports the flag from setPaid whatever the order number; reset() sets it back to
                // false.
                data.put("paid", paid);
                return ok(data);
            default:
                // Unknown paths still answer HTTP 200, with 404 only in the body's code.
                return fail(404, "unknown path " + path);
        }
    }

    /**
     * One union user per channel uid; an account (login/leisure) is its own union user, a channel
     * uid (leisure/log, userId null) gets a new id. Every login gives a new access token.
     */
    private static Map<String, Object> loginUnionUser(String channelUid, String userId) {
        // Keyed by the channel uid, so repeated logins with one uid share one user_id: uid "abc"
        // first gets "100001" and keeps it.
        Map<String, Object> user = unionUsers.get(channelUid);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("user_id", userId != null ? userId : String.valueOf(nextUserId++));
            unionUsers.put(channelUid, user);
        }
        // The new token replaces the stored one, so only the newest token is kept.
        user.put("access_token", randomHex(16));
        // A copy, so the answer and the stored user don't share one map.
        return new LinkedHashMap<>(user);
    }

    /** One account per device; every sign-in issues a new authorize_code for login/leisure. */
    private static Map<String, Object> accountLogin(Map<String, Object> params) {
        String deviceId = str(params, "device_id");
        if (deviceId.isEmpty()) {
            return fail(1006, "device_id missing");
        }
        Map<String, Object> account = accounts.get(deviceId);
        // is_new_user is true only on a device's first sign-in. The auto_login_token is made then
        // and returned unchanged afterwards.
        boolean isNew = account == null;
        if (isNew) {
            String id = String.valueOf(nextAccountId++);
            account = new LinkedHashMap<>();
            account.put("union_user_id", id);
            account.put("union_user_account", "guest" + id);
            account.put("user_show_name", "Guest " + id);
            account.put("auto_login_token", randomHex(16));
            accounts.put(deviceId, account);
        }
        // Each sign-in gets a new code, and earlier codes for the same account stay valid.
        String code = randomHex(16);
        sessions.put(code, (String) account.get("union_user_id"));
        Map<String, Object> data = new LinkedHashMap<>(account);
        data.put("authorize_code", code);
        data.put("is_new_user", isNew);
        return ok(data);
    }

    private static void serveDownload(HttpExchange exchange, String name) throws IOException {
        // Each download request is recorded under "/download/" plus the name, with its Range
        // header, or null when there is none.
        synchronized (LOCK) {
            List<Map<String, Object>> list = requests.get("/download/" + name);
            if (list == null) {
                list = new ArrayList<>();
                requests.put("/download/" + name, list);
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("range", exchange.getRequestHeaders().getFirst("Range"));
            list.add(record);
        }
        byte[] file = new byte[DOWNLOAD_SIZE];
        // Content depends only on the name: byte i is the low 8 bits of i*31 plus the name's hash.
        // Repeated and resumed downloads of one name therefore return the same bytes.
        int seed = name.hashCode();
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31 + seed);
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the start of the range is used; the end is ignored and the rest of the file is
        // sent. "bytes=1000-" gives from 1000. A suffix range "bytes=-500" has an empty start and
        // gives the whole file. A start past the end is clamped, so "bytes=70000-" gives 65536. A
        // non-numeric start throws NumberFormatException, which the handler prints before closing
        // the exchange.
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start.trim()), file.length);
        }
        int status = 200;
        // A start of 0 gets a plain 200 without Content-Range. From 1000 gives 206 with "bytes
        // 1000-65535/65536".
        if (from > 0) {
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int length = file.length - from;
        // For HttpServer, -1 means no body, which is needed when the clamped start leaves 0 bytes;
        // 0 would instead mean a chunked body.
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = exchange.getResponseBody();
        // With length 0 this writes nothing.
        out.write(file, from, length);
        out.close();
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer;
    }

    /**
     * Failure answers carry no data key.
     */
    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static String str(Map<String, Object> params, String key) {
        Object value = params.get(key);
        // A missing key and JSON null both give "". Since whole numbers parse as Long, the number
        // 42 gives "42".
        return value == null ? "" : String.valueOf(value);
    }

    // -------------------------------------------------------------- socket

    private static void acceptSockets(ServerSocket listener) {
        // The loop ends when accept throws, for example once the listener is closed; each client
        // gets its own daemon thread.
        while (!listener.isClosed()) {
            try {
                final Socket client = listener.accept();
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serveSocket(client);
                    }
                }, "union-stub-socket-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Packets both ways: a 16-byte header whose bytes 8..11 hold the body length (big-endian),
     * then a JSON body {"cmd", "data", "ext"}. get_key carries data {time, sign = md5("time=" +
     * time + SOCKET_SIGN_KEY)} and is answered {"code":0,"data":{"key": hex(AES(session key,
     * SOCKET_SIGN_KEY))}}; summary.report_user carries data = hex(AES(report JSON, session key)).
     */
    private static void serveSocket(Socket client) {
        socketConnections.incrementAndGet();
        socketClients.add(client);
        // Empty means get_key has not yet succeeded on this connection; each connection has its
        // own key.
        String sessionKey = "";
        try {
            client.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // Only bytes 8..11 of the header are used; the rest are ignored.
            byte[] head = new byte[16];
            while (true) {
                try {
                    // A stream that ends before a full header breaks the loop. One that ends
                    // inside a body reaches the outer IOException catch. Both paths end in the
                    // finally cleanup.
                    in.readFully(head);
                } catch (EOFException e) {
                    break;
                }
                // Big-endian: bytes 00 00 01 2C give 300.
                int length = (head[8] & 0xff) << 24 | (head[9] & 0xff) << 16 | (head[10] & 0xff) << 8 | (head[11] & 0xff);
                byte[] body = new byte[length];
                in.readFully(body);
                Map<String, Object> packet;
                try {
                    packet = GSON.fromJson(new String(body, StandardCharsets.UTF_8), MAP_TYPE);
                } catch (JsonParseException e) {
                    // A body that is not JSON gets a 400 packet and the connection is closed. The
                    // other errors keep it open.
                    writePacket(out, fail(400, "bad packet"));
                    break;
                }
                String cmd = str(packet, "cmd");
                if ("get_key".equals(cmd)) {
                    Object data = packet.get("data");
                    // data that is not an object is treated as empty, so it fails the sign check.
                    Map<?, ?> keyData = data instanceof Map ? (Map<?, ?>) data : new HashMap<>();
                    // With LONG_OR_DOUBLE, a numeric time such as 12345 reads as "12345", the same
                    // text a string time gives, so the client may send either form.
                    String time = keyData.get("time") == null ? "" : String.valueOf(keyData.get("time"));
                    String sign = keyData.get("sign") == null ? "" : String.valueOf(keyData.get("sign"));
                    // The sign is compared ignoring case. A failed check answers code 1 and the
                    // connection stays open for another try.
                    if (time.isEmpty() || !md5("time=" + time + SOCKET_SIGN_KEY).equalsIgnoreCase(sign)) {
                        writePacket(out, fail(1, "sign error"));
                        continue;
                    }
                    // A later get_key replaces the key, and reports must then be encrypted with
                    // the new one.
                    sessionKey = randomAlnum(16);
                    Map<String, Object> answer = new LinkedHashMap<>();
                    // The 16 alphanumeric characters are 16 UTF-8 bytes, an AES-128 key. It
                    // travels AES-encrypted under SOCKET_SIGN_KEY as uppercase hex.
                    answer.put("key", toHex(aes(Cipher.ENCRYPT_MODE, SOCKET_SIGN_KEY,
                            sessionKey.getBytes(StandardCharsets.UTF_8))));
                    writePacket(out, ok(answer));
                } else if ("summary.report_user".equals(cmd)) {
                    // A report before a successful get_key answers code 2 and the connection stays
                    // open.
                    if (sessionKey.isEmpty()) {
                        writePacket(out, fail(2, "no key"));
                        continue;
                    }
                    Map<String, Object> report;
                    try {
                        // Every failure here is a RuntimeException. Bad hex throws
                        // NumberFormatException, a wrong key or padding comes out of aes() as
                        // IllegalArgumentException, and bad JSON as JsonParseException. All of
                        // them answer code 3.
                        byte[] plain = aes(Cipher.DECRYPT_MODE, sessionKey, fromHex(str(packet, "data")));
                        report = GSON.fromJson(new String(plain, StandardCharsets.UTF_8), MAP_TYPE);
                    } catch (RuntimeException e) {
                        report = null;
                    }
                    // This also catches a report that decrypts to the JSON literal null.
                    if (report == null) {
                        writePacket(out, fail(3, "decrypt error"));
                        continue;
                    }
                    synchronized (LOCK) {
                        socketReports.add(report);
                    }
                    writePacket(out, ok(new LinkedHashMap<String, Object>()));
                } else {
                    // Unknown commands, including a packet without cmd, answer code 4 and the loop
                    // goes on.
                    writePacket(out, fail(4, "unknown cmd " + cmd));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            // Runs on every exit, so socketConnections and socketClients drop the client even
            // after an IOException.
            socketConnections.decrementAndGet();
            socketClients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Header and body in one write, as SocketManager reads a packet with one read. */
    private static void writePacket(OutputStream out, Map<String, Object> answer) throws IOException {
        // Header bytes other than 8..11 stay 0.
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[16 + body.length];
        // The length is written big-endian; each (byte) cast keeps the low 8 bits of its shift, so
        // 300 becomes 00 00 01 2C.
        packet[8] = (byte) (body.length >> 24);
        packet[9] = (byte) (body.length >> 16);
        packet[10] = (byte) (body.length >> 8);
        packet[11] = (byte) body.length;
        System.arraycopy(body, 0, packet, 16, body.length);
        out.write(packet);
        out.flush();
    }

    // -------------------------------------------------------------- crypto

    private static byte[] aes(int mode, String key, byte[] input) {
        try {
            // ECB takes no IV, so the key alone encrypts and decrypts on both ends. The key's
            // UTF-8 bytes must be 16, 24 or 32 long, or init throws, which comes out as
            // IllegalArgumentException.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // toHex gives uppercase, so the digest is lowercased here, giving 32 lowercase hex
            // characters.
            return toHex(digest).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two uppercase hex digits per byte. The & 0xff keeps negative bytes from sign-extending, so
     * -1 gives "FF".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    private static byte[] fromHex(String hex) {
        // Reads pairs of characters, so an odd trailing character is dropped; parseInt accepts
        // either case.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * size random bytes as lowercase hex, so 16 gives 32 characters.
     */
    private static String randomHex(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return toHex(bytes).toLowerCase();
    }

    private static String randomAlnum(int size) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Each character is drawn uniformly from the 62 letters and digits.
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        // Reads until read() returns -1. The > 0 test also stops on 0, which a blocking stream
        // returns only for an empty buffer.
        for (int n; (n = in.read(bytes)) > 0; ) {
            buffer.write(bytes, 0, n);
        }
        // The body is decoded as UTF-8 only at the end, so multi-byte characters split across
        // reads stay intact.
        return buffer.toString("UTF-8");
    }
}

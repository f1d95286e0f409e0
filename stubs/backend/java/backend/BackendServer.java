// Stand-in for the vendor's API server at https://backend.example:8080/ that ApiClient talks to (devices, accounts, proxy servers, orders, ads, launch report), state in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Alone: {@code java stubs/backend/java/backend/BackendServer.java} from the project root. In a test
 * JVM: {@link #ensureStarted()}. Settings: stubs/backend/backend.properties. It speaks HTTPS with the
 * key in tls.keystore, which it makes with the JDK's keytool when missing; a client trusts it by
 * taking that file as its trust store (the pom does so for the tests). A 2xx reply is the JSON
 * the app parses; an error is status 400 with the error key (ErrorMessages' keys) as the whole body.
 * A body goes gzipped to a request that accepts gzip, as the app's do.
 * Robolectric loads this class once per sandbox, so the server and its state live in one JVM-wide
 * holder of JDK types that every copy of the class shares.
 */
public class BackendServer {

    public static final int PORT = 8080;
    private static final long TOKEN_SECONDS = 30L * 24 * 3600;
    // RegistActivity sends "2" (Android, as GET device's device_type "2").
    private static final List<String> CHANNELS = List.of("2", "e_s_googleplay", "c_s_zhongguo");
    private static final Pattern DAYS = Pattern.compile("(\\d+)days$");
    private static final Pattern VER = Pattern.compile("\"Ver\"\\s*:\\s*\"?(\\d+)");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** With the argument "keystore" (the build's step before the tests): makes the TLS key store only. */
    public static void main(String[] args) throws Exception {
        if (args.length == 1 && args[0].equals("keystore")) {
            keyStore(settings());
            return;
        }
        ensureStarted();
        Thread.currentThread().join();
    }

    private static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (Reader r = Files.newBufferedReader(Path.of("stubs/backend/backend.properties"))) {
            settings.load(r);
        }
        return settings;
    }

    /** Starts the server on port 8080 once per JVM (daemon threads); settings relative to the working directory. */
    @SuppressWarnings("unchecked")
    public static void ensureStarted() {
        Map<String, Object> s = state();
        synchronized (s) {
            if (s.containsKey("server")) return;
            try {
                Properties settings = settings();
                s.put("settings", settings);
                for (String k : new String[]{"devices", "accounts", "orders", "pushTokens"}) s.put(k, new LinkedHashMap<>());
                s.put("connections", new ArrayList<String>());
                s.put("disconnections", new ArrayList<String>());
                s.put("seq", new AtomicLong(10000000));
                s.put("paid", new AtomicBoolean(false));
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls(settings)));
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread t = new Thread(task, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", BackendServer::handle);
                Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon
                starter.setDaemon(true);
                starter.start();
                starter.join();
                s.put("server", server);
                log("listening on port " + PORT);
            } catch (IOException | InterruptedException | GeneralSecurityException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
    }

    /** The TLS context of the key pair for backend.example in tls.keystore. */
    private static SSLContext tls(Properties settings)
            throws IOException, InterruptedException, GeneralSecurityException {
        Path store = keyStore(settings);
        char[] password = settings.getProperty("tls.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** The key store file of tls.keystore, made with a new key pair for backend.example when missing. */
    private static Path keyStore(Properties settings) throws IOException, InterruptedException {
        Path store = Path.of(settings.getProperty("tls.keystore"));
        if (!Files.exists(store)) {
            Files.createDirectories(store.toAbsolutePath().getParent());
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=backend.example", "-ext", "san=dns:backend.example", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", settings.getProperty("tls.password")).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        return store;
    }

    /** Test-only billing switch: false (the default) answers every payment check unpaid. */
    public static void setPaid(boolean paid) {
        ((AtomicBoolean) state().get("paid")).set(paid);
    }

    /**
     * Test-only: each JSON reply passes through rewrite first, as a Wi-Fi login page or a broken
     * server alters it; null: none.
     */
    public static void rewriteReplies(UnaryOperator<String> rewrite) {
        if (rewrite == null) state().remove("rewrite");
        else state().put("rewrite", rewrite);
    }

    /** The last reset code "mailed" to that address, or null. */
    public static String verifyCode(String email) {
        synchronized (state()) {
            Map<String, String> a = accountByEmail(email);
            return a == null ? null : a.get("verify_code");
        }
    }

    /** Ends the time of that account now. */
    public static void expireAccount(String email) {
        synchronized (state()) {
            accountByEmail(email).put("expire_in", String.valueOf(now() - 1));
        }
    }

    /** Device ids in the order their connections were reported. */
    public static List<String> connections() {
        return copy("connections");
    }

    /** Device ids in the order their disconnections were reported. */
    public static List<String> disconnections() {
        return copy("disconnections");
    }

    public static String pushToken(String deviceId) {
        synchronized (state()) {
            return BackendServer.<String>table("pushTokens").get(deviceId);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().computeIfAbsent("backend.BackendServer.state", k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> table(String name) {
        return (Map<String, V>) state().get(name);
    }

    @SuppressWarnings("unchecked")
    private static List<String> copy(String name) {
        synchronized (state()) {
            return new ArrayList<>((List<String>) state().get(name));
        }
    }

    private static String setting(String key) {
        return ((Properties) state().get("settings")).getProperty(key, "").trim();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String nextId() {
        return String.valueOf(((AtomicLong) state().get("seq")).incrementAndGet());
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** A failed request: its error key goes back as the body. */
    private static class Failure extends Exception {
        final int status;

        Failure(int status, String key) {
            super(key, null, false, false);
            this.status = status;
        }
    }

    private static Failure fail(String key) {
        return new Failure(400, key);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String api = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (api.startsWith("ad/") && method.equals("GET")) {
                body = adImage(api);
                type = "image/png";
            } else if (api.startsWith("download/") && method.equals("GET")) {
                body = download(api);
                type = "application/vnd.android.package-archive";
            } else {
                String raw = method.equals("GET") ? ex.getRequestURI().getRawQuery()
                        : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> p = form(raw);
                Object reply;
                synchronized (state()) {
                    reply = route(method + " " + api, p, ex);
                }
                @SuppressWarnings("unchecked")
                UnaryOperator<String> rewrite = (UnaryOperator<String>) state().get("rewrite");
                body = (rewrite == null ? json(reply) : rewrite.apply(json(reply))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            status = f.status;
            type = "text/plain; charset=utf-8";
            body = f.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        log(method + " " + api + " -> " + status + (status == 200 ? "" : " " + new String(body, StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("Content-Type", type);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object route(String call, Map<String, String> p, HttpExchange ex) throws Failure {
        Map<String, String> account = account(ex);
        switch (call) {
            case "GET device":
                return device(p);
            case "POST user":
                return register(p);
            case "POST access_token":
                return login(p);
            case "GET user":
                return userInfo(tokenAccount(account, p));
            case "PUT password":
                return changePassword(tokenAccount(account, null), p);
            case "POST forgot_pass":
                return sendCode(p);
            case "GET forgot_pass":
                return verify(p);
            case "PUT forgot_pass":
                return reset(p);
            case "GET server":
                return server(p, account);
            case "POST server":
                return connect(p);
            case "PUT server":
                return disconnect(p);
            case "POST push_token":
                return pushToken(p);
            case "GET advertise":
                return ads(ex);
            case "POST preorder":
                return preorder(p, account);
            case "POST order":
                return payOrder(p, account);
            case "POST android_receipt":
                return receipt(p, account);
            case "POST launch":
                return launch(p, ex);
            default:
                throw new Failure(404, "not_found");
        }
    }

    // ---- devices and accounts

    private static Map<String, String> device(Map<String, String> p) throws Failure {
        String udid = p.getOrDefault("udid", "");
        String type = p.getOrDefault("device_type", "");
        if (udid.isEmpty() || udid.equals("null")) throw fail("unavail_udid");
        if (!type.equals("1") && !type.equals("2")) throw fail("unavail_device_type");
        Map<String, Map<String, String>> devices = table("devices");
        for (Map<String, String> d : devices.values()) {
            if (d.get("UDID").equals(udid)) return d;
        }
        Map<String, String> d = new LinkedHashMap<>();
        String id = nextId();
        d.put("device_id", id);
        d.put("device_name", "U" + id);
        d.put("device_type", type);
        d.put("buyed", "0");
        d.put("trial", "1");
        d.put("expire_in", String.valueOf(now() + Long.parseLong(setting("trial.seconds"))));
        d.put("connected", "0");
        d.put("UDID", udid);
        devices.put(id, d);
        return d;
    }

    private static Map<String, String> knownDevice(Map<String, String> p) throws Failure {
        Map<String, String> d = BackendServer.<Map<String, String>>table("devices").get(p.getOrDefault("device_id", ""));
        if (d == null) throw fail("invalid_device");
        return d;
    }

    private static Map<String, String> accountByEmail(String email) {
        for (Map<String, String> a : BackendServer.<Map<String, String>>table("accounts").values()) {
            if (a.get("email").equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    /** The account whose valid token the request carries, or null. */
    private static Map<String, String> account(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("X-middle-token");
        if (token == null || token.isEmpty()) return null;
        for (Map<String, String> a : BackendServer.<Map<String, String>>table("accounts").values()) {
            if (token.equals(a.get("access_token")) && Long.parseLong(a.get("token_expires")) > now()) return a;
        }
        return null;
    }

    /** The token's account, which must be bound to the device that the request names (if it names one). */
    private static Map<String, String> tokenAccount(Map<String, String> account, Map<String, String> p) throws Failure {
        if (account == null) throw fail("unavail_user");
        if (p != null && !knownDevice(p).get("device_id").equals(account.get("device_id"))) throw fail("invalid_device");
        return account;
    }

    private static Map<String, Object> userInfo(Map<String, String> a) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : new String[]{"uid", "username", "expire_in", "device_id", "trial"}) u.put(k, a.get(k));
        return u;
    }

    private static Map<String, Object> session(Map<String, String> a) {
        a.put("access_token", hex(16));
        a.put("token_expires", String.valueOf(now() + TOKEN_SECONDS));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", a.get("uid"));
        r.put("access_token", a.get("access_token"));
        r.put("create_time", a.get("create_time"));
        r.put("token_expires_in", String.valueOf(TOKEN_SECONDS));
        r.put("user_info", userInfo(a));
        return r;
    }

    private static Object register(Map<String, String> p) throws Failure {
        String email = p.getOrDefault("email", "");
        String password = p.getOrDefault("password", "");
        if (!CHANNELS.contains(p.getOrDefault("channel", ""))) throw fail("unavail_channel");
        Map<String, String> d = knownDevice(p);
        if (email.isEmpty() || password.isEmpty()) throw fail("user_register_failed");
        if (accountByEmail(email) != null) throw fail("email_exist");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("uid", nextId());
        a.put("username", email);
        a.put("email", email);
        a.put("password", password);
        a.put("device_id", d.get("device_id"));
        a.put("expire_in", d.get("expire_in"));
        a.put("trial", d.get("trial"));
        a.put("create_time", String.valueOf(now()));
        table("accounts").put(a.get("uid"), a);
        return session(a);
    }

    private static Object login(Map<String, String> p) throws Failure {
        Map<String, String> a = accountByEmail(p.getOrDefault("email", ""));
        if (a == null) throw fail("email_not_exist");
        if (!a.get("password").equals(p.get("password"))) throw fail("invalid_password");
        a.put("device_id", knownDevice(p).get("device_id"));
        return session(a);
    }

    private static Object changePassword(Map<String, String> a, Map<String, String> p) throws Failure {
        if (!a.get("password").equals(p.get("old_password"))) throw fail("invalid_password_old");
        if (p.getOrDefault("new_password", "").isEmpty()) throw fail("invalid_password");
        a.put("password", p.get("new_password"));
        return userInfo(a);
    }

    // ---- forgotten password: a 6-digit code "mailed" (logged), checked, then the new password

    private static Map<String, Object> mailReply(Map<String, String> a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", a.get("uid"));
        r.put("email", a.get("email"));
        return r;
    }

    private static Map<String, String> byUid(Map<String, String> p) throws Failure {
        Map<String, String> a = BackendServer.<Map<String, String>>table("accounts").get(p.getOrDefault("uid", ""));
        if (a == null) throw fail("unavail_uid");
        return a;
    }

    private static Object sendCode(Map<String, String> p) throws Failure {
        Map<String, String> a = accountByEmail(p.getOrDefault("email", ""));
        if (a == null) throw fail("email_not_exist");
        a.put("verify_code", String.format("%06d", RANDOM.nextInt(1000000)));
        a.remove("code_ok");
        log("mail to " + a.get("email") + ": your UltraSpeed verification code is " + a.get("verify_code"));
        return mailReply(a);
    }

    private static Object verify(Map<String, String> p) throws Failure {
        Map<String, String> a = byUid(p);
        String code = a.get("verify_code");
        if (code == null || !code.equals(p.get("verify_code"))) throw fail("verify_code_error");
        a.put("code_ok", "1");
        return mailReply(a);
    }

    private static Object reset(Map<String, String> p) throws Failure {
        Map<String, String> a = byUid(p);
        if (a.get("code_ok") == null) throw fail("verify_code_error");
        if (p.getOrDefault("new_password", "").isEmpty()) throw fail("invalid_password");
        a.put("password", p.get("new_password"));
        a.remove("verify_code");
        a.remove("code_ok");
        return mailReply(a);
    }

    // ---- the proxy server and the connection reports

    private static Object server(Map<String, String> p, Map<String, String> account) throws Failure {
        Map<String, String> d = knownDevice(p);
        Map<String, String> holder = account != null ? account : d;
        if (Long.parseLong(holder.get("expire_in")) <= now()) throw fail("user_expired");
        if (setting("proxy.hostname").isEmpty()) throw fail("available_server_empty");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("uid", account == null ? "" : account.get("uid"));
        r.put("device_id", d.get("device_id"));
        r.put("hostname", setting("proxy.hostname"));
        r.put("server_id", setting("proxy.server_id"));
        r.put("server_port", setting("proxy.port"));
        r.put("server_pass", setting("proxy.password"));
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Object connect(Map<String, String> p) throws Failure {
        Map<String, String> d = knownDevice(p);
        if (!setting("proxy.server_id").equals(p.get("server_id"))) throw fail("unavail_server_id");
        if (!setting("proxy.port").equals(p.get("server_port"))) throw fail("unavail_server_port");
        if (!setting("proxy.password").equals(p.get("server_pass"))) throw fail("unavail_server_pass");
        for (String k : new String[]{"server_id", "server_port", "server_pass"}) d.put(k, p.get(k));
        d.put("connected", "1");
        ((List<String>) state().get("connections")).add(d.get("device_id"));
        return d;
    }

    @SuppressWarnings("unchecked")
    private static Object disconnect(Map<String, String> p) throws Failure {
        Map<String, String> d = knownDevice(p);
        d.put("connected", "0");
        ((List<String>) state().get("disconnections")).add(d.get("device_id"));
        return d;
    }

    private static Object pushToken(Map<String, String> p) throws Failure {
        Map<String, String> d = knownDevice(p);
        table("pushTokens").put(d.get("device_id"), p.getOrDefault("push_token", ""));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("device_id", d.get("device_id"));
        r.put("push_token", p.get("push_token"));
        return r;
    }

    // ---- ads and downloads, served by the stand-in itself

    private static String base(HttpExchange ex) {
        return "https://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    private static Object ads(HttpExchange ex) {
        List<Object> data = new ArrayList<>();
        for (int i = 1; !setting("ad." + i + ".color").isEmpty(); i++) {
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("image", base(ex) + "ad/" + i + ".png");
            ad.put("url", setting("ad." + i + ".url"));
            data.add(ad);
        }
        return Collections.singletonMap("data", data);
    }

    /** A solid placeholder in the ad's colour. */
    private static byte[] adImage(String path) throws Failure, IOException {
        String color = setting("ad." + path.replaceAll("^ad/(\\d+)\\.png$", "$1") + ".color");
        if (color.isEmpty()) throw new Failure(404, "not_found");
        BufferedImage img = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        int rgb = 0xFF000000 | Integer.parseInt(color, 16);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The newest version's file: a small stand-in for the package. */
    private static byte[] download(String path) throws Failure {
        if (!path.equals("download/" + setting("update.file"))) throw new Failure(404, "not_found");
        return ("UltraSpeed " + setting("update.version_name") + " package stand-in\n").getBytes(StandardCharsets.UTF_8);
    }

    // ---- orders: payment verification is a billing service, so it answers unpaid unless setPaid(true)

    private static int days(String product) throws Failure {
        Matcher m = DAYS.matcher(product == null ? "" : product);
        if (!m.find() || setting("price." + m.group(1)).isEmpty()) throw fail("unavail_product");
        return Integer.parseInt(m.group(1));
    }

    private static Object preorder(Map<String, String> p, Map<String, String> account) throws Failure {
        Map<String, String> d = knownDevice(p);
        String payType = p.getOrDefault("pay_type", "");
        String product = p.get("product");
        int days = days(product);
        if (!payType.equals("2") && !payType.equals("4")) throw fail("unavail_pay_type");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("order_id", "UO" + nextId());
        o.put("uid", account == null ? "" : account.get("uid"));
        o.put("device_id", d.get("device_id"));
        o.put("product", product);
        o.put("pay_type", payType);
        o.put("price", setting("price." + days));
        o.put("status", "0");
        o.put("create_time", String.valueOf(now()));
        o.put("update_time", String.valueOf(now()));
        if (payType.equals("4")) {
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("nonce_str", hex(16));
            wx.put("prepay_id", "wx" + hex(14));
            o.put("wx_param", wx);
        }
        table("orders").put((String) o.get("order_id"), o);
        return o;
    }

    private static void checkPaid() throws Failure {
        if (!((AtomicBoolean) state().get("paid")).get()) throw new Failure(402, "order_unpaid");
    }

    /** Adds the days to the device's time (and to the account's, when one is logged in). */
    private static void extend(Map<String, String> d, Map<String, String> account, int days) {
        for (Map<String, String> h : account == null ? List.of(d) : List.of(d, account)) {
            long from = Math.max(now(), Long.parseLong(h.get("expire_in")));
            h.put("expire_in", String.valueOf(from + days * 86400L));
            h.put("trial", "0");
        }
        d.put("buyed", "1");
    }

    private static Object payOrder(Map<String, String> p, Map<String, String> account) throws Failure {
        Map<String, String> d = knownDevice(p);
        Map<String, Object> o = BackendServer.<Map<String, Object>>table("orders").get(p.getOrDefault("order_id", ""));
        if (o == null || !d.get("device_id").equals(o.get("device_id"))) throw fail("order_not_exist");
        if ("1".equals(o.get("status"))) throw fail("order_paid");
        checkPaid();
        o.put("status", "1");
        o.put("update_time", String.valueOf(now()));
        extend(d, account, days((String) o.get("product")));
        return o;
    }

    private static Object receipt(Map<String, String> p, Map<String, String> account) throws Failure {
        Map<String, String> d = knownDevice(p);
        if (p.getOrDefault("receipt", "").isEmpty()) throw fail("invalid_receipt");
        checkPaid();
        extend(d, account, days(p.get("product")));
        return d;
    }

    // ---- launch report: offers the newest version to an older app

    private static Object launch(Map<String, String> p, HttpExchange ex) throws Failure {
        Matcher m = VER.matcher(p.getOrDefault("data", ""));
        if (!m.find()) throw fail("invalid_data");
        String lang = ex.getRequestHeaders().getFirst("Accept-Language");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Country", lang != null && lang.contains("-") ? lang.substring(lang.indexOf('-') + 1).toUpperCase() : "");
        r.put("ErrLog", 0);
        r.put("Status", "ok");
        if (Long.parseLong(m.group(1)) < Long.parseLong(setting("update.version_code"))) {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Ver", setting("update.version_code"));
            u.put("Name", setting("update.version_name"));
            u.put("Url", base(ex) + "download/" + setting("update.file"));
            u.put("Log", setting("update.log"));
            u.put("Force", Integer.parseInt(setting("update.force")));
            r.put("Update", u);
        }
        return r;
    }

    // ---- wire formats

    private static Map<String, String> form(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<?>) o) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}

/*
 * SyncServer: a small stand-in for the app's sync server, used by the tests and the start command.
 *
 * The real server is out of reach, so this one answers the same requests on 127.0.0.1:
 *  - HTTP on port 80: the connectivity check (any path outside /service/ answers 200; a path
 *    ending in version.txt answers the app_version), and the JSON services check_user,
 *    get_details, check_type_sync and sync_api under /service/;
 *  - FTP on port 21 (Apache FtpServer), store root target/ftp-root, where the app uploads
 *    file_zip/<report>.zip before calling sync_api.
 * Every answer is computed from stubs/server/syncserver/data.json (read at start, relative to
 * the working directory) and the request. Host names reach it through the hosts file stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts).
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncServer {

    static final String DATA_FILE = "stubs/server/syncserver/data.json";
    static final String HOST = "127.0.0.1";
    static final int HTTP_PORT = 80;
    static final int FTP_PORT = 21;
    static final String PASSIVE_PORTS = "2121-2130";

    private static boolean started;
    private static JSONObject data;
    private static HttpServer http;
    private static FtpServer ftp;
    private static final Set<String> synced = ConcurrentHashMap.newKeySet();

    private SyncServer() {
    }

    /** Starts HTTP and FTP once per class loader; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // Quiet FtpServer and MINA if slf4j-simple happens to be the binding (must precede logger creation).
        System.setProperty("org.slf4j.simpleLogger.log.org.apache.ftpserver", "warn");
        System.setProperty("org.slf4j.simpleLogger.log.org.apache.mina", "warn");
        try {
            data = new JSONObject(Files.readString(new File(DATA_FILE).toPath(), StandardCharsets.UTF_8));
            Files.createDirectories(ftpRoot().toPath());
            startHttp();
            startFtp();
            started = true;
        } catch (Exception e) {
            if (http != null) {
                http.stop(0);
                http = null;
            }
            throw new IllegalStateException("SyncServer could not start: " + e, e);
        }
    }

    /** The FTP store root: target/ftp-root under the working directory. */
    public static File ftpRoot() {
        return new File("target/ftp-root").getAbsoluteFile();
    }

    /** Whether sync_api has accepted the upload of that zip (with or without ".zip"). */
    public static boolean isSynced(String fileName) {
        return synced.contains(fileName) || synced.contains(fileName + ".zip");
    }

    // ---------------------------------------------------------------- HTTP

    private static void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sync-server-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", SyncServer::handle);
        http.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/service/")) {
                String body = path.endsWith("version.txt") ? String.valueOf(data.getInt("app_version")) : "ok";
                send(ex, 200, "text/plain; charset=utf-8", body);
                return;
            }
            Map<String, String> p = params(ex);
            JSONObject answer;
            switch (path.replaceAll("/+$", "")) {
                case "/service/check_user": answer = checkUser(p); break;
                case "/service/get_details": answer = getDetails(p); break;
                case "/service/check_type_sync": answer = checkTypeSync(p); break;
                case "/service/sync_api": answer = syncApi(p); break;
                default:
                    send(ex, 404, "application/json; charset=utf-8",
                            fail(0, "Unknown service " + path).toString());
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", fail(0, "Server error: " + e).toString());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query string parameters, plus those of a form-encoded POST body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- services

    private static JSONObject fail(int success, String message) {
        try {
            return new JSONObject().put("success", success).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject findUser(String email) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email == null ? "" : email.trim())) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The message why this login may not use the services, or null when it may. */
    private static String loginProblem(Map<String, String> p, String userKey) throws JSONException {
        JSONObject user = findUser(p.get(userKey));
        if (user == null || !user.getString("password").equals(p.get("password"))) {
            return "Invalid username or password";
        }
        return user.getBoolean("active") ? null : "Inactive account";
    }

    /** check_user: 1 ok (groups, ward), 2 inactive, 3 wrong password, 0 unknown email. */
    private static JSONObject checkUser(Map<String, String> p) throws JSONException {
        JSONObject user = findUser(p.get("email"));
        JSONObject a;
        if (user == null) {
            a = fail(0, "User not registered");
        } else if (!user.getString("password").equals(p.get("password"))) {
            a = fail(3, "Incorrect password");
        } else if (!user.getBoolean("active")) {
            a = fail(2, "Inactive account");
        } else {
            a = fail(1, "User found").put("groups", user.getString("groups")).put("ward", user.getString("ward"));
        }
        return a.put("app_version", data.getInt("app_version"));
    }

    /** get_details: wards, contracts, units, scopes and observation items for a valid login. */
    private static JSONObject getDetails(Map<String, String> p) throws JSONException {
        String problem = loginProblem(p, "username");
        if (problem != null) {
            return fail(2, problem);
        }
        Map<Integer, String> scopeNames = new HashMap<>();
        JSONArray scopes = new JSONArray();
        JSONArray src = data.getJSONArray("scopes");
        for (int i = 0; i < src.length(); i++) {
            JSONObject s = src.getJSONObject(i);
            scopeNames.put(s.getInt("id"), s.getString("name"));
            scopes.put(new JSONObject()
                    .put("orderid", s.getInt("id")).put("pname", s.getString("name"))       // New_Home
                    .put("scope_id", s.getInt("id")).put("scope_name", s.getString("name")) // Old_Home
                    .put("status", s.getString("status")));
        }
        JSONArray wards = new JSONArray();
        src = data.getJSONArray("wards");
        for (int i = 0; i < src.length(); i++) {
            JSONObject w = src.getJSONObject(i);
            wards.put(new JSONObject().put("ward_no", w.getString("ward_no")).put("ward_code", w.getString("ward_code")));
        }
        JSONArray contracts = new JSONArray();
        src = data.getJSONArray("contracts");
        for (int i = 0; i < src.length(); i++) {
            JSONObject c = src.getJSONObject(i);
            contracts.put(new JSONObject()
                    .put("scope_id", String.valueOf(c.getInt("scope_id")))
                    .put("contract_scope", scopeNames.getOrDefault(c.getInt("scope_id"), ""))
                    .put("contract_id", c.getString("contract_id"))
                    .put("contract_name", c.getString("contract_name"))
                    .put("description", c.getString("description"))
                    .put("contract_year", c.getString("contract_year"))
                    .put("ward", c.getString("ward"))
                    .put("ward_code", c.getString("ward_code")));
        }
        JSONArray units = new JSONArray();
        src = data.getJSONArray("units");
        for (int i = 0; i < src.length(); i++) {
            JSONObject u = src.getJSONObject(i);
            units.put(new JSONObject().put("id", u.getInt("id")).put("unit", u.getString("unit")));
        }
        JSONArray items = new JSONArray();
        src = data.getJSONArray("observation_items");
        for (int i = 0; i < src.length(); i++) {
            JSONObject o = src.getJSONObject(i);
            items.put(new JSONObject().put("observation_id", o.getInt("observation_id"))
                    .put("contract_id", o.getString("contract_id"))
                    .put("observation_items", o.getString("observation_items")));
        }
        return fail(1, "Details found").put("wards", wards).put("contract", contracts).put("unit", units)
                .put("scopes", scopes).put("observation_items", items);
    }

    /** check_type_sync: the event list. */
    private static JSONObject checkTypeSync(Map<String, String> p) throws JSONException {
        if (!p.containsKey("sql")) {
            return fail(0, "Missing parameter sql");
        }
        JSONArray events = new JSONArray();
        JSONArray src = data.getJSONArray("events");
        for (int i = 0; i < src.length(); i++) {
            events.put(new JSONObject().put("events", src.getString(i)));
        }
        return fail(1, "Events found").put("events", events);
    }

    /** sync_api: accepts an uploaded file_zip/<file_name> that is a zip holding a .db entry. */
    private static JSONObject syncApi(Map<String, String> p) throws JSONException {
        String problem = loginProblem(p, "username");
        if (problem != null) {
            return fail(0, problem);
        }
        String name = p.getOrDefault("file_name", "");
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            return fail(0, "Missing or invalid file_name");
        }
        File zip = new File(new File(ftpRoot(), "file_zip"), name);
        if (!zip.isFile()) {
            return fail(0, "No uploaded file " + name + " in file_zip");
        }
        boolean hasDb = false;
        try (ZipFile z = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                hasDb |= e.nextElement().getName().endsWith(".db");
            }
        } catch (IOException e) {
            return fail(0, "Uploaded file " + name + " is not a zip");
        }
        if (!hasDb) {
            return fail(0, "Uploaded file " + name + " holds no .db file");
        }
        synced.add(name);
        return fail(1, "Synced " + name);
    }

    // ---------------------------------------------------------------- FTP

    private static void startFtp() throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(FTP_PORT);
        DataConnectionConfigurationFactory dataConf = new DataConnectionConfigurationFactory();
        dataConf.setPassivePorts(PASSIVE_PORTS);
        dataConf.setPassiveAddress(HOST);
        dataConf.setPassiveExternalAddress(HOST);
        listener.setDataConnectionConfiguration(dataConf.createDataConnectionConfiguration());

        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = umf.createUserManager();
        List<Authority> write = new ArrayList<>();
        write.add(new WritePermission());
        JSONArray logins = data.getJSONArray("ftp_users");
        for (int i = 0; i < logins.length(); i++) {
            BaseUser u = new BaseUser();
            u.setName(logins.getJSONObject(i).getString("username"));
            u.setPassword(logins.getJSONObject(i).getString("password"));
            u.setHomeDirectory(ftpRoot().getPath());
            u.setAuthorities(write);
            users.save(u);
        }

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
    }
}

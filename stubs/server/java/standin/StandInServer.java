package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's own backend, which can't be had here: a small HTTP server that answers
 * the paths of RequestConfig ("/api/" + the constant's name) from the data file beside it
 * (data.json), keeps what the app posts for the length of its run, and serves the files of the
 * folder beside it (files/). Run it with the README's command (port 8230), or start it from a test
 * on a free loopback port.
 */
public class StandInServer {
    /** One request as the server saw it: method, path, form fields and the session's user. */
    public static class Request {
        public final String method, path, user;
        public final Map<String, String> form;

        Request(String method, String path, Map<String, String> form, String user) {
            this.method = method;
            this.path = path;
            this.form = form;
            this.user = user;
        }
    }

    /** An answer other than 200. */
    static class Reply extends Exception {
        final int status;
        final JSONObject body;

        Reply(int status, String code, String message) {
            super(message);
            this.status = status;
            this.body = new JSONObject();
            put(body, "errorCode", code);
            put(body, "errorMessage", message);
        }
    }

    final File dir;
    final JSONObject data;
    private final HttpServer http;
    /** session id to login name */
    final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** every request, oldest first */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** every uploaded file: name, path, size and sha, with the path it was posted to */
    public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());

    public StandInServer(int port) throws Exception {
        dir = new File(System.getProperty("standin.dir", "stubs/server"));
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8230);
        System.out.println("stand-in server on port " + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests made to one path, oldest first. */
    public List<Request> requestsTo(String path) {
        List<Request> list = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                requests.add(new Request(ex.getRequestMethod(), path, new LinkedHashMap<String, String>(), user(ex)));
                send(ex, 200, upload(path, type, body).toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            requests.add(new Request(ex.getRequestMethod(), path, form, user(ex)));
            if (path.startsWith("/api/")) {
                String[] parts = path.substring(5).split("/", 2);
                JSONObject answer = api(parts[0], parts.length > 1 ? parts[1] : "", form, ex);
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                file(ex, path);
            }
        } catch (Reply reply) {
            send(ex, reply.status, reply.body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    JSONObject api(String name, String rest, Map<String, String> form, HttpExchange ex) throws Exception {
        switch (name) {
            case "LoginActivity_getCookie":
                return login(form, ex);
            default:
                throw new Reply(404, "notfound", "no such path: " + name);
        }
    }

    private JSONObject login(Map<String, String> form, HttpExchange ex) throws Reply {
        JSONObject user = findUser(form.get("user"));
        if (user == null) {
            throw new Reply(401, "unknown", "user does not exist");
        }
        if (user.optBoolean("disabled")) {
            throw new Reply(403, "disabled", "user is disabled");
        }
        if (!user.optString("password").equals(form.get("password"))) {
            throw new Reply(401, "badcredentials", "wrong user name or password");
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user.optString("loginName"));
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return put(new JSONObject(), "status", "ok");
    }

    JSONObject findUser(String loginName) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optString("loginName").equals(loginName)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** The login name of the request's session, or null. */
    String user(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    /** Stores the "file" part of a multipart form under files/uploads and answers what it stored. */
    private JSONObject upload(String path, String type, byte[] body) throws Exception {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=\"")) {
                continue;
            }
            String headers = part.substring(0, head);
            String name = headers.substring(headers.indexOf("filename=\"") + 10);
            name = new String(name.substring(0, name.indexOf('"')).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            File saved = new File(new File(dir, "files/uploads"), System.nanoTime() + "_" + name);
            saved.getParentFile().mkdirs();
            Files.write(saved.toPath(), content);
            saved.deleteOnExit();
            JSONObject stored = new JSONObject();
            put(stored, "name", name);
            put(stored, "path", "/uploads/" + saved.getName());
            put(stored, "size", content.length);
            put(stored, "sha", sha1(content));
            put(stored, "postedTo", path);
            uploads.add(stored);
            return stored;
        }
        throw new Reply(400, "nofile", "no file in the form");
    }

    private void file(HttpExchange ex, String path) throws IOException, Reply {
        File file = new File(new File(dir, "files"), path);
        if (path.contains("..") || !file.isFile()) {
            throw new Reply(404, "notfound", "no such file: " + path);
        }
        send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + ("application/octet-stream".equals(type) ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : null);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    static String sha1(byte[] content) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

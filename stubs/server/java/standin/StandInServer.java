/* Stand-in for the app's own backend server, which can't be had here (see the class comment). */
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    /** the data file's content, which a test may change */
    public final JSONObject data;
    private final HttpServer http;
    /** session id to login name */
    final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    /** the ids of the receipt messages delivered */
    final java.util.Set<String> delivered = Collections.synchronizedSet(new java.util.HashSet<String>());
    /** files that arrive in pieces, by name */
    final Map<String, ByteArrayOutputStream> pieces = new ConcurrentHashMap<String, ByteArrayOutputStream>();
    /** the common functions that each user saved during this run */
    final Map<String, JSONArray> savedUserFuncs = new ConcurrentHashMap<String, JSONArray>();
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
            if (path.equals("/file")) {
                requests.add(new Request(ex.getRequestMethod(), path, parse(ex.getRequestURI().getRawQuery()), user(ex)));
                fileServer(ex, type, body);
                return;
            }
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
            case "LoadGuide":
                JSONObject guide = data.optJSONObject("guide");
                return guide == null ? new JSONObject() : detail(new JSONObject().put("versionId", guide.getString("versionId"))
                        .put("linkPageConfigImages", guide.getJSONArray("images")));
            case "LoginActivity_getUserInfo":
                return userInfo(sessionUser(ex), form, ex);
            case "LoadUserFuncs":
                return new JSONObject().put("userFuncs", userFuncs(sessionUser(ex)));
            case "SaveUserFuncs":
                return saveUserFuncs(sessionUser(ex), new JSONObject(form.get("jsonparm")).getJSONArray("userFuncs"));
            case "HomeFragment_initUpdateSize":
                JSONObject counts = sessionUser(ex).optJSONObject("counts");
                return detail(counts == null ? new JSONObject() : counts);
            case "StatisticalFunction":
                return new JSONObject().put("status", "ok");
            case "CommunicateFragment_requestData":
                sessionUser(ex);
                return new JSONObject().put("list", employees(null, null));
            case "CommunicateFragment_search":
                sessionUser(ex);
                return new JSONObject().put("list", employees(null, form.get("name")));
            case "CompanySectionFragment_getNetDepartment":
                sessionUser(ex);
                JSONArray org = new JSONArray();
                for (int i = 0; i < data.getJSONArray("departments").length(); i++) {
                    JSONObject dept = data.getJSONArray("departments").getJSONObject(i);
                    if (dept.getString("parent").equals(rest)) {
                        org.put(new JSONObject().put("id", dept.getString("id")).put("code", dept.getString("code"))
                                .put("name", dept.getString("name")));
                    }
                }
                return new JSONObject().put("org", org).put("emp", employees(rest, null));
            case "LoactionActivity_getShop":
                return new JSONObject().put("list", shops(new JSONObject(form.get("jsonparm")), null));
            case "ShopSearchActivity_searchData":
                JSONArray found = shops(null, new JSONObject(form.get("jsonparm")).getString("shopName"));
                return detail(new JSONObject().put("totalSize", String.valueOf(found.length())).put("list", found));
            case "MapShopAdCorrectActivity_correct":
                JSONObject corrected = new JSONObject(form.get("jsonparm"));
                JSONObject shop = shop(corrected.getString("id"));
                for (String key : new String[] {"latitude", "longitude", "shopAddress"}) {
                    shop.put(key, corrected.getString(key));
                }
                return new JSONObject().put("status", "ok");
            case "getSystemTime":
                return new JSONObject().put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            case "SignDetail":
                JSONObject visit = new JSONObject(data.getJSONObject("visits").getJSONObject(rest).toString());
                return detail(visit.put("shopName", shop(rest).getString("shopName")).put("shopAddress", shop(rest).getString("shopAddress")));
            case "NotificationService_getReceipts":
                return new JSONObject().put("list", receipts(sessionUser(ex).getString("loginName")));
            case "push":
                return push(form.get("to"), form.get("title"), form.get("message"));
            case "SettingFragment_checkUodate":
                return upgrade(form.get("ver"), ex);
            case "SoftInfoActivity_LoadSoftInfo":
                return detail(data.getString("softInfo"));
            case "getSystemSmg":
                return detail(data.getJSONObject("service"));
            case "getMsgSizeFucn":
                return detail(String.valueOf(sessionUser(ex).optInt("unreadMessages")));
            case "RecordLoginMsg":
                return new JSONObject().put("status", "ok");
            case "MainActivity_getPageViewData":
                return new JSONObject().put("list", data.getJSONArray("banners"));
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

    static JSONObject detail(Object detail) throws Exception {
        return new JSONObject().put("detail", detail);
    }

    /** The user of the request's session; a request without one is refused. */
    JSONObject sessionUser(HttpExchange ex) throws Reply {
        JSONObject user = findUser(user(ex));
        if (user == null) {
            throw new Reply(401, "nosession", "please log in");
        }
        return user;
    }

    /** The user's common functions: as saved during this run, else as the data file has them. */
    JSONArray userFuncs(JSONObject user) {
        JSONArray saved = savedUserFuncs.get(user.optString("loginName"));
        if (saved != null) {
            return saved;
        }
        return user.optJSONArray("userFuncs") == null ? new JSONArray() : user.optJSONArray("userFuncs");
    }

    /** Keeps the user's common functions, at most maxUserFuncs of them. */
    private JSONObject saveUserFuncs(JSONObject user, JSONArray funcs) throws Exception {
        int max = data.getInt("maxUserFuncs");
        if (funcs.length() > max) {
            throw new Reply(400, "toomany", "最多只能设置" + max + "个常用功能");
        }
        savedUserFuncs.put(user.optString("loginName"), funcs);
        return new JSONObject().put("status", "ok");
    }

    /**
     * The user's card, roles and device state, and the user's modules as changes against the
     * modules that the app posts: an unknown module "add", a known one "update" with each
     * function's k2, a module no longer the user's "del".
     */
    private JSONObject userInfo(JSONObject user, Map<String, String> form, HttpExchange ex) throws Exception {
        JSONObject answer = new JSONObject();
        for (String key : new String[] {"deviceType", "time", "dName"}) {
            answer.put(key, user.optString(key));
        }
        JSONObject upgrade = upgrade(form.get("ver"), ex);
        answer.put("url", upgrade.getString("url")).put("vf", upgrade.getString("vf"));
        JSONObject emp = new JSONObject();
        for (String key : new String[] {"id", "loginName", "userName", "email", "address", "sex", "phone", "telephone",
                "imageAddress", "signature", "post", "userId", "userSystem", "userType"}) {
            emp.put(key, user.optString(key));
        }
        JSONObject dept = department(user.optString("dept"));
        emp.put("orgName", dept == null ? "" : dept.getString("name"));
        emp.put("parentOrgName", data.optString("company"));
        answer.put("emp", emp).put("roles", user.optJSONArray("roles") == null ? new JSONArray() : user.getJSONArray("roles"));

        Map<String, JSONObject> posted = new LinkedHashMap<String, JSONObject>();
        JSONArray old = new JSONArray(form.get("modules") == null || form.get("modules").isEmpty() ? "[]" : form.get("modules"));
        for (int i = 0; i < old.length(); i++) {
            posted.put(old.getJSONObject(i).getString("mid"), old.getJSONObject(i));
        }
        JSONArray modules = new JSONArray(), sorts = new JSONArray();
        JSONObject appFuns = new JSONObject();
        JSONArray mine = user.optJSONArray("modules");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject module = module(mine.getString(i));
            JSONObject before = posted.remove(module.getString("mid"));
            JSONObject change = new JSONObject().put("k1", before == null ? "add" : "update");
            for (String key : new String[] {"mid", "msid", "mtitle", "mversion"}) {
                change.put(key, module.getString(key));
            }
            Map<String, Boolean> known = new LinkedHashMap<String, Boolean>();
            JSONArray oldFuncs = before == null ? new JSONArray() : before.optJSONArray("funcs");
            for (int j = 0; oldFuncs != null && j < oldFuncs.length(); j++) {
                known.put(oldFuncs.getJSONObject(j).getString("fid"), true);
            }
            JSONArray funcs = new JSONArray(), funcSorts = new JSONArray();
            JSONArray all = module.getJSONArray("funcs");
            for (int j = 0; j < all.length(); j++) {
                JSONObject func = function(all.getJSONObject(j), ex);
                func.put("k2", known.remove(func.getString("fid")) == null ? "add" : "update");
                funcs.put(func);
                funcSorts.put(new JSONObject().put("fid", func.getString("fid")).put("fsid", func.getString("fsid")));
                if ("SETUPFILE".equals(func.getString("status"))) {
                    JSONObject f = all.getJSONObject(j);
                    appFuns.put(f.getString("fid"), new JSONObject().put("apkg", f.getString("apkg")).put("url", f.getString("apk")));
                }
            }
            for (String fid : known.keySet()) {
                funcs.put(new JSONObject().put("k2", "del").put("fid", fid));
            }
            modules.put(change.put("funcs", funcs));
            sorts.put(new JSONObject().put("mid", module.getString("mid")).put("msid", module.getString("msid")).put("funcs", funcSorts));
        }
        for (String mid : posted.keySet()) {
            modules.put(new JSONObject().put("k1", "del").put("mid", mid));
        }
        return answer.put("modules", modules).put("smodules", sorts).put("appFuns", appFuns);
    }

    /** The apk url and "vf" of the data file's version when it is newer than ver, else an empty url. */
    JSONObject upgrade(String ver, HttpExchange ex) throws Exception {
        JSONObject version = data.getJSONObject("version");
        boolean newer = ver != null && newer(version.getString("ver"), ver);
        return new JSONObject().put("url", newer ? "http://" + ex.getRequestHeaders().getFirst("Host") + version.getString("url") : "")
                .put("vf", newer ? version.getString("vf") : "");
    }

    /** Whether version a comes after version b, their dot-separated parts compared as numbers. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    JSONObject module(String mid) throws Exception {
        JSONArray modules = data.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getString("mid").equals(mid)) {
                return modules.getJSONObject(i);
            }
        }
        throw new IllegalStateException("no module " + mid);
    }

    /**
     * A function as the app stores it: its zip is served from files/modules/<dir>, and a url on
     * this server is given whole.
     */
    static JSONObject function(JSONObject f, HttpExchange ex) throws Exception {
        JSONObject func = new JSONObject();
        for (String key : new String[] {"fid", "fsid", "title", "zver", "status", "icon", "ver", "url", "key"}) {
            func.put(key, f.optString(key));
        }
        if (func.getString("url").startsWith("/")) {
            func.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + func.getString("url"));
        }
        String dir = f.optString("dir");
        return func.put("zip", dir.isEmpty() ? "" : "/zip/module_" + dir + ".zip").put("size", "");
    }

    /** Keeps a receipt message for a user until it is delivered (POST /api/push: to, title, message). */
    public JSONObject push(String to, String title, String message) throws Exception {
        JSONObject receipt = new JSONObject().put("id", "p" + System.nanoTime()).put("to", to).put("title", title)
                .put("message", message);
        data.getJSONArray("receipts").put(receipt);
        return receipt;
    }

    /** The user's receipt messages that were not delivered yet, each delivered once. */
    private synchronized JSONArray receipts(String user) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray receipts = data.getJSONArray("receipts");
        for (int i = 0; i < receipts.length(); i++) {
            JSONObject receipt = receipts.getJSONObject(i);
            if (receipt.getString("to").equals(user) && delivered.add(receipt.getString("id"))) {
                list.put(receipt);
            }
        }
        return list;
    }

    /** The shops within shopRadius metres of the position, or whose name holds a text. */
    JSONArray shops(JSONObject position, String name) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            if (name != null ? shop.getString("shopName").contains(name)
                    : metres(position.getDouble("latitude"), position.getDouble("longitude"), shop.getDouble("latitude"),
                            shop.getDouble("longitude")) <= data.getInt("shopRadius")) {
                list.put(shop);
            }
        }
        return list;
    }

    JSONObject shop(String id) throws Exception {
        JSONArray shops = data.getJSONArray("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getJSONObject(i).getString("id").equals(id)) {
                return shops.getJSONObject(i);
            }
        }
        throw new Reply(404, "noshop", "no shop " + id);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((b - a) / 2), 2)
                + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    /** The employees (every user of the data file) of a department, or whose name holds a text. */
    JSONArray employees(String dept, String name) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if ((dept == null || dept.equals(user.optString("dept"))) && (name == null || user.optString("userName").contains(name))) {
                JSONObject emp = new JSONObject();
                for (String key : new String[] {"id", "loginName", "userName", "email", "imageAddress", "address", "sex",
                        "phone", "telephone", "post", "userId", "userSystem", "userType"}) {
                    emp.put(key, user.optString(key));
                }
                JSONObject department = department(user.optString("dept"));
                emp.put("orgName", department == null ? "" : department.getString("name"));
                list.put(emp.put("parentOrgName", data.optString("company")));
            }
        }
        return list;
    }

    /** The department of this id in the data file's tree, or null. */
    JSONObject department(String id) throws Exception {
        JSONArray departments = data.optJSONArray("departments");
        for (int i = 0; departments != null && i < departments.length(); i++) {
            if (departments.getJSONObject(i).getString("id").equals(id)) {
                return departments.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject findUser(String loginName) {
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

    /**
     * The file server: "method=download&sha=" answers the stored file of that sha from the Range
     * asked (206); "method=upload" takes a file in pieces (Content-Range "bytes a-b/total"), and
     * answers {"files":[{"size", "status"}]}, status "1" once the whole file is there.
     */
    private void fileServer(HttpExchange ex, String type, byte[] body) throws Exception {
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        if ("download".equals(query.get("method"))) {
            JSONObject stored = null;
            synchronized (uploads) {
                for (JSONObject upload : uploads) {
                    stored = upload.getString("sha").equals(query.get("sha")) ? upload : stored;
                }
            }
            if (stored == null) {
                throw new Reply(404, "notfound", "no file of sha " + query.get("sha"));
            }
            byte[] content = Files.readAllBytes(new File(dir, "files" + stored.getString("path")).toPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9-]", "").split("-")[0]);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            send(ex, 206, java.util.Arrays.copyOfRange(content, from, content.length), "application/octet-stream");
            return;
        }
        String[] range = ex.getRequestHeaders().getFirst("Content-Range").replace("bytes ", "").split("[-/]");
        JSONObject piece = upload("/file", type, body);
        uploads.remove(piece);
        String name = piece.getString("name");
        ByteArrayOutputStream whole = pieces.computeIfAbsent(name, key -> new ByteArrayOutputStream());
        whole.write(Files.readAllBytes(new File(dir, "files" + piece.getString("path")).toPath()));
        long total = Long.parseLong(range[2]);
        JSONObject answer = new JSONObject().put("size", whole.size()).put("status", whole.size() >= total ? "1" : "0");
        if (whole.size() >= total) {
            pieces.remove(name);
            JSONObject stored = store(name, whole.toByteArray(), "/file");
            answer.put("path", stored.getString("path")).put("sha", stored.getString("sha"));
        }
        send(ex, 200, new JSONObject().put("files", new JSONArray().put(answer)).toString().getBytes(StandardCharsets.UTF_8),
                "application/json");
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
            return store(name, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), path);
        }
        throw new Reply(400, "nofile", "no file in the form");
    }

    private JSONObject store(String name, byte[] content, String postedTo) throws Exception {
        File saved = new File(new File(dir, "files/uploads"), System.nanoTime() + "_" + name);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), content);
        saved.deleteOnExit();
        JSONObject stored = new JSONObject().put("name", name).put("path", "/uploads/" + saved.getName())
                .put("size", content.length).put("sha", sha1(content)).put("postedTo", postedTo);
        uploads.add(stored);
        return stored;
    }

    private void file(HttpExchange ex, String path) throws IOException, Reply {
        if (path.startsWith("/zip/") && path.contains("_") && path.endsWith(".zip")) {
            File folder = new File(dir, "files/modules/" + path.substring(path.lastIndexOf('_') + 1, path.length() - 4));
            if (!folder.isDirectory()) {
                throw new Reply(404, "notfound", "no such zip: " + path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (File page : folder.listFiles()) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + page.getName()));
                zip.write(Files.readAllBytes(page.toPath()));
            }
            zip.close();
            send(ex, 200, bytes.toByteArray(), "application/octet-stream");
            return;
        }
        if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream apk = new ZipOutputStream(bytes);
            apk.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            apk.write(("Name: " + path.substring(5) + "\n").getBytes(StandardCharsets.UTF_8));
            apk.close();
            send(ex, 200, bytes.toByteArray(), "application/octet-stream");
            return;
        }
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

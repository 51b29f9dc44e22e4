/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on this
 * machine, run in-process by the start and the tests. It answers the app's form posts (method,
 * Lan, Data) from the state in data.json beside it, and serves the images and pages that state
 * names. Codes "sent" by SMS or mail are printed on the console instead.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    /** The address the app reaches this server at; the images and pages in the replies use it. */
    private final String base;
    private final JsonObject data;
    /** The last code sent to each number or mail address. */
    private final Map<String, String> sent = new HashMap<>();

    /** Starts the server at the address the app's setting "fuman.server" gives (as RequeURLs). */
    public static AppServer start() throws IOException {
        return new AppServer(System.getProperty("fuman.server", "http://localhost:8765/"));
    }

    private AppServer(String base) throws IOException {
        this.base = base;
        try (InputStream in = AppServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        URI uri = URI.create(base);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this number ("code@number") or mail address, as its owner reads it. */
    public synchronized String lastCode(String to) {
        return sent.get(to);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/Interface") || path.equals("/Version"))) {
            Map<String, String> form = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JsonElement dataField = JsonParser.parseString(form.getOrDefault("Data", "{}"));
            JsonObject d = dataField.isJsonArray() ? dataField.getAsJsonArray().get(0).getAsJsonObject() : dataField.getAsJsonObject();
            String method = form.getOrDefault("method", "");
            JsonObject reply;
            synchronized (this) {
                reply = answer(method, form.getOrDefault("Lan", "S"), d);
            }
            JsonElement out = reply;
            if (!method.equals("CheckVersion")) {
                JsonArray array = new JsonArray();
                array.add(reply);
                out = array;
            }
            body = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        } else {
            InputStream file = AppServer.class.getResourceAsStream("www" + path);
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = read(file);
            type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String method, String lan, JsonObject d) {
        switch (method) {
            case "CheckVersion":
                return checkVersion(text(d, "Ver"));
            case "ProductShow": {
                JsonArray rows = new JsonArray();
                for (JsonElement banner : data.getAsJsonArray("banners")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("ImgPath", base + text(banner.getAsJsonObject(), "ImgPath"));
                    row.addProperty("Url", base + text(banner.getAsJsonObject(), "Url"));
                    rows.add(row);
                }
                return withRows(rows);
            }
            case "GetZone":
                return getZone(lan);
            case "GetElBoard_Page":
                return page(account("Qrcode", text(d, "Qrcode")), d);
            case "SendSMS":
            case "Login":
            case "SetRandomNum":
            case "BindEmail":
            case "BindMobile_OldMobile":
            case "BindMobile_Email":
                JsonObject account = account("Mobile", text(d, "Mobile"));
                return account == null ? fail("该手机号码未注册") : forAccount(method, account, d);
            default:
                return fail("未知的请求：" + method);
        }
    }

    private JsonObject forAccount(String method, JsonObject account, JsonObject d) {
        switch (method) {
            case "SendSMS":
                return sendCode(account, d);
            case "Login":
                if (!matches(text(d, "Mobile"), text(d, "MobileCode"))) {
                    return fail("验证码错误");
                }
                sent.remove(text(d, "Mobile"));
                JsonObject row = new JsonObject();
                for (String field : new String[]{"Qrcode", "Mobile", "Email"}) {
                    row.add(field, account.get(field));
                }
                row.addProperty("MobileCode", text(account, "Mobile").split("@")[0]);
                JsonArray rows = new JsonArray();
                rows.add(row);
                return withRows(rows);
            case "SetRandomNum": {
                JsonObject reply = ok("");
                reply.addProperty("LineNumber", String.valueOf(100 + RANDOM.nextInt(900)));
                return reply;
            }
            case "BindEmail":
                if (!matches(account, text(d, "EmailCode"))) {
                    return fail("邮箱验证码错误");
                }
                account.addProperty("Email", text(d, "Email"));
                account.remove("mailCode");
                return ok("邮箱绑定成功");
            default:
                return bindMobile(method.equals("BindMobile_OldMobile"), account, d);
        }
    }

    private JsonObject sendCode(JsonObject account, JsonObject d) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String to;
        if ("2".equals(text(d, "Type"))) {
            to = text(account, "Email").isEmpty() ? text(d, "Email") : text(account, "Email");
            if (to.isEmpty()) {
                return fail("请输入邮箱");
            }
            account.addProperty("mailCode", code);
        } else {
            to = text(d, "NewMobile").isEmpty() ? text(d, "Mobile") : text(d, "NewMobile");
        }
        sent.put(to, code);
        System.out.println("[server] code " + code + " sent to " + to);
        return ok("验证码已发送");
    }

    /** Moves the account to NewMobile, proven by the old number's code or by the mail's code. */
    private JsonObject bindMobile(boolean old, JsonObject account, JsonObject d) {
        String newMobile = text(d, "NewMobile");
        if (old ? !matches(text(d, "Mobile"), text(d, "MobileCode"))
                : text(account, "Email").isEmpty() || !text(account, "Email").equals(text(d, "Email"))
                || !matches(account, text(d, "EmailCode"))) {
            return fail(old ? "旧手机验证码错误" : "邮箱或邮箱验证码错误");
        }
        if (!matches(newMobile, text(d, "NewMobileCode"))) {
            return fail("新手机验证码错误");
        }
        if (account("Mobile", newMobile) != null) {
            return fail("新手机号码已被使用");
        }
        account.addProperty("Mobile", newMobile);
        account.remove("mailCode");
        sent.remove(text(d, "Mobile"));
        sent.remove(newMobile);
        return ok("手机号码更换成功，请重新登录");
    }

    private JsonObject page(JsonObject account, JsonObject d) {
        if (account == null) {
            return fail("二维码无效");
        }
        JsonArray documents = account.getAsJsonArray("documents");
        int size = Integer.parseInt(text(d, "PageSize"));
        int from = (Integer.parseInt(text(d, "PageIndex")) - 1) * size;
        JsonArray rows = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, documents.size()); i++) {
            JsonObject row = documents.get(i).getAsJsonObject().deepCopy();
            row.add("Customer_App_Qrcode", account.get("Qrcode"));
            rows.add(row);
        }
        return withRows(rows);
    }

    private JsonObject getZone(String lan) {
        JsonArray groups = data.getAsJsonObject("zones").getAsJsonArray("T".equals(lan) ? "T" : "S").deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement zone : group.getAsJsonObject().getAsJsonArray("list")) {
                zone.getAsJsonObject().addProperty("img", base + text(zone.getAsJsonObject(), "img"));
            }
        }
        JsonObject reply = ok("");
        reply.add("list", groups);
        return reply;
    }

    private JsonObject checkVersion(String ver) {
        String latest = text(data, "latestVersion");
        JsonObject list = new JsonObject();
        if (compare(ver, latest) >= 0) {
            list.addProperty("UpdateType", "0");
            list.addProperty("Tips", "已是最新版本");
        } else if (compare(ver, text(data, "lowestVersion")) >= 0) {
            list.addProperty("UpdateType", "1");
            list.addProperty("Tips", "发现新版本 " + latest + "，点击更新");
        } else {
            list.addProperty("UpdateType", "2");
            list.addProperty("Tips", "当前版本过低，请更新至 " + latest);
        }
        list.addProperty("DownUrl", base + text(data, "download"));
        JsonObject reply = new JsonObject();
        reply.addProperty("resultstatus", "true");
        reply.add("list", list);
        return reply;
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** Whether the code is the last one sent to that number or address. */
    private boolean matches(String to, String code) {
        return !code.isEmpty() && code.equals(sent.get(to));
    }

    /** Whether the code is the last mail code sent for the account. */
    private static boolean matches(JsonObject account, String code) {
        return !code.isEmpty() && code.equals(text(account, "mailCode"));
    }

    private JsonObject account(String field, String value) {
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            if (text(account.getAsJsonObject(), field).equals(value)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("errorMsg", message);
        return reply;
    }

    private static JsonObject withRows(JsonArray rows) {
        JsonObject reply = ok("");
        reply.add("rows", rows);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("errorMsg", message);
        return reply;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

// Stand-in for the app's two servers, for the tests and the start example: the store's
// user/order/directory web API (www.store.example/testapi/*.php) and the catalog API
// (www.catalog.example/api/..., /images/*.png). On the address the host names resolve to
// (stubs/hosts: 127.0.0.1), an HttpsServer on port 443 serves the store API only (its key pair is
// the JVM's javax.net.ssl.keyStore, see pom.xml) and an HttpServer on port 80 the catalog API;
// every reply is computed from stubs/store-data.json and the request (users, sessions, carts,
// orders change in memory; reset() reloads the file).
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer {
    private static final String DATA_FILE = "stubs/store-data.json";
    private static final String CATALOG = "http://www.catalog.example";
    /** JVM-wide handle, so a copy of this class in another class loader never double-binds. */
    private static final String GLOBAL_KEY = "storeserver.instance";
    private static final String[] PROFILE_KEYS = {"title", "firstname", "lastname", "company",
            "b_address", "b_address_2", "b_city", "b_state", "b_country", "b_zipcode",
            "s_address", "s_address_2", "s_city", "s_state", "s_country", "s_zipcode",
            "ship2diff", "phone", "email", "fax", "url", "uname"};

    private static HttpServer[] servers; // port 80, port 443
    private static ExecutorService executor;
    private static JSONObject db;
    private static final Map<String, String> sessions = new HashMap<>(); // sessionId -> user name

    /** Binds ports 80 and 443 of www.store.example's address and loads the data file fresh, unless already running. */
    public static synchronized void start() {
        Object global = System.getProperties().get(GLOBAL_KEY);
        if (servers != null && global == servers) return;
        if (global instanceof HttpServer[]) for (HttpServer s : (HttpServer[]) global) s.stop(0);
        HttpServer plain = null;
        try {
            load();
            InetAddress address = InetAddress.getByName("www.store.example");
            plain = HttpServer.create(new InetSocketAddress(address, 80), 50);
            plain.createContext("/api/", StoreServer::handle);
            plain.createContext("/images/", StoreServer::handle);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            tls.createContext("/testapi/", StoreServer::handle);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "store-server");
                t.setDaemon(true);
                return t;
            });
            servers = new HttpServer[] {plain, tls};
            for (HttpServer s : servers) {
                s.setExecutor(executor);
                s.start();
            }
            System.getProperties().put(GLOBAL_KEY, servers);
        } catch (IOException | JSONException | GeneralSecurityException e) {
            if (plain != null) plain.stop(0);
            servers = null;
            throw new IllegalStateException("StoreServer could not start", e);
        }
    }

    /** Stops serving; connections are then refused until start(). */
    public static synchronized void stop() {
        if (servers != null) {
            for (HttpServer s : servers) s.stop(0);
            executor.shutdownNow();
            if (System.getProperties().get(GLOBAL_KEY) == servers) System.getProperties().remove(GLOBAL_KEY);
        }
        servers = null;
    }

    /** Reloads the data file: users, carts, orders and sessions return to the file's state. */
    public static synchronized void reset() {
        try {
            load();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("StoreServer could not reload " + DATA_FILE, e);
        }
    }

    private static void load() throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        sessions.clear();
    }

    // ---------------------------------------------------------------- dispatch

    private static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(8)));
            } else if (path.equals("/testapi/directory.php")) {
                send(ex, 200, db.getJSONArray("countries").toString());
            } else if (post && (path.equals("/testapi/user.php") || path.equals("/testapi/order.php"))) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject req = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                String action = q.getOrDefault("action", "");
                send(ex, 200, (path.contains("user") ? user(action, req) : order(action, req)).toString());
            } else {
                JSONObject reply = path.startsWith("/api/") ? catalog(path.substring(5), q) : null;
                if (reply == null) send(ex, 404, "{\"error\":\"not found\"}");
                else send(ex, 200, reply.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- store API: user.php

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok").put("message", "");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "error").put("message", message);
    }

    private static JSONObject sessionTimeout() throws JSONException {
        return new JSONObject().put("status", "sess_time_out").put("message", "Session timed out");
    }

    /** The user bound to the request's sessionId, or null. */
    private static JSONObject sessionUser(JSONObject req) throws JSONException {
        String name = sessions.get(req.optString("sessionId"));
        return name == null ? null : db.getJSONObject("users").optJSONObject(name);
    }

    private static JSONObject user(String action, JSONObject req) throws JSONException {
        JSONObject users = db.getJSONObject("users");
        switch (action) {
            case "login": {
                JSONObject u = users.optJSONObject(req.optString("username"));
                if (u == null || !u.getString("password").equals(req.optString("password")))
                    return error("Wrong user name or password");
                sessions.put(req.optString("sessionId"), u.getString("uname"));
                return ok().put("userinfo", userInfo(u));
            }
            case "register": {
                String name = req.optString("uname").trim();
                String missing = name.isEmpty() ? "User name" : req.optString("firstname").trim().isEmpty() ? "First name"
                        : req.optString("lastname").trim().isEmpty() ? "Last name"
                        : req.optString("email").trim().isEmpty() ? "Email" : req.optString("passwd1").isEmpty() ? "Password" : null;
                if (missing != null) return error(missing + " is required");
                if (users.has(name)) return error("User name already exists");
                if (!req.optString("passwd1").equals(req.optString("passwd2"))) return error("Passwords do not match");
                JSONObject u = new JSONObject().put("cart", new JSONArray());
                setProfile(u, req);
                u.put("uname", name).put("password", req.optString("passwd1"));
                users.put(name, u);
                sessions.put(req.optString("sessionId"), name);
                return ok();
            }
            case "logout":
            case "changePassword":
            case "update": {
                JSONObject u = sessionUser(req);
                if (u == null) return sessionTimeout();
                if (action.equals("logout")) {
                    sessions.remove(req.optString("sessionId"));
                    return ok();
                }
                if (action.equals("changePassword")) {
                    if (!u.getString("password").equals(req.optString("password"))) return error("Old password is incorrect");
                    if (req.optString("newpassword").isEmpty()) return error("New password is required");
                    u.put("password", req.optString("newpassword"));
                    return ok();
                }
                String name = req.optString("uname");
                if (!name.isEmpty() && !name.equals(u.getString("uname"))) return error("User name cannot be changed");
                String pw = req.optString("passwd1");
                if (!pw.isEmpty() && !pw.equals(req.optString("passwd2"))) return error("Passwords do not match");
                setProfile(u, req);
                if (!pw.isEmpty()) u.put("password", pw);
                return ok();
            }
            default:
                return error("Unknown action " + action);
        }
    }

    /** Copies the profile keys present in the request, except the user name. */
    private static void setProfile(JSONObject u, JSONObject req) throws JSONException {
        for (String k : PROFILE_KEYS) if (!k.equals("uname") && req.has(k)) u.put(k, req.optString(k));
        u.put("ship2diff", u.optString("ship2diff").equalsIgnoreCase("y") ? "Y" : "N");
        if (req.has("subscription")) u.put("subscription", req.optInt("subscription"));
    }

    /** The profile as login returns it, with country and state names resolved. */
    private static JSONObject userInfo(JSONObject u) throws JSONException {
        JSONObject info = new JSONObject();
        for (String k : PROFILE_KEYS) info.put(k, u.optString(k));
        for (String p : new String[]{"b_", "s_"}) {
            JSONObject country = country(u.optString(p + "country"));
            info.put(p + "country_name", country == null ? u.optString(p + "country") : country.getString("country_name"));
            String state = u.optString(p + "state");
            if (country != null) {
                JSONArray states = country.getJSONArray("states");
                for (int i = 0; i < states.length(); i++)
                    if (states.getJSONObject(i).getString("state_code").equals(state))
                        state = states.getJSONObject(i).getString("state_name");
            }
            info.put(p + "state_name", state);
        }
        return info;
    }

    private static JSONObject country(String code) throws JSONException {
        JSONArray countries = db.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++)
            if (countries.getJSONObject(i).getString("country_code").equals(code)) return countries.getJSONObject(i);
        return null;
    }

    // ---------------------------------------------------------------- store API: order.php

    private static JSONObject order(String action, JSONObject req) throws JSONException {
        JSONObject u = sessionUser(req);
        if (u == null) return action.matches("updateCart|getCart|getListDelivery|saveOrder") ? sessionTimeout()
                : error("Unknown action " + action);
        switch (action) {
            case "updateCart": {
                JSONArray items = req.optJSONArray("listItems");
                JSONArray cart = new JSONArray();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (product(item.optInt("id", -1)) == null) return error("Unknown product " + item.opt("id"));
                    if (item.optInt("quantity") < 1) return error("Quantity must be at least 1");
                    cart.put(new JSONObject().put("id", item.getInt("id")).put("quantity", item.getInt("quantity")));
                }
                u.put("cart", cart);
                return ok();
            }
            case "getCart": {
                JSONArray cart = u.getJSONArray("cart"), results = new JSONArray();
                for (int i = 0; i < cart.length(); i++) {
                    JSONObject line = cart.getJSONObject(i);
                    results.put(fullNode(product(line.getInt("id"))).put("quantity", line.getInt("quantity")));
                }
                return ok().put("results", results.toString());
            }
            case "getListDelivery":
                return ok().put("results", db.getJSONArray("carriers").toString());
            case "saveOrder":
                return saveOrder(u, req);
            default:
                return error("Unknown action " + action);
        }
    }

    private static JSONObject saveOrder(JSONObject u, JSONObject req) throws JSONException {
        JSONArray cart = u.getJSONArray("cart");
        if (cart.length() == 0) return error("Your shopping cart is empty");
        String paymentId = req.optString("paymentid");
        String payment = db.getJSONObject("payments").optString(paymentId, null);
        if (payment == null) return error("Unknown payment method");
        if (paymentId.equals("23") && (req.optString("card_number").trim().isEmpty() || req.optString("card_name").trim().isEmpty()))
            return error("Credit card details are missing");
        JSONObject shipping = null;
        JSONArray carriers = db.getJSONArray("carriers");
        for (int i = 0; i < carriers.length(); i++) {
            JSONArray options = carriers.getJSONObject(i).getJSONArray("shippings");
            for (int j = 0; j < options.length(); j++)
                if (options.getJSONObject(j).getString("shippingid").equals(req.optString("shippingid")))
                    shipping = options.getJSONObject(j);
        }
        if (shipping == null) return error("Unknown shipping method");

        JSONArray items = new JSONArray();
        double subtotal = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject p = product(cart.getJSONObject(i).getInt("id"));
            int qty = cart.getJSONObject(i).getInt("quantity");
            double amount = qty * p.getDouble("price");
            subtotal += amount;
            items.put(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
                    .put("productcode", p.getString("productcode")).put("price", money(p.getDouble("price")))
                    .put("quantity", qty).put("amount", money(amount)));
        }
        double shippingCost = Double.parseDouble(shipping.getString("value"));
        int id = db.getInt("next_order_id");
        db.put("next_order_id", id + 1);
        JSONObject order = new JSONObject()
                .put("order_id", String.valueOf(id))
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
                .put("order_status", db.getString("order_status"))
                .put("payment_id", paymentId).put("payment_method", payment)
                .put("shipping_id", shipping.getString("shippingid")).put("delivery_method", shipping.getString("shippingname"))
                .put("notes", req.optString("Customer_Notes"));
        JSONObject company = db.getJSONObject("company");
        for (Iterator<String> it = company.keys(); it.hasNext(); ) {
            String k = it.next();
            order.put("company_" + k, company.getString(k));
        }
        order.put("items", items).put("subtotal", money(subtotal)).put("shipping_cost", money(shippingCost))
                .put("total", money(subtotal + shippingCost)).put("customer", userInfo(u));
        db.getJSONArray("orders").put(new JSONObject(order.toString()).put("username", u.getString("uname")));
        u.put("cart", new JSONArray());
        return ok().put("results", order.toString());
    }

    private static String money(double v) {
        return String.format(Locale.US, "$%,.2f", v);
    }

    // ---------------------------------------------------------------- catalog API

    /** The reply for /api/{mobile,promotion,search}, or null for 404. */
    private static JSONObject catalog(String api, Map<String, String> q) throws JSONException {
        JSONArray results = new JSONArray();
        String type;
        if (api.equals("mobile") && q.containsKey("product")) {
            JSONObject p = product(parseInt(q.get("product")));
            if (p == null) return null;
            type = "product";
            results.put(fullNode(p));
        } else if (api.equals("mobile")) {
            int id = q.containsKey("id") ? parseInt(q.get("id")) : 0;
            if (id != 0 && category(id) == null) return null;
            JSONArray subs = children("categories", "parent", id), products = children("products", "category", id);
            type = id == 0 ? "default_state" : subs.length() > 0 ? "default_categories" : "product_list";
            for (int i = 0; i < subs.length(); i++) results.put(categoryNode(subs.getJSONObject(i)));
            if (subs.length() == 0) for (int i = 0; i < products.length(); i++) results.put(listNode(products.getJSONObject(i)));
        } else if (api.equals("promotion")) {
            type = "promotion";
            JSONArray promos = db.getJSONArray("promotions");
            for (int i = 0; i < promos.length(); i++) {
                JSONObject pr = promos.getJSONObject(i), cat = category(pr.optInt("category", -1));
                JSONObject node = cat != null ? categoryNode(cat)
                        : new JSONObject().put("id", -1).put("type", "none").put("url", pr.getString("url"));
                results.put(node.put("title", pr.getString("title")).put("image", image(pr.getString("image"))));
            }
        } else if (api.equals("search") && q.containsKey("query")) {
            type = "search";
            String needle = q.get("query").trim().toLowerCase(Locale.ROOT);
            for (String field : new String[]{"title", "description", "productcode"}) {
                JSONArray found = new JSONArray(), products = db.getJSONArray("products");
                for (int i = 0; i < products.length(); i++)
                    if (products.getJSONObject(i).getString(field).toLowerCase(Locale.ROOT).contains(needle))
                        found.put(listNode(products.getJSONObject(i)));
                results.put(new JSONObject().put("type", "product_list").put("count", found.length()).put("results", found));
            }
        } else {
            return null;
        }
        return new JSONObject().put("type", type).put("count", results.length()).put("results", results);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONArray children(String table, String key, int parent) throws JSONException {
        JSONArray all = db.getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt(key) == parent) out.put(all.getJSONObject(i));
        return out;
    }

    private static JSONObject find(String table, int id) throws JSONException {
        JSONArray all = db.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        return null;
    }

    private static JSONObject category(int id) throws JSONException {
        return find("categories", id);
    }

    private static JSONObject product(int id) throws JSONException {
        return find("products", id);
    }

    private static String image(String name) {
        return CATALOG + "/images/" + name + ".png";
    }

    private static JSONObject categoryNode(JSONObject c) throws JSONException {
        int id = c.getInt("id");
        return new JSONObject().put("id", id).put("title", c.getString("title"))
                .put("type", children("categories", "parent", id).length() > 0 ? "default_categories" : "product_list")
                .put("url", CATALOG + "/api/mobile?id=" + id).put("image", image(c.getString("image")));
    }

    private static JSONObject listNode(JSONObject p) throws JSONException {
        int id = p.getInt("id");
        return new JSONObject().put("id", id).put("title", p.getString("title")).put("type", "product")
                .put("url", CATALOG + "/api/mobile?product=" + id).put("image", image("product-" + id))
                .put("productcode", p.getString("productcode")).put("description", p.getString("description"))
                .put("price", money(p.getDouble("price")));
    }

    private static JSONObject fullNode(JSONObject p) throws JSONException {
        JSONObject n = listNode(p).put("list_price", money(p.getDouble("list_price")));
        for (String k : new String[]{"weight", "fulldescr", "avail", "rating", "small_item", "discount_avail",
                "free_tax", "height", "width", "length", "free_shipping"}) n.put(k, p.getString(k));
        JSONArray large = new JSONArray(), names = p.getJSONArray("images");
        for (int i = 0; i < names.length(); i++) large.put(image(names.getString(i)));
        return n.put("images_large", large);
    }
}

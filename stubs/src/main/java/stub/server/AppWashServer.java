/*
 * Stand-in server, not the real services. It stands in for the three outside services the app
 * calls, so that tests and the launcher can run on this machine alone:
 *  - the AppWash API, under /api/v1/ (every call of retrofit.RequestInterfaceUser);
 *  - the ViaCEP address lookup path, under /ws/{cep}/json/;
 *  - the Iugu billing service, under /iugu/v1/ (payment_token and charge).
 * Everything is kept in memory and starts from the seed data in stub/seed.json. The billing part
 * always answers unpaid (422); only test code may install a handler of its own with setBilling.
 * A plan or paid extras are sold only for a card token that the billing part has issued.
 * Pictures it serves are plain solid-colour PNGs made at run time.
 */
package stub.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class AppWashServer {

    public static final int DEFAULT_PORT = 8089;
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final int PAGE_SIZE = 10;
    private static final int CALENDAR_DAYS = 14;
    private static final String[] DAY_NAMES = {"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"};
    private static final String[] MONTHS = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
            "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("HH'h'mm");
    private static final DateTimeFormatter DIGITS = DateTimeFormatter.ofPattern("ddMMyyyyHHmm");

    // ---- data (JSON names are the snake_case form of the field names) ----

    static class Address {
        String address, street, number, district, city, state, zipcode, latitude, longitude;
    }

    static class Service {
        String id, name, description;
        int priceCents, quantity;
    }

    static class Company {
        int id;
        String name, description, phone, image;
        Address address;
        List<Service> services = new ArrayList<>();
        List<Integer> weekdays = new ArrayList<>();
        List<String> hours = new ArrayList<>();
        double ratingSum;
        int ratingCount;
    }

    static class Plan {
        int id;
        String name, description, price, picture;
        int type = 1;
        List<String> sizes = new ArrayList<>();
        List<Service> services = new ArrayList<>();
    }

    static class Model {
        int id;
        String name, size;
    }

    static class Brand {
        int id;
        String name;
        List<Model> vehicles = new ArrayList<>();
    }

    static class Seed {
        List<Company> companies;
        List<Plan> plans;
        List<Brand> brands;
        Map<String, JsonObject> ceps;
        Map<String, String> images;
    }

    static class Named {
        int id;
        String name;
    }

    static class Vehicle {
        int id, brandId, vehicleId;
        String identifier, name, size, year, model;
        Named brand;
    }

    static class User {
        int id;
        String code, name, email, phone, mobile, zipcode, facebookId, image = "", device, customerId;
        Vehicle vehicle;
        transient String password, resetToken;
    }

    static class Subscription {
        int id, userId, planId;
        String code, situation;
        LocalDateTime since;
    }

    static class Booking {
        int id, userId, companyId;
        LocalDateTime at, created;
        List<Service> services, extras;
        boolean canceled;
    }

    /** Ends a request with the given status and {"errors": [message]}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Seed seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Set<String> paidTokens = new HashSet<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1;
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile HttpHandler billing = AppWashServer::refuse;

    private AppWashServer(int port) throws IOException {
        try (InputStream in = AppWashServer.class.getResourceAsStream("/stub/seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (Company c : seed.companies) {
            Address a = c.address;
            if (a.address == null) {
                a.address = a.street + ", " + a.number + " - " + a.district + ", " + a.city + " - " + a.state;
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appwash-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static AppWashServer start(int port) {
        try {
            return new AppWashServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Replaces the billing handler for every /iugu/v1/ path; null puts back the refusing one. */
    public void setBilling(HttpHandler handler) {
        billing = handler != null ? handler : AppWashServer::refuse;
    }

    public static void main(String[] args) throws InterruptedException {
        AppWashServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("AppWash stand-in server on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/iugu/v1/")) {
                ByteArrayOutputStream copy = new ByteArrayOutputStream();
                OutputStream body = ex.getResponseBody();
                ex.setStreams(null, new FilterOutputStream(body) {
                    @Override
                    public void write(int b) throws IOException {
                        body.write(b);
                        copy.write(b);
                    }
                });
                billing.handle(ex);
                if (path.endsWith("/payment_token") && ex.getResponseCode() / 100 == 2) {
                    synchronized (this) {
                        paidTokens.add(str(GSON.fromJson(copy.toString(StandardCharsets.UTF_8), JsonObject.class), "id"));
                    }
                }
                return;
            }
            Req r = new Req(ex);
            Object out;
            int status = 200;
            synchronized (this) {
                if (path.startsWith("/api/v1/")) {
                    out = api(r, path.substring("/api/v1/".length()).split("/"));
                } else if (path.startsWith("/ws/")) {
                    out = zipcode(r.seg(path, 1));
                } else if (path.startsWith("/img/") || path.startsWith("/uploads/")) {
                    image(ex, path);
                    return;
                } else {
                    throw new Fail(404, "not found");
                }
            }
            if (out instanceof Created) {
                status = 201;
                out = ((Created) out).body;
            }
            send(ex, out == null ? 204 : status, out);
        } catch (Fail f) {
            send(ex, f.status, errors(f.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 500, errors(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static final class Created {
        final Object body;

        Created(Object body) {
            this.body = body;
        }
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message);
        o.add("errors", a);
        return o;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = (body instanceof JsonElement ? body.toString() : GSON.toJson(body))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The billing stand-in: nothing is ever paid. */
    private static void refuse(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject body;
        // Real Iugu answers a valid card here with a token whose id is then charged. Here every
        // card, valid or not, gets the same error on number. So this handler never puts a token
        // into paidTokens.
        if (path.endsWith("/payment_token")) {
            body = new JsonObject();
            JsonObject fields = new JsonObject();
            JsonArray a = new JsonArray();
            a.add("is not a valid credit card");
            fields.add("number", a);
            body.add("errors", fields);
        } else if (path.endsWith("/charge")) {
            // Real Iugu can accept a charge on a token and report it paid. Here every charge is
            // refused with 422.
            body = errors("charge refused: unpaid");
        } else {
            send(ex, 404, errors("not found"));
            return;
        }
        send(ex, 422, body);
    }

    /** One request: its method, query, body and the session behind its Authorization header. */
    private final class Req {
        final HttpExchange ex;
        final String method;
        final Map<String, String> query = new HashMap<>();
        private JsonObject body;
        private byte[] raw;
        String token;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                    }
                }
            }
        }

        String seg(String path, int i) {
            String[] s = path.split("/");
            return s.length > i + 1 ? s[i + 1] : "";
        }

        byte[] raw() throws IOException {
            if (raw == null) {
                raw = ex.getRequestBody().readAllBytes();
            }
            return raw;
        }

        JsonObject body() {
            if (body == null) {
                try {
                    String s = new String(raw(), StandardCharsets.UTF_8).trim();
                    body = s.isEmpty() ? new JsonObject() : GSON.fromJson(s, JsonObject.class);
                } catch (IOException | RuntimeException e) {
                    throw new Fail(400, "malformed JSON body");
                }
            }
            return body;
        }

        JsonObject root(String key) {
            JsonElement e = body().get(key);
            if (e == null || !e.isJsonObject()) {
                throw new Fail(422, key + " is missing");
            }
            return e.getAsJsonObject();
        }

        boolean hasAuth() {
            return ex.getRequestHeaders().getFirst("Authorization") != null;
        }

        User user() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            Matcher m = h == null ? null : Pattern.compile("token=\"?([^\",\\s]+)").matcher(h);
            Integer id = m != null && m.find() ? tokens.get(m.group(1)) : null;
            if (id == null) {
                throw new Fail(401, "Acesso não autorizado.");
            }
            token = m.group(1);
            return users.get(id);
        }

        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        }

        String abs(String path) {
            return path == null || path.isEmpty() || path.startsWith("http") ? path : base() + path;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer integer(JsonObject o, String k) {
        String s = str(o, k);
        return s == null ? null : intOf(s.trim().replaceFirst("\\.0+$", ""));
    }

    private static List<String> strings(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(x.getAsString());
            }
        }
        return l;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Fail(422, message);
        }
    }

    private static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- routes ----

    private Object api(Req r, String[] s) throws IOException {
        String m = r.method;
        int n = s.length;
        String p1 = n > 1 ? s[1] : "";
        switch (s[0]) {
            case "registrations":
                if (m.equals("POST") && n == 1) return register(r, false);
                break;
            case "facebook":
                if (m.equals("POST") && n == 2 && p1.equals("registrations")) return register(r, true);
                if (m.equals("POST") && n == 2 && p1.equals("sessions")) return facebookLogin(r);
                break;
            case "sessions":
                if (n == 1 && m.equals("POST")) return login(r);
                if (n == 1 && m.equals("GET")) return userView(r.user(), r);
                break;
            case "brands":
                if (!m.equals("GET")) break;
                if (n == 1) return seed.brands;
                return brand(intOf(p1)).vehicles;
            case "companies":
                if (!m.equals("GET")) break;
                if (n == 1) return near(r);
                if (n == 2 && p1.equals("search")) return search(r);
                r.user();
                Company c = company(intOf(p1));
                if (n == 2) return companyView(c, r, true);
                if (n == 3 && s[2].equals("calendar")) return calendar(c, day(r.query.get("date")));
                break;
            case "plans":
                if (n == 1 && m.equals("GET")) return plans(r);
                break;
            case "users":
                if (n >= 2) return users(r, s);
                break;
            default:
        }
        throw new Fail(404, "not found");
    }

    private static Integer intOf(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Object users(Req r, String[] s) throws IOException {
        String m = r.method;
        int n = s.length;
        String p2 = n > 2 ? s[2] : null;
        if (s[1].equals("passwords") && m.equals("POST")) {
            if (n == 2) return changePassword(r);
            if (n == 3 && p2.equals("recover")) return recover(r);
        }
        User u = r.user();
        switch (s[1]) {
            case "devices":
                if (m.equals("POST") && n == 2) {
                    String device = str(r.root("device"), "device");
                    check(!blank(device), "device is required");
                    u.device = device;
                    return null;
                }
                break;
            case "vehicles":
                return vehicles(r, u, m, p2);
            case "subscriptions":
                return subscriptions(r, u, m, p2);
            case "resume":
                if (m.equals("GET") && n == 2) {
                    JsonObject o = new JsonObject();
                    o.add("resume", progress(active(u, true)));
                    return o;
                }
                break;
            case "schedules":
                return schedules(r, u, m, p2);
            case "ratings":
                if (m.equals("POST") && n == 2) return rate(r);
                break;
            case "images":
                if (m.equals("POST") && n == 2) return upload(r, u);
                break;
            default:
                if (m.equals("PUT") && n == 2) return updateProfile(r, u, s[1]);
        }
        throw new Fail(404, "not found");
    }

    // ---- accounts and sessions ----

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Object register(Req r, boolean facebook) {
        JsonObject b = r.root("user");
        String email = str(b, "email") == null ? null : str(b, "email").trim();
        String password = str(b, "password");
        String fid = str(b, "facebook_id");
        check(!blank(str(b, "name")), "name is required");
        check(email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "email is invalid");
        check(byEmail(email) == null, "email has already been taken");
        if (facebook) {
            check(!blank(fid), "facebook_id is required");
            check(users.values().stream().noneMatch(u -> fid.equals(u.facebookId)), "facebook_id has already been taken");
        } else {
            check(password != null && password.length() >= 6, "password is too short (minimum is 6 characters)");
        }
        User u = new User();
        u.id = nextId++;
        u.code = hex().substring(0, 12);
        u.customerId = "cus_" + u.code;
        u.name = str(b, "name").trim();
        u.email = email;
        u.phone = str(b, "phone");
        u.mobile = str(b, "mobile");
        u.zipcode = str(b, "zipcode");
        u.facebookId = facebook ? fid : null;
        u.password = facebook ? null : password;
        users.put(u.id, u);
        return new Created(userView(u, newSession(u, r)));
    }

    private Req newSession(User u, Req r) {
        r.token = hex();
        tokens.put(r.token, u.id);
        return r;
    }

    private Object login(Req r) {
        JsonObject b = r.root("user");
        User u = str(b, "email") == null ? null : byEmail(str(b, "email").trim());
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            throw new Fail(401, "invalid e-mail or password");
        }
        return userView(u, newSession(u, r));
    }

    /** Finds the account by Facebook id, else links it to an account with the same e-mail. */
    private Object facebookLogin(Req r) {
        JsonObject b = r.root("user");
        String fid = str(b, "facebook_id");
        check(!blank(fid), "facebook_id is required");
        User u = users.values().stream().filter(x -> fid.equals(x.facebookId)).findFirst().orElse(null);
        if (u == null && str(b, "email") != null) {
            u = byEmail(str(b, "email").trim());
            if (u != null && u.facebookId != null) {
                u = null;
            }
        }
        if (u == null) {
            throw new Fail(404, "unknown facebook account");
        }
        u.facebookId = fid;
        return userView(u, newSession(u, r));
    }

    private Object updateProfile(Req r, User u, String code) {
        if (!u.code.equals(code)) {
            throw new Fail(404, "not found");
        }
        JsonObject b = r.root("user");
        String email = str(b, "email") == null ? null : str(b, "email").trim();
        check(!blank(str(b, "name")), "name is required");
        check(email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "email is invalid");
        User other = byEmail(email);
        check(other == null || other == u, "email has already been taken");
        u.name = str(b, "name").trim();
        u.email = email;
        u.phone = str(b, "phone");
        u.mobile = str(b, "mobile");
        return userView(u, r);
    }

    private Object changePassword(Req r) {
        User u = r.user();
        JsonObject b = r.root("user");
        String password = str(b, "password");
        check(u.password != null, "this account has no password");
        check(u.password.equals(str(r.body(), "current_password")), "current_password is invalid");
        check(password != null && password.length() >= 6, "password is too short (minimum is 6 characters)");
        check(password.equals(str(b, "password_confirmation")), "password_confirmation doesn't match password");
        u.password = password;
        return null;
    }

    private Object recover(Req r) {
        String email = str(r.root("user"), "email");
        User u = email == null ? null : byEmail(email.trim());
        if (u == null) {
            throw new Fail(404, "e-mail not found");
        }
        u.resetToken = hex();
        return null;
    }

    private JsonObject userView(User u, Req r) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("authorization", r.token);
        o.addProperty("image", r.abs(u.image));
        Subscription s = active(u, false);
        o.addProperty("has_plan", s != null);
        if (s != null) {
            o.add("subscription", subscriptionView(s, r));
        }
        o.add("schedules", pending(u, r));
        return o;
    }

    private Object upload(Req r, User u) throws IOException {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        check(bm.find(), "multipart body expected");
        byte[] raw = r.raw();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + bm.group(1);
        for (int i = text.indexOf(boundary); i >= 0; ) {
            int head = text.indexOf("\r\n\r\n", i);
            int next = head < 0 ? -1 : text.indexOf("\r\n" + boundary, head + 4);
            if (next < 0) {
                break;
            }
            String headers = text.substring(i, head);
            if (headers.contains("name=\"user[image]\"")) {
                Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Matcher tm = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                String file = fm.find() ? fm.group(1) : "image";
                String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "jpeg";
                String name = "u" + u.id + "-" + (nextId++) + "." + ext;
                uploads.put(name, Arrays.copyOfRange(raw, head + 4, next));
                uploadTypes.put(name, tm.find() ? tm.group(1) : "image/" + ext);
                u.image = "/uploads/" + name;
                return userView(u, r);
            }
            i = next + 2;
        }
        throw new Fail(422, "user[image] is missing");
    }

    // ---- vehicles and brands ----

    private Brand brand(Integer id) {
        return seed.brands.stream().filter(b -> id != null && b.id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "brand not found"));
    }

    private Object vehicles(Req r, User u, String m, String id) {
        if (id == null && m.equals("GET")) {
            if (u.vehicle == null) throw new Fail(404, "no vehicle");
            return u.vehicle;
        }
        if (id == null && m.equals("POST")) {
            if (u.vehicle != null) {
                // a new vehicle ends the plan bought for the old one
                Subscription s = active(u, false);
                if (s != null) s.situation = "canceled";
            }
            Vehicle v = new Vehicle();
            v.id = nextId++;
            fillVehicle(v, r.root("vehicle"));
            u.vehicle = v;
            return new Created(v);
        }
        if ("update".equals(id) && m.equals("PUT")) {
            if (u.vehicle == null) throw new Fail(404, "no vehicle");
            fillVehicle(u.vehicle, r.root("vehicle"));
            return u.vehicle;
        }
        if (id != null && m.equals("DELETE")) {
            if (u.vehicle == null || !String.valueOf(u.vehicle.id).equals(id)) throw new Fail(404, "no vehicle");
            u.vehicle = null;
            return null;
        }
        throw new Fail(404, "not found");
    }

    private void fillVehicle(Vehicle v, JsonObject b) {
        Integer brandId = integer(b, "brand_id");
        Integer modelId = integer(b, "vehicle_id");
        Brand brand = seed.brands.stream().filter(x -> brandId != null && x.id == brandId).findFirst().orElse(null);
        check(brand != null, "brand_id is invalid");
        Model model = brand.vehicles.stream().filter(x -> modelId != null && x.id == modelId).findFirst().orElse(null);
        check(model != null, "vehicle_id is invalid");
        check(!blank(str(b, "identifier")), "identifier is required");
        v.brandId = brand.id;
        v.vehicleId = model.id;
        v.brand = new Named();
        v.brand.id = brand.id;
        v.brand.name = brand.name;
        v.model = model.name;
        v.size = model.size;
        v.identifier = str(b, "identifier").trim().toUpperCase(Locale.ROOT);
        v.name = blank(str(b, "name")) ? brand.name + " " + model.name : str(b, "name");
        v.year = str(b, "year");
    }

    // ---- companies, calendar and ratings ----

    private Company company(Integer id) {
        return seed.companies.stream().filter(c -> id != null && c.id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "company not found"));
    }

    private JsonObject companyView(Company c, Req r, boolean withCalendar) {
        JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
        for (String k : new String[]{"weekdays", "hours", "rating_sum", "rating_count"}) {
            o.remove(k);
        }
        o.addProperty("image", r.abs(c.image));
        JsonObject rating = new JsonObject();
        rating.addProperty("average", String.format(Locale.US, "%.2f", c.ratingCount == 0 ? 0 : c.ratingSum / c.ratingCount));
        rating.addProperty("count", c.ratingCount);
        o.add("rating", rating);
        if (withCalendar) {
            o.add("calendar", calendar(c, LocalDate.now()));
        }
        return o;
    }

    /** Distance in km between two points on the Earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object near(Req r) {
        String marker = r.query.get("marker");
        if (marker == null) {
            return seed.companies.stream().map(c -> companyView(c, r, false)).collect(Collectors.toList());
        }
        double lat, lng, radius;
        try {
            String[] p = marker.split(",");
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
            radius = r.query.get("radius") == null ? Double.MAX_VALUE : Double.parseDouble(r.query.get("radius"));
        } catch (RuntimeException e) {
            throw new Fail(422, "marker must be lat,lng and radius a number");
        }
        Map<Company, Double> far = new HashMap<>();
        for (Company c : seed.companies) {
            far.put(c, distance(lat, lng, Double.parseDouble(c.address.latitude), Double.parseDouble(c.address.longitude)));
        }
        return seed.companies.stream().filter(c -> far.get(c) <= radius).sorted(Comparator.comparing(far::get))
                .map(c -> companyView(c, r, false)).collect(Collectors.toList());
    }

    private Object search(Req r) {
        String term = norm(r.query.get("term")).trim();
        return seed.companies.stream()
                .filter(c -> norm(c.name).contains(term) || norm(c.address.address).contains(term))
                .map(c -> companyView(c, r, false)).collect(Collectors.toList());
    }

    private static LocalDate day(String date) {
        try {
            return date == null ? LocalDate.now() : LocalDate.parse(date.trim(), DAY);
        } catch (RuntimeException e) {
            throw new Fail(422, "date must be dd/MM/yyyy");
        }
    }

    private boolean booked(int companyId, LocalDateTime at) {
        return bookings.stream().anyMatch(b -> !b.canceled && b.companyId == companyId && b.at.equals(at));
    }

    /** True when the company opens at that time, the time is to come and no one booked it. */
    private boolean free(Company c, LocalDateTime at) {
        return c.weekdays.contains(at.getDayOfWeek().getValue())
                && c.hours.stream().anyMatch(h -> LocalTime.parse(h.replace('h', ':')).equals(at.toLocalTime()))
                && at.isAfter(LocalDateTime.now()) && !booked(c.id, at);
    }

    /** The coming days from the given one (today at the earliest), each with its hours. */
    private JsonArray calendar(Company c, LocalDate from) {
        if (from.isBefore(LocalDate.now())) {
            from = LocalDate.now();
        }
        JsonArray days = new JsonArray();
        for (int i = 0; i < CALENDAR_DAYS; i++) {
            LocalDate d = from.plusDays(i);
            JsonArray hours = new JsonArray();
            boolean any = false;
            for (String h : c.hours) {
                LocalDateTime at = d.atTime(LocalTime.parse(h.replace('h', ':')));
                boolean free = free(c, at);
                any |= free;
                JsonObject o = new JsonObject();
                o.addProperty("hour", LABEL.format(at));
                o.addProperty("datetime", SLOT.format(at));
                o.addProperty("available", free);
                o.addProperty("selected", false);
                hours.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", DAY_NAMES[d.getDayOfWeek().getValue() - 1]);
            o.addProperty("day", String.valueOf(d.getDayOfMonth()));
            o.addProperty("month", MONTHS[d.getMonthValue() - 1]);
            o.addProperty("available", any);
            o.addProperty("selected", false);
            o.add("hours", hours);
            days.add(o);
        }
        return days;
    }

    private Object rate(Req r) {
        JsonObject b = r.root("rating");
        Company c = company(integer(b, "company_id"));
        double internal, external;
        try {
            internal = Double.parseDouble(str(b, "internal"));
            external = Double.parseDouble(str(b, "external"));
        } catch (RuntimeException e) {
            throw new Fail(422, "internal and external ratings are required");
        }
        check(external > 0 && external <= 5 && internal >= 0 && internal <= 5, "ratings go from 1 to 5");
        c.ratingSum += (internal + external) / 2;
        c.ratingCount++;
        return null;
    }

    // ---- plans and subscriptions ----

    private boolean availableTo(Plan p, User u) {
        return u == null || u.vehicle == null || p.sizes.isEmpty() || p.sizes.contains(u.vehicle.size);
    }

    private Object plans(Req r) {
        User u = r.hasAuth() ? r.user() : null;
        return seed.plans.stream().filter(p -> availableTo(p, u)).map(p -> planView(p, r)).collect(Collectors.toList());
    }

    private JsonObject planView(Plan p, Req r) {
        JsonObject o = GSON.toJsonTree(p).getAsJsonObject();
        o.addProperty("picture", r.abs(p.picture));
        return o;
    }

    private Plan plan(int id) {
        return seed.plans.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    private Subscription active(User u, boolean required) {
        Subscription s = subscriptions.stream().filter(x -> x.userId == u.id && "active".equals(x.situation))
                .findFirst().orElse(null);
        if (s == null && required) {
            throw new Fail(404, "no active subscription");
        }
        return s;
    }

    private Object subscriptions(Req r, User u, String m, String code) {
        if (code == null && m.equals("GET")) {
            return subscriptionView(active(u, true), r);
        }
        if (code == null && m.equals("POST")) {
            JsonObject sub = r.root("subscription");
            String token = blank(str(r.body(), "token")) ? str(sub, "token") : str(r.body(), "token");
            check(paidTokens.contains(token), "the card was not accepted");
            Integer planId = integer(sub, "plan_id");
            Plan p = planId == null ? null : plan(planId);
            check(p != null && availableTo(p, u), "plan_id is invalid");
            check(active(u, false) == null, "user already has an active plan");
            Subscription s = new Subscription();
            s.id = nextId++;
            s.code = hex().substring(0, 12);
            s.userId = u.id;
            s.planId = p.id;
            s.situation = "active";
            s.since = LocalDateTime.now();
            subscriptions.add(s);
            return new Created(subscriptionView(s, r));
        }
        if (code != null && m.equals("DELETE")) {
            Subscription s = active(u, false);
            if (s == null || !s.code.equals(code)) throw new Fail(404, "subscription not found");
            s.situation = "canceled";
            return subscriptionView(s, r);
        }
        throw new Fail(404, "not found");
    }

    /** This month's use of the plan: totals, and the services still available with what is left. */
    private JsonObject progress(Subscription s) {
        Plan p = plan(s.planId);
        LocalDateTime from = LocalDate.now().withDayOfMonth(1).atStartOfDay();
        if (s.since.isAfter(from)) {
            from = s.since;
        }
        Map<String, Integer> used = new HashMap<>();
        int finished = 0, pending = 0, total = 0;
        LocalDateTime now = LocalDateTime.now();
        for (Booking b : bookings) {
            if (b.userId != s.userId || b.canceled || b.created.isBefore(from)) continue;
            for (Service x : b.services) {
                used.merge(x.id, 1, Integer::sum);
                if (b.at.isBefore(now)) finished++;
                else pending++;
            }
        }
        JsonArray available = new JsonArray();
        for (Service x : p.services) {
            total += x.quantity;
            int left = x.quantity - used.getOrDefault(x.id, 0);
            if (left > 0) {
                JsonObject o = GSON.toJsonTree(x).getAsJsonObject();
                o.addProperty("quantity", left);
                available.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("finished", finished);
        o.addProperty("pending", pending);
        o.add("available", available);
        o.addProperty("can_schedule", available.size() > 0);
        return o;
    }

    private JsonObject subscriptionView(Subscription s, Req r) {
        Plan p = plan(s.planId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(s.id));
        o.addProperty("code", s.code);
        o.addProperty("plan_id", String.valueOf(s.planId));
        o.addProperty("situation", s.situation);
        o.add("plan", planView(p, r));
        o.add("services", GSON.toJsonTree(p.services));
        JsonObject progress = progress(s);
        JsonObject month = new JsonObject();
        month.add("resume", progress);
        month.add("available", progress.get("available"));
        o.add("month", month);
        o.add("can_schedule", progress.get("can_schedule"));
        return o;
    }

    // ---- bookings ----

    private Object schedules(Req r, User u, String m, String id) {
        if (id == null && m.equals("POST")) {
            return new Created(bookingView(book(r, u), r));
        }
        if (id == null && m.equals("GET")) {
            List<Booking> mine = bookings.stream().filter(b -> b.userId == u.id)
                    .sorted(Comparator.comparing((Booking b) -> b.at).reversed()).collect(Collectors.toList());
            if (r.query.get("page") != null) {
                int page;
                try {
                    page = Math.max(1, Integer.parseInt(r.query.get("page")));
                } catch (NumberFormatException e) {
                    throw new Fail(422, "page must be a number");
                }
                int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
                mine = mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE));
            }
            JsonArray a = new JsonArray();
            mine.forEach(b -> a.add(bookingView(b, r)));
            return a;
        }
        if ("pending".equals(id) && m.equals("GET")) {
            return pending(u, r);
        }
        Booking b = bookings.stream().filter(x -> x.userId == u.id && String.valueOf(x.id).equals(id))
                .findFirst().orElseThrow(() -> new Fail(404, "schedule not found"));
        if (m.equals("GET")) {
            return bookingView(b, r);
        }
        if (m.equals("DELETE")) {
            check(!b.canceled && b.at.isAfter(LocalDateTime.now()), "only a schedule to come can be canceled");
            b.canceled = true;
            return bookingView(b, r);
        }
        throw new Fail(404, "not found");
    }

    private JsonArray pending(User u, Req r) {
        LocalDateTime now = LocalDateTime.now();
        JsonArray a = new JsonArray();
        bookings.stream().filter(b -> b.userId == u.id && !b.canceled && !b.at.isBefore(now))
                .sorted(Comparator.comparing(b -> b.at)).forEach(b -> a.add(bookingView(b, r)));
        return a;
    }

    /** Books a plan service (plus paid extras) at a free hour of a company. */
    private Booking book(Req r, User u) {
        JsonObject sch = r.root("schedule");
        Subscription s = active(u, false);
        check(s != null, "an active plan is required");
        Company c = seed.companies.stream().filter(x -> String.valueOf(x.id).equals(str(sch, "company_id")))
                .findFirst().orElseThrow(() -> new Fail(422, "company_id is invalid"));
        List<String> ids = strings(sch, "services_ids");
        check(!ids.isEmpty(), "services_ids is required");
        JsonArray available = progress(s).getAsJsonArray("available");
        List<Service> services = new ArrayList<>();
        for (String id : ids) {
            Service x = null;
            for (JsonElement e : available) {
                Service a = GSON.fromJson(e, Service.class);
                long taken = services.stream().filter(y -> y.id.equals(id)).count();
                if (a.id.equals(id) && a.quantity > taken) x = a;
            }
            check(x != null, "service " + id + " is not available in your plan");
            x.quantity = 1;
            services.add(x);
        }
        List<Service> extras = new ArrayList<>();
        for (String id : strings(sch, "extras_ids")) {
            extras.add(c.services.stream().filter(x -> x.id.equals(id)).findFirst()
                    .orElseThrow(() -> new Fail(422, "extra " + id + " is not offered by this company")));
        }
        String token = str(r.body(), "token");
        check(extras.isEmpty() || paidTokens.contains(token), "the card was not accepted for the extras");
        LocalDateTime at;
        try {
            at = LocalDateTime.parse(str(sch, "date").replaceAll("\\D", ""), DIGITS);
        } catch (RuntimeException e) {
            throw new Fail(422, "date must be dd/MM/yyyy HH:mm");
        }
        check(free(c, at), "this hour is not available");
        Booking b = new Booking();
        b.id = nextId++;
        b.userId = u.id;
        b.companyId = c.id;
        b.at = at;
        b.created = LocalDateTime.now();
        b.services = services;
        b.extras = extras;
        bookings.add(b);
        return b;
    }

    private JsonObject bookingView(Booking b, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(b.id));
        o.addProperty("date", DAY.format(b.at) + " " + LABEL.format(b.at));
        o.addProperty("status", b.canceled ? "Cancelado" : b.at.isBefore(LocalDateTime.now()) ? "Realizado" : "Agendado");
        o.add("company", companyView(company(b.companyId), r, false));
        o.add("services", GSON.toJsonTree(b.services));
        o.add("extras", GSON.toJsonTree(b.extras));
        return o;
    }

    // ---- ViaCEP and pictures ----

    private Object zipcode(String cep) {
        String digits = cep.replaceAll("\\D", "");
        JsonObject unknown = new JsonObject();
        unknown.addProperty("erro", true);
        if (digits.length() != 8) {
            throw new Fail(400, "CEP must have 8 digits");
        }
        // Real ViaCEP knows every Brazilian CEP. Here only the CEPs in the seed's ceps map are
        // found. Any other eight-digit CEP gets the {"erro": true} reply that ViaCEP gives for a
        // CEP that does not exist.
        JsonObject found = seed.ceps.get(digits);
        return found != null ? found : unknown;
    }

    private void image(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes;
        String type = "image/png";
        if (path.startsWith("/uploads/")) {
            bytes = uploads.get(name);
            type = uploadTypes.get(name);
        } else {
            String colour = seed.images.get(name.replaceFirst("\\.png$", ""));
            bytes = colour == null ? null : pictures.computeIfAbsent(name, k -> png(colour));
        }
        if (bytes == null) {
            throw new Fail(404, "image not found");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A square PNG filled with one colour ("#RRGGBB"). */
    static byte[] png(String colour) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}

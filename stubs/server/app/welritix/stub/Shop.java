// Stand-in for the app's REST server: the state (stores, sessions, SMS codes, catalogue) and the
// work behind each endpoint of RepoApiServices, Places findplacefromtext and Directions.
package app.welritix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Shop {
    static final int EXPIRES = 3600, RESEND_TIME = 30, MIN_PASSWORD = 4;
    private static final Set<String> AUTH = Set.of("GET store", "GET store/point", "GET reward/my-reward",
            "GET reward/my-reward/*", "POST reward/*/redeem", "POST store/firebase-token", "GET store/logout",
            "GET inbox", "GET inbox/*", "POST inbox/read/*", "POST inbox/delete", "POST store/change-password",
            "POST store/edit");
    private static final String[] PRODUCT = {"id", "id_kategori_produk", "nama_produk", "variant", "kemasan", "berat",
            "poin", "kategori_produk", "url_gambar"};
    private static final String[] RECIPE = {"id", "judul", "id_kategori_resep", "url_video", "kategori_resep",
            "url_gambar", "pembuat_resep"};
    private static final String[] REWARD = {"id", "nama_hadiah", "poin", "url_foto_hadiah"};
    private static final String[] PROFILE = {"nama_toko", "nomor_ponsel", "nama_pemilik_toko", "id_jenis_toko",
            "url_foto_toko", "lokasi_toko_latitude", "lokasi_toko_longitude", "lokasi_toko_name",
            "lokasi_toko_address", "poin", "tier"};
    private static final String[] LOCATION = {"lokasi_toko_latitude", "lokasi_toko_longitude", "lokasi_toko_name",
            "lokasi_toko_address", "lokasi_toko_place_id"};

    static final class Session {
        JsonObject store;
        String apiToken, refreshToken;
        long expiresAt;
    }

    static final class Otp {
        String code, purpose;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<JsonObject> stores, storeTypes, codes, products, productCategories, recipes, recipeCategories,
            articles, rewards, slider, inboxSeed, faq, distributors, places;
    private final JsonObject content;
    final List<Session> sessions = new ArrayList<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<JsonObject> codeRequests = new ArrayList<>(), contacts = new ArrayList<>();
    final Map<String, ServerStub.Part> files = new HashMap<>();
    private int seq = 1000;

    Shop(File dir) {
        JsonObject st = read(dir, "stores.json"), pr = read(dir, "products.json"), re = read(dir, "recipes.json"),
                maps = read(dir, "maps.json");
        content = read(dir, "content.json");
        stores = list(st, "store");
        storeTypes = list(st, "store_type");
        codes = list(st, "leveredge_code");
        products = list(pr, "product");
        productCategories = list(pr, "category");
        recipes = list(re, "recipe");
        recipeCategories = list(re, "category");
        articles = list(read(dir, "articles.json"), "article");
        rewards = list(read(dir, "rewards.json"), "reward");
        slider = list(content, "slider");
        inboxSeed = list(content, "inbox");
        faq = list(content, "faq");
        distributors = list(maps, "distributor");
        places = list(maps, "place");
        for (JsonObject p : products) p.add("kategori_produk", byId(productCategories, i(p, "id_kategori_produk")).get("nama_kategori_produk"));
        for (JsonObject r : recipes) {
            r.add("kategori_resep", byId(recipeCategories, i(r, "id_kategori_resep")).get("nama_kategori_resep"));
            productNames(r.getAsJsonArray("bahan_group"));
        }
        for (JsonObject s : stores) newStoreLists(s);
    }

    private static JsonObject read(File dir, String name) {
        try (Reader in = new FileReader(new File(dir, name), java.nio.charset.StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> l = new ArrayList<>();
        root.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    /** Fills nama_produk of each ingredient that names a product, through nested groups. */
    private void productNames(JsonArray groups) {
        for (JsonElement g : groups) {
            for (JsonElement b : g.getAsJsonObject().getAsJsonArray("bahan")) {
                JsonObject p = byId(products, i(b.getAsJsonObject(), "id_produk"));
                b.getAsJsonObject().addProperty("nama_produk", p == null ? "" : s(p, "nama_produk"));
            }
            productNames(g.getAsJsonObject().getAsJsonArray("bahan_group"));
        }
    }

    private void newStoreLists(JsonObject store) {
        if (!store.has("point")) store.add("point", new JsonArray());
        store.add("my_reward", new JsonArray());
        JsonArray inbox = new JsonArray();
        for (JsonObject m : inboxSeed) {
            JsonObject copy = m.deepCopy();
            copy.addProperty("status", 0);
            inbox.add(copy);
        }
        store.add("inbox", inbox);
    }

    Object api(String key, ServerStub.Req r) {
        JsonObject me = null;
        if (AUTH.contains(key) && (me = authorized(r.auth)) == null) return msg(403, "Sesi telah berakhir, silakan masuk kembali");
        String id = r.ids.isEmpty() ? "" : r.ids.get(0);
        switch (key) {
            case "GET home/slider": return ok("slider", arr(slider));
            case "GET product-category": return ok("category", arr(productCategories));
            case "GET recipe-category": return ok("category", arr(recipeCategories));
            case "GET store/type": return ok("category", arr(storeTypes));
            case "GET faq": return ok("faq", arr(faq));
            case "GET privacy_policy": return ok("privacy_policy", content.get("privacy_policy"));
            case "GET terms_condition": return ok("terms", content.get("terms"));
            case "GET product": return productList(r);
            case "GET product/*": return productDetail(id);
            case "GET recipe": return recipeList(r);
            case "GET recipe-highlight": return ok("recipe", arr(filter(recipes, x -> x.get("highlight").getAsBoolean()), RECIPE));
            case "GET recipe/*": return recipeDetail(id);
            case "GET article": return articleList(r);
            case "GET article/*": return articleDetail(id);
            case "GET reward": return rewardList(r);
            case "GET reward/*": return rewardDetail(id);
            case "GET reward/my-reward": return myRewards(me, r);
            case "GET reward/my-reward/*": return myRewardDetail(me, id);
            case "POST reward/*/redeem": return redeem(me, id);
            case "GET distributor": return distributorList(r);
            case "GET distributor/nearby": return nearby(r);
            case "GET distributor/*": return distributorDetail(id);
            case "POST store/leveredge-code": return checkCode(r.p("leveredge_code"));
            case "POST store/leveredge-code-request": return requestCode(r.p("nomor_ponsel"));
            case "POST store/verify-register": return verifyRegister(r.p("nomor_ponsel"), r.p("kata_sandi"));
            case "POST store/resend-otp": return resendOtp(r.p("nomor_ponsel"));
            case "POST store/verify-otp": return verifyOtp(r.p("otp"));
            case "POST store/register": return register(r);
            case "POST store/login": return login(r.p("nomor_ponsel"), r.params.get("kata_sandi"), r.p("firebase_token"));
            case "POST store/refresh-token": return refresh(r.p("refresh_token"));
            case "GET store/logout": return logout(r.auth);
            case "POST store/forget-password": return forgetPassword(r.p("nomor_ponsel"));
            case "POST store/reset-password": return resetPassword(r);
            case "POST store/change-password": return changePassword(me, r.params.get("kata_sandi_lama"), r.params.get("kata_sandi_baru"));
            case "GET store": return ok("store", pick(me, PROFILE));
            case "POST store/edit": return r.multipart ? editPhoto(me, r) : editStore(me, r);
            case "POST store/firebase-token":
                me.addProperty("firebase_token", r.p("firebase_token"));
                return msg(200, "Token tersimpan");
            case "GET store/point": return points(me, r);
            case "GET inbox": return inboxList(me);
            case "GET inbox/*": return inboxDetail(me, id);
            case "POST inbox/read/*": return inboxRead(me, id);
            case "POST inbox/delete": return inboxDelete(me, r.p("id"));
            case "POST contact": return contact(r);
            default: return null;
        }
    }

    // ---- catalogue: products, recipes, articles, rewards

    private Object productList(ServerStub.Req r) {
        int category = num(r.p("id_kategori_produk"), 0);
        String q = r.p("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> l = filter(products, p -> (category == 0 || i(p, "id_kategori_produk") == category)
                && (s(p, "nama_produk") + " " + s(p, "variant") + " " + s(p, "kategori_produk")).toLowerCase(Locale.ROOT).contains(q));
        Comparator<JsonObject> byName = Comparator.comparing(p -> s(p, "nama_produk") + " " + s(p, "variant"), String.CASE_INSENSITIVE_ORDER);
        switch (num(r.p("order"), 0)) {
            case 1: l.sort(byName); break;
            case 2: l.sort(byName.reversed()); break;
            case 3: l.sort(Comparator.comparingInt((JsonObject p) -> i(p, "poin")).reversed()); break;
            case 4: l.sort(Comparator.comparingInt(p -> grams(s(p, "berat")))); break;
        }
        return ok("product", page(l, r, PRODUCT));
    }

    private Object productDetail(String id) {
        JsonObject p = byId(products, num(id, -1));
        if (p == null) return msg(404, "Produk tidak ditemukan");
        JsonObject d = p.deepCopy();
        JsonArray related = new JsonArray();
        for (JsonElement rid : p.getAsJsonArray("resep")) {
            JsonObject rec = byId(recipes, rid.getAsInt());
            if (rec != null) related.add(pick(rec, "id", "judul", "id_kategori_resep", "kategori_resep", "url_gambar", "pembuat_resep"));
        }
        d.add("resep", related);
        return ok("product", d);
    }

    private Object recipeList(ServerStub.Req r) {
        int category = num(r.p("id_kategori_resep"), 0);
        String q = r.p("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> l = filter(recipes, x -> (category == 0 || i(x, "id_kategori_resep") == category)
                && s(x, "judul").toLowerCase(Locale.ROOT).contains(q));
        byDate(l, r.p("order"));
        return ok("recipe", page(l, r, RECIPE));
    }

    private Object recipeDetail(String id) {
        JsonObject x = byId(recipes, num(id, -1));
        if (x == null) return msg(404, "Resep tidak ditemukan");
        JsonObject d = x.deepCopy();
        d.remove("highlight");
        List<JsonObject> same = filter(recipes, o -> o != x && i(o, "id_kategori_resep") == i(x, "id_kategori_resep"));
        d.add("resep_sejenis", arr(same.subList(0, Math.min(4, same.size())), "id", "judul", "id_kategori_resep",
                "kategori_resep", "url_gambar", "pembuat_resep"));
        return ok("recipe", d);
    }

    private Object articleList(ServerStub.Req r) {
        String q = r.p("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> l = filter(articles, a -> s(a, "judul").toLowerCase(Locale.ROOT).contains(q));
        byDate(l, r.p("order"));
        return ok("article", page(l, r, "id", "judul", "url_gambar", "url_video"));
    }

    private Object articleDetail(String id) {
        JsonObject a = byId(articles, num(id, -1));
        if (a == null) return msg(404, "Artikel tidak ditemukan");
        List<JsonObject> others = filter(articles, o -> o != a);
        byDate(others, "1");
        JsonObject d = a.deepCopy();
        d.add("artikel_lainnya", arr(others.subList(0, Math.min(3, others.size())), "id", "judul", "url_gambar"));
        return ok("article", d);
    }

    /** order 1 newest first, 2 oldest first (a higher id is newer), else as seeded. */
    private static void byDate(List<JsonObject> l, String order) {
        if (order.equals("1")) l.sort(Comparator.comparingInt((JsonObject o) -> i(o, "id")).reversed());
        if (order.equals("2")) l.sort(Comparator.comparingInt(o -> i(o, "id")));
    }

    /** Reward sort orders: 1 newest, 2 points low to high, 3 high to low, 4 only those affordable with `point` (high to low). */
    private static List<JsonObject> sortRewards(List<JsonObject> l, ServerStub.Req r, String idKey) {
        Comparator<JsonObject> byPoin = Comparator.comparingInt(o -> i(o, "poin"));
        switch (num(r.p("order"), 0)) {
            case 1: l.sort(Comparator.comparingInt((JsonObject o) -> i(o, idKey)).reversed()); break;
            case 2: l.sort(byPoin); break;
            case 3: l.sort(byPoin.reversed()); break;
            case 4:
                int point = num(r.p("point"), 0);
                l = filter(l, o -> i(o, "poin") <= point);
                l.sort(byPoin.reversed());
                break;
        }
        return l;
    }

    private Object rewardList(ServerStub.Req r) {
        return ok("reward", page(sortRewards(new ArrayList<>(rewards), r, "id"), r, REWARD));
    }

    private Object rewardDetail(String id) {
        JsonObject w = byId(rewards, num(id, -1));
        return w == null ? msg(404, "Hadiah tidak ditemukan") : ok("reward", rewardFull(w));
    }

    private static JsonObject rewardFull(JsonObject w) {
        JsonObject d = w.deepCopy();
        d.addProperty("cara_menggunakan_html", "<p>" + s(w, "cara_menggunakan") + "</p>");
        d.addProperty("syarat_ketentuan_html", "<p>" + s(w, "syarat_ketentuan") + "</p>");
        return d;
    }

    private Object myRewards(JsonObject me, ServerStub.Req r) {
        List<JsonObject> l = sortRewards(list(me, "my_reward"), r, "id");
        return ok("my_reward", page(l, r, "id", "nama_hadiah", "poin", "url_foto_hadiah", "status_text", "redeem_code"));
    }

    private Object myRewardDetail(JsonObject me, String id) {
        JsonObject m = byId(list(me, "my_reward"), num(id, -1));
        if (m == null) return msg(404, "Hadiah tidak ditemukan");
        JsonObject d = rewardFull(byId(rewards, i(m, "id_hadiah")));
        for (String k : new String[]{"id", "status_text", "redeem_code"}) d.add(k, m.get(k));
        return ok("reward", d);
    }

    private Object redeem(JsonObject me, String id) {
        JsonObject w = byId(rewards, num(id, -1));
        if (w == null) return msg(404, "Hadiah tidak ditemukan");
        if (!w.get("redeemable").getAsBoolean()) return msg(400, "Hadiah ini tidak dapat ditukar");
        int poin = i(me, "poin"), cost = i(w, "poin");
        if (poin < cost) return msg(400, "Poin kamu tidak cukup untuk menukar hadiah ini");
        me.addProperty("poin", poin - cost);
        JsonObject m = pick(w, REWARD);
        m.addProperty("id_hadiah", i(w, "id"));
        m.addProperty("id", ++seq);
        m.addProperty("status_text", "Sedang diproses");
        m.addProperty("redeem_code", token(8).toUpperCase(Locale.ROOT));
        m.addProperty("creation_datetime", now());
        me.getAsJsonArray("my_reward").add(m);
        addPoint(me, "Penukaran " + s(w, "nama_hadiah"), 2, cost);
        JsonObject d = new JsonObject();
        d.addProperty("sisa_poin", poin - cost);
        return data(d);
    }

    private void addPoint(JsonObject store, String what, int kind, int poin) {
        JsonObject p = new JsonObject();
        p.addProperty("nama_aktivitas", what);
        p.addProperty("creation_datetime", now());
        p.addProperty("jenis_aktivitas", kind);
        p.addProperty("poin", poin);
        store.getAsJsonArray("point").add(p);
    }

    private Object points(JsonObject me, ServerStub.Req r) {
        int kind = num(r.p("jenis_aktivitas"), 0);
        List<JsonObject> l = filter(list(me, "point"), p -> kind == 0 || i(p, "jenis_aktivitas") == kind);
        l.sort(Comparator.comparing((JsonObject p) -> s(p, "creation_datetime")).reversed());
        return ok("point", page(l, r));
    }

    // ---- inbox

    private Object inboxList(JsonObject me) {
        List<JsonObject> l = list(me, "inbox");
        l.sort(Comparator.comparingInt((JsonObject m) -> i(m, "id")).reversed());
        return ok("inbox", arr(l, "id", "status", "judul", "highlight"));
    }

    private Object inboxDetail(JsonObject me, String id) {
        JsonObject m = byId(list(me, "inbox"), num(id, -1));
        return m == null ? msg(404, "Pesan tidak ditemukan") : ok("inbox", pick(m, "url_foto_hadiah", "judul", "content",
                "enable_cta", "cta_text", "cta_target"));
    }

    private Object inboxRead(JsonObject me, String id) {
        JsonObject m = byId(list(me, "inbox"), num(id, -1));
        if (m == null) return msg(404, "Pesan tidak ditemukan");
        m.addProperty("status", 1);
        return msg(200, "Pesan telah dibaca");
    }

    /** id is a comma-separated list ("3,2,1," from the app); unknown ids are skipped. */
    private Object inboxDelete(JsonObject me, String ids) {
        Set<Integer> gone = Arrays.stream(ids.split(",")).map(String::trim).filter(x -> x.matches("\\d+"))
                .map(Integer::valueOf).collect(Collectors.toSet());
        JsonArray inbox = me.getAsJsonArray("inbox"), kept = new JsonArray();
        inbox.forEach(m -> { if (!gone.contains(i(m.getAsJsonObject(), "id"))) kept.add(m); });
        if (kept.size() == inbox.size()) return msg(404, "Pesan tidak ditemukan");
        me.add("inbox", kept);
        return msg(200, (inbox.size() - kept.size()) + " pesan dihapus");
    }

    // ---- distributors, places, directions

    private Object distributorList(ServerStub.Req r) {
        String q = r.p("name").toLowerCase(Locale.ROOT);
        return ok("distributor", arr(filter(distributors, d -> s(d, "nama_toko").toLowerCase(Locale.ROOT).contains(q)),
                "id", "nama_toko", "alamat", "latitude", "longitude"));
    }

    private Object nearby(ServerStub.Req r) {
        double lat = dbl(r.p("latitude")), lng = dbl(r.p("longitude")), km = r.p("distance").isEmpty() ? 20 : dbl(r.p("distance"));
        Comparator<JsonObject> away = Comparator.comparingDouble(d -> km(lat, lng, dbl(s(d, "latitude")), dbl(s(d, "longitude"))));
        List<JsonObject> l = filter(distributors, d -> km(lat, lng, dbl(s(d, "latitude")), dbl(s(d, "longitude"))) <= km);
        l.sort(away);
        return ok("distributor", arr(l, "id", "nama_toko", "alamat", "latitude", "longitude"));
    }

    private Object distributorDetail(String id) {
        JsonObject d = byId(distributors, num(id, -1));
        if (d == null) return msg(404, "Distributor tidak ditemukan");
        JsonObject out = d.deepCopy();
        out.addProperty("id", s(d, "id"));
        return ok("distributor", out);
    }

    /** Places findplacefromtext: every seeded place whose name and address hold each word of input. */
    Object places(ServerStub.Req r) {
        // The key, inputtype and fields parameters are not read. Google refuses a
        // findplacefromtext request that lacks key or inputtype, and without fields it returns
        // only place_id. Here each match carries name, formatted_address, place_id and
        // geometry.location.
        String[] words = r.p("input").toLowerCase(Locale.ROOT).split("[\\s,]+");
        JsonArray found = new JsonArray();
        for (JsonObject p : places) {
            String text = (s(p, "name") + " " + s(p, "formatted_address")).toLowerCase(Locale.ROOT);
            if (r.p("input").isEmpty() || !Arrays.stream(words).allMatch(text::contains)) continue;
            JsonObject c = pick(p, "name", "formatted_address", "place_id"), geo = new JsonObject();
            geo.add("location", latLng(p.get("lat").getAsDouble(), p.get("lng").getAsDouble()));
            c.add("geometry", geo);
            found.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("candidates", found);
        out.addProperty("status", r.p("input").isEmpty() ? "INVALID_REQUEST" : found.size() == 0 ? "ZERO_RESULTS" : "OK");
        return out;
    }

    /** Directions: one route of two straight legs of road (along the latitude, then the longitude). */
    Object directions(ServerStub.Req r) {
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        double[] a = point(r.p("origin")), b = point(r.p("destination"));
        out.addProperty("status", a == null || b == null ? "INVALID_REQUEST" : "OK");
        if (a == null || b == null) return out;
        // The mode, waypoints and avoid parameters are not read, although Directions changes the
        // route by them.
        double[][] path = {a, {a[0], b[1]}, b};
        JsonArray steps = new JsonArray();
        double total = 0;
        for (int k = 0; k < 2; k++) {
            double len = km(path[k][0], path[k][1], path[k + 1][0], path[k + 1][1]);
            total += len;
            // These steps lack the html_instructions and travel_mode fields that each Directions
            // step carries.
            JsonObject step = measured(len, path[k], path[k + 1]), line = new JsonObject();
            line.addProperty("points", polyline(path[k], path[k + 1]));
            step.add("polyline", line);
            steps.add(step);
        }
        JsonObject leg = measured(total, a, b), route = new JsonObject(), overview = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        overview.addProperty("points", polyline(path));
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        routes.add(route);
        return out;
    }

    private static JsonObject measured(double km, double[] from, double[] to) {
        JsonObject o = new JsonObject(), dist = new JsonObject(), time = new JsonObject();
        dist.addProperty("value", Math.round(km * 1000));
        dist.addProperty("text", String.format(Locale.ROOT, "%.1f km", km));
        // The time assumes a fixed 30 km/h over the straight-line length, whereas Directions takes
        // times from road and traffic data. The text also stays in minutes past an hour, where
        // Directions writes hours and minutes. For example, 45 km gives 90, so the text is "90
        // mins" and the value 5400 seconds.
        long minutes = Math.round(km / 30 * 60);
        time.addProperty("value", minutes * 60);
        time.addProperty("text", minutes + " mins");
        o.add("distance", dist);
        o.add("duration", time);
        o.add("start_location", latLng(from[0], from[1]));
        o.add("end_location", latLng(to[0], to[1]));
        return o;
    }

    /**
     * Only "lat,lng" text is understood here. Directions also accepts addresses and place_id:
     * prefixes, which here give INVALID_REQUEST.
     */
    private static double[] point(String s) {
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Google's encoded polyline: rounded 1e-5 degree deltas, zig-zag signed, 5-bit chunks + 63. */
    static String polyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    /** Great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- accounts: LeverEdge code, SMS code, register, login, tokens, passwords, profile

    JsonObject storeByPhone(String phone) {
        return stores.stream().filter(s -> s(s, "nomor_ponsel").equals(phone)).findFirst().orElse(null);
    }

    private JsonObject code(String code) {
        return codes.stream().filter(c -> s(c, "code").equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    private boolean codeUsed(JsonObject c) {
        return stores.stream().anyMatch(s -> s(s, "leveredge_code").equalsIgnoreCase(s(c, "code")));
    }

    private Object checkCode(String code) {
        JsonObject c = code(code);
        if (c == null) return msg(404, "Kode LeverEdge tidak valid");
        if (codeUsed(c)) return msg(409, "Kode LeverEdge sudah digunakan");
        return ok("store", c.get("store"));
    }

    private static boolean phoneValid(String phone) {
        return phone.matches("\\+?\\d{10,14}");
    }

    private Object requestCode(String phone) {
        if (!phoneValid(phone)) return msg(400, "Nomor ponsel tidak valid");
        if (storeByPhone(phone) != null) return msg(409, "Nomor ponsel sudah terdaftar");
        JsonObject req = new JsonObject();
        req.addProperty("nomor_ponsel", phone);
        req.addProperty("creation_datetime", now());
        codeRequests.add(req);
        System.out.println("[LeverEdge] code requested for " + phone);
        return msg(200, "Permintaan kode LeverEdge telah dikirim");
    }

    /** Makes a new random 5-digit code for the phone and "sends" it (printed like an SMS gateway would). */
    private Object sendOtp(String phone, String purpose) {
        Otp o = new Otp();
        o.code = String.valueOf(10000 + random.nextInt(90000));
        o.purpose = purpose;
        otps.put(phone, o);
        sms.put(phone, o.code);
        System.out.println("[SMS] to " + phone + ": Kode verifikasi kamu " + o.code);
        JsonObject d = new JsonObject();
        d.addProperty("resend_time", RESEND_TIME);
        JsonObject out = data(d);
        out.addProperty("message", "Kode verifikasi telah dikirim");
        return out;
    }

    private Object verifyRegister(String phone, String password) {
        if (!phoneValid(phone)) return msg(422, "Nomor ponsel tidak valid");
        if (storeByPhone(phone) != null) return msg(409, "Nomor ponsel sudah terdaftar");
        if (password.length() < MIN_PASSWORD) return msg(400, "Kata sandi minimal " + MIN_PASSWORD + " karakter");
        return sendOtp(phone, "register");
    }

    private Object resendOtp(String phone) {
        Otp o = otps.get(phone);
        return o == null ? msg(404, "Nomor ponsel belum meminta kode verifikasi") : sendOtp(phone, o.purpose);
    }

    private Object verifyOtp(String code) {
        boolean known = !code.isEmpty() && otps.values().stream().anyMatch(o -> o.code.equals(code));
        return known ? msg(200, "Kode verifikasi benar") : msg(400, "Kode verifikasi salah");
    }

    private boolean otpMatches(String phone, String purpose, String code) {
        Otp o = otps.get(phone);
        return o != null && o.purpose.equals(purpose) && o.code.equals(code);
    }

    private Object register(ServerStub.Req r) {
        String phone = r.p("nomor_ponsel"), password = r.params.getOrDefault("kata_sandi", "");
        JsonObject c = code(r.p("leveredge_code"));
        if (!otpMatches(phone, "register", r.p("otp"))) return msg(400, "Kode verifikasi salah");
        if (c == null) return msg(404, "Kode LeverEdge tidak valid");
        if (codeUsed(c)) return msg(409, "Kode LeverEdge sudah digunakan");
        if (storeByPhone(phone) != null) return msg(409, "Nomor ponsel sudah terdaftar");
        if (password.length() < MIN_PASSWORD) return msg(400, "Kata sandi minimal " + MIN_PASSWORD + " karakter");
        if (r.p("nama_toko").isEmpty() || r.p("nama_pemilik_toko").isEmpty()) return msg(400, "Data toko belum lengkap");
        if (byId(storeTypes, num(r.p("id_jenis_toko"), -1)) == null) return msg(400, "Jenis toko tidak valid");
        JsonObject st = new JsonObject();
        st.addProperty("id", ++seq);
        st.addProperty("nama_toko", r.p("nama_toko"));
        st.addProperty("nomor_ponsel", phone);
        st.addProperty("kata_sandi", password);
        st.addProperty("nama_pemilik_toko", r.p("nama_pemilik_toko"));
        st.addProperty("id_jenis_toko", num(r.p("id_jenis_toko"), 0));
        st.addProperty("url_foto_toko", "");
        for (String k : LOCATION) st.addProperty(k, r.p(k));
        st.addProperty("poin", 0);
        st.addProperty("tier", "Perunggu");
        st.addProperty("leveredge_code", s(c, "code"));
        st.addProperty("subscribe", r.p("subscribe").equals("1"));
        st.addProperty("firebase_token", r.p("firebase_token"));
        if (r.files.containsKey("foto_toko")) savePhoto(st, r.files.get("foto_toko"));
        newStoreLists(st);
        stores.add(st);
        otps.remove(phone);
        return loginAnswer(st, "Pendaftaran berhasil");
    }

    private Object login(String phone, String password, String firebaseToken) {
        JsonObject st = storeByPhone(phone);
        if (st == null || !s(st, "kata_sandi").equals(password)) return msg(401, "Nomor ponsel atau kata sandi salah");
        if (!firebaseToken.isEmpty()) st.addProperty("firebase_token", firebaseToken);
        return loginAnswer(st, "Berhasil masuk");
    }

    private Object loginAnswer(JsonObject st, String message) {
        JsonObject d = tokens(newSession(st));
        d.add("store", pick(st, "nama_toko", "url_foto_toko", "poin", "tier"));
        JsonObject out = data(d);
        out.addProperty("message", message);
        return out;
    }

    private Session newSession(JsonObject st) {
        Session s = new Session();
        s.store = st;
        s.apiToken = token(40);
        s.refreshToken = token(40);
        s.expiresAt = System.currentTimeMillis() + EXPIRES * 1000L;
        sessions.add(s);
        return s;
    }

    private static JsonObject tokens(Session s) {
        JsonObject d = new JsonObject();
        d.addProperty("api_token", s.apiToken);
        d.addProperty("refresh_token", s.refreshToken);
        d.addProperty("token_type", "Bearer");
        d.addProperty("expires", EXPIRES);
        return d;
    }

    private Session session(String authorization) {
        String t = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer\\s+", "").trim();
        return sessions.stream().filter(s -> s.apiToken.equals(t)).findFirst().orElse(null);
    }

    private JsonObject authorized(String authorization) {
        Session s = session(authorization);
        return s == null || s.expiresAt < System.currentTimeMillis() ? null : s.store;
    }

    private Object refresh(String refreshToken) {
        Session old = sessions.stream().filter(s -> s.refreshToken.equals(refreshToken)).findFirst().orElse(null);
        if (refreshToken.isEmpty() || old == null) return msg(403, "Refresh token tidak valid");
        // The old refresh token stays valid: two screens of the app may refresh at once with the same one.
        return data(tokens(newSession(old.store)));
    }

    private Object logout(String authorization) {
        Session s = session(authorization);
        if (s == null) return msg(403, "Sesi telah berakhir, silakan masuk kembali");
        sessions.remove(s);
        return msg(200, "Berhasil keluar");
    }

    private Object forgetPassword(String phone) {
        return storeByPhone(phone) == null ? msg(404, "Nomor ponsel tidak terdaftar") : sendOtp(phone, "forget");
    }

    private Object resetPassword(ServerStub.Req r) {
        String phone = r.p("nomor_ponsel"), password = r.params.getOrDefault("kata_sandi", "");
        JsonObject st = storeByPhone(phone);
        if (st == null || !otpMatches(phone, "forget", r.p("otp"))) return msg(400, "Kode verifikasi salah");
        if (password.length() < MIN_PASSWORD) return msg(400, "Kata sandi minimal " + MIN_PASSWORD + " karakter");
        st.addProperty("kata_sandi", password);
        otps.remove(phone);
        sessions.removeIf(s -> s.store == st);
        return msg(200, "Kata sandi berhasil diubah");
    }

    private Object changePassword(JsonObject me, String old, String password) {
        if (!s(me, "kata_sandi").equals(old)) return msg(400, "Kata sandi lama salah");
        if (password == null || password.length() < MIN_PASSWORD) return msg(400, "Kata sandi minimal " + MIN_PASSWORD + " karakter");
        me.addProperty("kata_sandi", password);
        return msg(200, "Kata sandi berhasil diubah");
    }

    private Object editStore(JsonObject me, ServerStub.Req r) {
        if (r.p("nama_toko").isEmpty() || r.p("nama_pemilik_toko").isEmpty()) return msg(400, "Data toko belum lengkap");
        if (byId(storeTypes, num(r.p("id_jenis_toko"), -1)) == null) return msg(400, "Jenis toko tidak valid");
        me.addProperty("nama_toko", r.p("nama_toko"));
        me.addProperty("nama_pemilik_toko", r.p("nama_pemilik_toko"));
        me.addProperty("id_jenis_toko", num(r.p("id_jenis_toko"), 0));
        for (String k : LOCATION) if (r.params.containsKey(k)) me.addProperty(k, r.p(k));
        return msg(200, "Profil toko berhasil diperbarui");
    }

    private Object editPhoto(JsonObject me, ServerStub.Req r) {
        if (!r.files.containsKey("foto_toko")) return msg(400, "Foto toko belum dipilih");
        savePhoto(me, r.files.get("foto_toko"));
        return msg(200, "Foto toko berhasil diperbarui");
    }

    /** Keeps the photo's bytes, served back at GET /files/<name>. */
    private void savePhoto(JsonObject st, ServerStub.Part photo) {
        String name = "toko-" + i(st, "id") + "-" + (++seq) + photo.filename.replaceAll("^[^.]*", "");
        files.put(name, photo);
        st.addProperty("url_foto_toko", "/files/" + name);
    }

    private Object contact(ServerStub.Req r) {
        if (r.p("subjek").isEmpty() || r.p("nomor_ponsel").isEmpty() || r.p("deskripsi").isEmpty()) return msg(400, "Data belum lengkap");
        JsonObject c = new JsonObject();
        for (String k : new String[]{"subjek", "nomor_ponsel", "deskripsi"}) c.addProperty(k, r.p(k));
        ServerStub.Part file = r.files.get("lampiran");
        String name = file == null ? "" : "lampiran-" + (++seq) + "-" + file.filename;
        if (file != null) files.put(name, file);
        c.addProperty("lampiran", file == null ? "" : "/files/" + name);
        c.addProperty("creation_datetime", now());
        contacts.add(c);
        return msg(200, "Pesan kamu telah terkirim");
    }

    // ---- helpers

    private String token(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static JsonObject msg(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject data(JsonObject d) {
        JsonObject o = msg(200, "Berhasil");
        o.add("data", d);
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject d = new JsonObject();
        d.add(key, value);
        return data(d);
    }

    /**
     * One page (page from 0, limit blank = all). An empty page after the first is sent as null,
     * which is how the list screens learn that paging has ended.
     */
    private static JsonElement page(List<JsonObject> l, ServerStub.Req r, String... keys) {
        int limit = num(r.p("limit"), 0), page = Math.max(0, num(r.p("page"), 0));
        if (limit <= 0) limit = Math.max(1, l.size());
        int from = Math.min(l.size(), page * limit), to = Math.min(l.size(), from + limit);
        if (page > 0 && from == to) return JsonNull.INSTANCE;
        return arr(l.subList(from, to), keys);
    }

    private static JsonArray arr(List<JsonObject> l, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(keys.length == 0 ? o : pick(o, keys));
        return a;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    private static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> keep) {
        return l.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    private static JsonObject byId(List<JsonObject> l, int id) {
        return l.stream().filter(o -> i(o, "id") == id).findFirst().orElse(null);
    }

    private static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A size such as "170 gr" or "15 kg" in grams. */
    private static int grams(String size) {
        int n = num(size.replaceAll("\\D.*", ""), 0);
        return size.toLowerCase(Locale.ROOT).endsWith("kg") ? n * 1000 : n;
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}

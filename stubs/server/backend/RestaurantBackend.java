// Stands in for the restaurant's backend server (Constants.BASE_URL, the routes of
// network/ApiCall.java), which can't be had: an in-process HTTP server on a loopback port
// (okhttp's mockwebserver) holding users, codes, addresses, favourites and orders in memory and
// the catalogue of stubs/data/catalogue.json. Tests and the launcher start it; start() points the
// app at it through the system property zalrilix.baseUrl.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class RestaurantBackend {
    /** The error the app answers by logging out (strings auth_token_not_correct and _msg). */
    public static final String AUTH_ERROR_TYPE = "AUTH_TOKEN_NOT_CORRECT";
    public static final String AUTH_ERROR_MESSAGE = "Auth token is not correct. Please log in again.";
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter WITH_T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final String[][] OPTIONS = {{"customize", "customizeList"}, {"upgrades", "upgradesList"},
            {"adons", "adonsList"}, {"suggestions", "suggestionList", "suggestionsList"}};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject catalogue;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private int lastId;
    private MockWebServer server;

    private record Session(String phone, boolean verified) {}

    private static class Failure extends RuntimeException {
        final String type;
        Failure(String type, String message) { super(message); this.type = type; }
    }

    public RestaurantBackend() {
        try (InputStreamReader in = new InputStreamReader(
                RestaurantBackend.class.getClassLoader().getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- API for tests and the launcher ----

    /** Starts listening on a loopback port; returns the base URL (ending in "/") and sets zalrilix.baseUrl to it. */
    public synchronized String start() {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return RestaurantBackend.this.dispatch(request);
            }
        });
        try {
            server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = server.url("/").toString();
        System.setProperty("zalrilix.baseUrl", url);
        return url;
    }

    /** Not synchronized: a request still being answered needs the lock to finish, and shutdown waits for it. */
    public void shutdown() {
        try {
            if (server != null) server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The one-time code last sent to this phone and not yet used, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Signs in a verified user with this phone, as login and verifyOTP would; returns the user with its auth_token. */
    public synchronized JsonObject signIn(String phone) {
        JsonObject user = userByPhone(phone);
        user.addProperty("isPhoneVerified", 1);
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(phone, true));
        return withToken(user, token);
    }

    /** The restaurant moves the order to its next status; returns that status. */
    public synchronized String advanceOrder(int orderId) {
        JsonObject order = orders.stream().filter(o -> num(o, "id") == orderId).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No order " + orderId));
        String next = switch (str(order, "status")) {
            case "PLACED" -> "RECEIVED";
            case "RECEIVED" -> str(order, "deliveryType").equals("DELIVERY") ? "ON_THE_WAY" : "READY_FOR_PICKUP";
            case "ON_THE_WAY", "READY_FOR_PICKUP" -> "DELIVERED";
            default -> throw new IllegalStateException("Order " + orderId + " is " + str(order, "status"));
        };
        if (next.equals("ON_THE_WAY")) order.add("driverPhone", find("branches", num(order.getAsJsonObject("branch"), "id")).get("driverPhone"));
        track(order, next);
        return next;
    }

    /** The placed orders, oldest first, as the app receives them (plus userId). */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        orders.forEach(o -> copy.add(o.deepCopy()));
        return copy;
    }

    // ---- HTTP ----

    private synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url == null ? "" : url.encodedPath();
        int at = path.lastIndexOf("/api/");
        if (at < 0) return new MockResponse().setResponseCode(404);
        Map<String, String> p = new HashMap<>();
        for (String name : url.queryParameterNames()) p.put(name, url.queryParameter(name));
        JsonObject reply;
        try {
            readParts(request, p);
            reply = handle(path.substring(at + 5), p);
            if (reply == null) return new MockResponse().setResponseCode(404);
        } catch (Failure f) {
            reply = new JsonObject();
            reply.addProperty("status", false);
            reply.addProperty("error_type", f.type);
            reply.addProperty("message", f.getMessage());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(reply));
    }

    private static void readParts(RecordedRequest request, Map<String, String> p) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        if (type == null || !type.type().equals("multipart") || type.parameter("boundary") == null) return;
        try (MultipartReader reader = new MultipartReader(request.getBody(), type.parameter("boundary"))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                Matcher m = PART_NAME.matcher(disposition);
                if (m.find() && !disposition.contains("filename=")) p.put(m.group(1), part.body().readUtf8());
            }
        }
    }

    private JsonObject handle(String endpoint, Map<String, String> p) {
        return switch (endpoint) {
            case "getAppConfig" -> ok(catalogue.get("config"), "");
            case "login" -> login(p);
            case "sendOTP" -> sendOtp(p);
            case "verifyOTP" -> verifyOtp(p);
            case "logout" -> { user(p); sessions.remove(p.get("auth_token")); yield ok(null, "You have been logged out"); }
            case "updateProfile" -> updateProfile(p);
            case "getBanners" -> { user(p); yield ok(catalogue.get("banners"), ""); }
            case "getCategories" -> { user(p); yield ok(catalogue.get("categories"), ""); }
            case "getCities" -> { user(p); yield ok(catalogue.get("cities"), ""); }
            case "getAreas" -> { user(p); yield ok(list("areas", a -> sameId(a, "cityId", p.get("cityId")) && matches(a, "name", p.get("keyword"))), ""); }
            case "getMenues" -> menus(user(p), p);
            case "getMenuItemDetail" -> ok(product(user(p), menu(p.get("menuId")), false), "");
            case "getBranches" -> { user(p); yield paged(list("branches", b -> sameId(b, "cityId", p.get("cityId"))).asList().stream().map(b -> branchJson(b.getAsJsonObject())).toList(), p); }
            case "getBranchWorkTimings" -> { user(p); yield ok(branchFor(p).get("workTimings"), ""); }
            case "createOrder" -> createOrder(user(p), p);
            case "getMyOrders" -> myOrders(user(p), p);
            case "getOrderDetails" -> ok(order(user(p), p.get("orderId")), "");
            case "addReview" -> addReview(user(p), p);
            case "saveAddress" -> saveAddress(user(p), p, null);
            case "editAddress" -> saveAddress(user(p), p, address(user(p), p.get("addressId")));
            case "deleteAddress" -> deleteAddress(user(p), p);
            case "getMyAddresses" -> myAddresses(user(p), p);
            case "markFavoriteUnFavorite" -> markFavourite(user(p), p);
            case "getMyFavMenus" -> myFavourites(user(p), p);
            case "getDiscountsPromoList" -> { user(p); yield paged(catalogue.getAsJsonArray("offers").asList(), p); }
            case "ApplyDiscountCode" -> { user(p); yield ok(offer(p.get("code")), "Promo code applied"); }
            default -> null;
        };
    }

    // ---- replies ----

    private static JsonObject ok(JsonElement result, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", message);
        reply.add("result", result);
        return reply;
    }

    private static JsonObject paged(List<? extends JsonElement> all, Map<String, String> p) {
        int page = Math.max(1, intOr(p.get("currentPage"), 1));
        JsonArray result = new JsonArray();
        all.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(result::add);
        JsonObject paging = new JsonObject();
        paging.addProperty("currentPage", page);
        paging.addProperty("numberofpage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        paging.addProperty("totalRecords", all.size());
        JsonObject reply = ok(result, "");
        reply.add("paging", paging);
        return reply;
    }

    // ---- users and codes ----

    private JsonObject login(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) throw new Failure("PHONE_REQUIRED", "Please enter your phone number");
        JsonObject user = userByPhone(phone);
        user.addProperty("deviceToken", p.getOrDefault("deviceToken", ""));
        user.addProperty("deviceType", p.getOrDefault("deviceType", ""));
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(phone, false));
        sendCode(phone);
        return ok(withToken(user, token), "A verification code was sent to " + phone);
    }

    private JsonObject sendOtp(Map<String, String> p) {
        sendCode(session(p).phone());
        return ok(null, "A new code was sent");
    }

    private JsonObject verifyOtp(Map<String, String> p) {
        Session session = session(p);
        String code = codes.get(session.phone());
        if (code == null || !code.equals(p.get("code"))) throw new Failure("INVALID_CODE", "The code you entered is not correct");
        codes.remove(session.phone());
        sessions.put(p.get("auth_token"), new Session(session.phone(), true));
        JsonObject user = users.get(session.phone());
        user.addProperty("isPhoneVerified", 1);
        return ok(withToken(user, p.get("auth_token")), "Your phone number is verified");
    }

    private JsonObject updateProfile(Map<String, String> p) {
        JsonObject user = user(p);
        for (String key : new String[]{"name", "email", "country", "deviceType"})
            if (p.containsKey(key)) user.addProperty(key, p.get(key).trim());
        if (p.containsKey("pushNotification")) user.addProperty("pushNotification", intOr(p.get("pushNotification"), 1));
        return ok(withToken(user, p.get("auth_token")), "Your profile is updated");
    }

    private JsonObject userByPhone(String phone) {
        return users.computeIfAbsent(phone, k -> {
            JsonObject user = new JsonObject();
            user.addProperty("id", ++lastId);
            user.addProperty("phone", phone);
            user.addProperty("name", "");
            user.addProperty("email", "");
            user.addProperty("country", "");
            user.addProperty("isPhoneVerified", 0);
            user.addProperty("pushNotification", 1);
            return user;
        });
    }

    private static JsonObject withToken(JsonObject user, String token) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("auth_token", token);
        return copy;
    }

    private void sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": your verification code is " + code);
    }

    /** Any session of the token, verified or not (login's token is for the code screens only). */
    private Session session(Map<String, String> p) {
        Session session = sessions.get(p.get("auth_token"));
        if (session == null) throw new Failure(AUTH_ERROR_TYPE, AUTH_ERROR_MESSAGE);
        return session;
    }

    private JsonObject user(Map<String, String> p) {
        Session session = session(p);
        if (!session.verified()) throw new Failure(AUTH_ERROR_TYPE, AUTH_ERROR_MESSAGE);
        return users.get(session.phone());
    }

    // ---- catalogue ----

    private JsonArray list(String key, Predicate<JsonObject> filter) {
        JsonArray result = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray(key)) if (filter.test(e.getAsJsonObject())) result.add(e);
        return result;
    }

    private JsonObject find(String key, Integer id) {
        JsonArray found = id == null ? new JsonArray() : list(key, o -> num(o, "id") == id);
        return found.isEmpty() ? null : found.get(0).getAsJsonObject();
    }

    private JsonObject menu(String id) {
        JsonObject menu = find("menus", intOr(id, null));
        if (menu == null) throw new Failure("ITEM_NOT_FOUND", "This item is no longer available");
        return menu;
    }

    private JsonObject product(JsonObject user, JsonObject menu, boolean withCategory) {
        JsonObject product = menu.deepCopy();
        product.addProperty("favorite", favourites(user).contains(num(menu, "id")));
        if (withCategory) product.add("category", find("categories", num(menu, "categoryId")));
        return product;
    }

    private JsonObject menus(JsonObject user, Map<String, String> p) {
        String categoryId = p.get("menuCategoryId"), keyword = p.getOrDefault("keyword", "");
        int page = Math.max(1, intOr(p.get("currentPage"), 1)), pages = 0;
        JsonArray result = new JsonArray();
        for (JsonElement e : list("categories", c -> sameId(c, "id", categoryId))) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            List<JsonElement> items = list("menus", m -> num(m, "categoryId") == num(category, "id") && matches(m, "name", keyword)).asList();
            if (items.isEmpty() && !keyword.isEmpty()) continue;
            pages = Math.max(pages, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            JsonArray menuList = new JsonArray();
            items.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE)
                    .forEach(m -> menuList.add(product(user, m.getAsJsonObject(), false)));
            category.add("menuList", menuList);
            result.add(category);
        }
        JsonObject reply = ok(result, "");
        JsonObject paging = new JsonObject();
        paging.addProperty("currentPage", page);
        paging.addProperty("numberofpage", pages);
        reply.add("paging", paging);
        return reply;
    }

    private JsonObject branchFor(Map<String, String> p) {
        JsonObject area = find("areas", intOr(p.get("areaId"), null));
        JsonObject branch = find("branches", p.containsKey("branchId") || area == null ? intOr(p.get("branchId"), null) : num(area, "branchId"));
        if (branch == null) throw new Failure("BRANCH_REQUIRED", "Please select a branch");
        return branch;
    }

    private static JsonObject branchJson(JsonObject branch) {
        JsonObject json = branch.deepCopy();
        json.remove("workTimings");
        json.remove("driverPhone");
        return json;
    }

    private JsonObject offer(String code) {
        for (JsonElement e : catalogue.getAsJsonArray("offers"))
            if (code != null && str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        throw new Failure("INVALID_PROMO_CODE", "This promo code is not valid");
    }

    // ---- favourites ----

    private Set<Integer> favourites(JsonObject user) {
        return favourites.computeIfAbsent(num(user, "id"), k -> new LinkedHashSet<>());
    }

    private JsonObject markFavourite(JsonObject user, Map<String, String> p) {
        Set<Integer> favs = favourites(user);
        List<Integer> ids = new ArrayList<>();
        for (String id : p.getOrDefault("menuId", "").split(",")) ids.add(num(menu(id), "id"));
        boolean added = false;
        for (Integer id : ids) if (!favs.remove(id)) added = favs.add(id);
        JsonArray result = new JsonArray();
        favs.forEach(result::add);
        return ok(result, added ? "Added to your favourites" : "Removed from your favourites");
    }

    private JsonObject myFavourites(JsonObject user, Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(favourites(user));
        for (int i = ids.size() - 1; i >= 0; i--) items.add(product(user, find("menus", ids.get(i)), true));
        return paged(items, p);
    }

    // ---- addresses ----

    private JsonObject address(JsonObject user, String id) {
        for (JsonObject a : addresses)
            if (num(a, "userId") == num(user, "id") && isId(a, "id", id)) return a;
        throw new Failure("ADDRESS_NOT_FOUND", "This address is not found");
    }

    private JsonObject addressJson(JsonObject address) {
        JsonObject json = address.deepCopy();
        json.add("area", find("areas", num(address, "areaId")));
        json.add("city", find("cities", num(address, "cityId")));
        return json;
    }

    private JsonObject saveAddress(JsonObject user, Map<String, String> p, JsonObject address) {
        boolean isNew = address == null;
        if (isNew) {
            address = new JsonObject();
            address.addProperty("id", ++lastId);
            address.addProperty("userId", num(user, "id"));
            address.addProperty("isDefaultDeliveryAddress", "NO");
        }
        String cityId = p.getOrDefault("cityId", isNew ? null : address.get("cityId").getAsString());
        String areaId = p.getOrDefault("areaId", isNew ? null : address.get("areaId").getAsString());
        JsonObject area = find("areas", intOr(areaId, null));
        if (area == null || !sameId(area, "cityId", cityId) || cityId == null || cityId.isEmpty())
            throw new Failure("AREA_REQUIRED", "Please select your city and area");
        String text = p.getOrDefault("address", isNew ? "" : str(address, "address"));
        try {
            JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure("ADDRESS_REQUIRED", "Please enter your address");
        }
        address.addProperty("cityId", num(area, "cityId"));
        address.addProperty("areaId", num(area, "id"));
        address.addProperty("address", text);
        boolean first = addresses.stream().noneMatch(a -> num(a, "userId") == num(user, "id"));
        if (isNew) addresses.add(address);
        if (first || "YES".equals(p.get("isDefaultDeliveryAddress"))) makeDefault(user, address);
        return ok(addressJson(address), isNew ? "Your address is saved" : "Your address is updated");
    }

    private void makeDefault(JsonObject user, JsonObject address) {
        for (JsonObject a : addresses)
            if (num(a, "userId") == num(user, "id")) a.addProperty("isDefaultDeliveryAddress", a == address ? "YES" : "NO");
    }

    private JsonObject deleteAddress(JsonObject user, Map<String, String> p) {
        JsonObject address = address(user, p.get("addressId"));
        addresses.remove(address);
        if (str(address, "isDefaultDeliveryAddress").equals("YES"))
            addresses.stream().filter(a -> num(a, "userId") == num(user, "id")).findFirst().ifPresent(a -> makeDefault(user, a));
        return ok(null, "Your address is deleted");
    }

    private JsonObject myAddresses(JsonObject user, Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : addresses)
            if (num(a, "userId") == num(user, "id") && matchesExactly(a, "isDefaultDeliveryAddress", p.get("isDefaultDeliveryAddress")))
                mine.add(addressJson(a));
        return paged(mine, p);
    }

    // ---- orders ----

    private JsonObject createOrder(JsonObject user, Map<String, String> p) {
        JsonArray cart = JsonParser.parseString(p.getOrDefault("cartItems", "[]")).getAsJsonArray();
        JsonArray items = new JsonArray();
        double itemsPrice = 0;
        for (JsonElement e : cart) {
            JsonObject line = e.getAsJsonObject();
            int qty = line.has("qty") ? line.get("qty").getAsInt() : 0;
            if (qty <= 0) continue;
            JsonObject menu = menu(line.get("id").getAsString());
            JsonObject item = menu.deepCopy();
            item.remove("menu_adons");
            item.addProperty("itemName", str(menu, "name"));
            item.addProperty("qty", qty);
            item.addProperty("notes", line.has("notes") && !line.get("notes").isJsonNull() ? line.get("notes").getAsString() : "");
            double unit = dbl(menu, "price") - dbl(menu, "discount");
            for (String[] keys : OPTIONS) {
                JsonArray chosen = new JsonArray();
                for (JsonElement o : options(line, keys)) {
                    JsonObject option = menuOption(menu, keys[0], o.getAsJsonObject().get("id").getAsString()).deepCopy();
                    int optionQty = o.getAsJsonObject().has("qty") ? o.getAsJsonObject().get("qty").getAsInt() : 0;
                    option.addProperty("qty", optionQty);
                    if (dbl(option, "price") > 0) unit += dbl(option, "price") * (keys[0].equals("customize") ? 1 : optionQty);
                    chosen.add(option);
                }
                item.addProperty(keys[0], chosen.toString());
            }
            itemsPrice += unit * qty;
            items.add(item);
        }
        if (items.isEmpty()) throw new Failure("CART_EMPTY", "Your cart is empty");

        JsonObject order = new JsonObject();
        JsonObject branch;
        double deliveryCharges = 0;
        String deliveryType = p.getOrDefault("deliveryType", "");
        if (deliveryType.equals("DELIVERY")) {
            JsonObject address = addressJson(address(user, p.get("addressId")));
            JsonObject area = address.getAsJsonObject("area");
            branch = find("branches", num(area, "branchId"));
            if (itemsPrice <= dbl(catalogue.getAsJsonObject("config"), "minimumOrderValue")) deliveryCharges = dbl(area, "deliveryCharges");
            order.add("address", address);
            order.addProperty("estimatedDeliveryTime", area.get("deliveryTime").getAsString());
        } else if (deliveryType.equals("PICK_UP")) {
            branch = branchFor(Map.of("branchId", p.getOrDefault("branchId", "")));
            order.addProperty("estimatedDeliveryTime", branch.get("pickupTime").getAsString());
        } else throw new Failure("DELIVERY_TYPE_REQUIRED", "Please choose delivery or pick-up");
        String paymentType = p.getOrDefault("paymentType", "");
        if (!paymentType.equals("CASH") && !paymentType.equals("CARD")) throw new Failure("PAYMENT_TYPE_REQUIRED", "Please choose a payment method");

        LocalDateTime now = LocalDateTime.now().withNano(0), when = now;
        String orderTime = p.getOrDefault("orderTime", "NOW").equals("LATER") ? "LATER" : "NOW";
        if (orderTime.equals("LATER")) {
            try {
                when = LocalDateTime.parse(p.getOrDefault("dateTime", "").replace('T', ' '), PLAIN);
            } catch (RuntimeException e) {
                throw new Failure("INVALID_TIME", "Please select a valid date and time");
            }
            if (!when.isAfter(now)) throw new Failure("INVALID_TIME", "Please select a valid date and time");
            if (!isOpen(branch, when)) throw new Failure("BRANCH_CLOSED", "The restaurant is closed at the selected time");
        }

        String promoCode = p.getOrDefault("promoCode", "").trim();
        double discount = promoCode.isEmpty() ? 0 : discount(offer(promoCode), items, itemsPrice);
        double vatRate = dbl(catalogue.getAsJsonObject("config"), "vat"), vat = vatRate / (100 + vatRate) * (itemsPrice + deliveryCharges - discount);

        int id = ++lastId;
        order.addProperty("id", id);
        order.addProperty("userId", num(user, "id"));
        order.addProperty("bookingCode", "BK" + (100000 + id));
        order.addProperty("deliveryType", deliveryType);
        order.addProperty("paymentType", paymentType);
        order.addProperty("whenToDeliver", orderTime);
        order.addProperty("dateTime", when.format(WITH_T));
        order.addProperty("created", now.format(WITH_T));
        order.addProperty("promoCode", promoCode);
        order.addProperty("itemsPrice", round(itemsPrice));
        order.addProperty("deliveryCharges", round(deliveryCharges));
        order.addProperty("discount", round(discount));
        order.addProperty("vat", round(vat));
        order.addProperty("totalPrice", round(itemsPrice + deliveryCharges - discount));
        order.add("branch", branchJson(branch));
        order.add("cartItems", items);
        order.addProperty("reviewAdded", false);
        order.add("statusTrack", new JsonArray());
        track(order, "PLACED");
        orders.add(order);
        return ok(order, "Your order is placed");
    }

    private static JsonArray options(JsonObject line, String[] keys) {
        for (String key : keys) {
            JsonElement value = line.get(key);
            if (value == null || value.isJsonNull()) continue;
            if (value.isJsonPrimitive()) value = JsonParser.parseString(value.getAsString().isEmpty() ? "[]" : value.getAsString());
            return value.getAsJsonArray();
        }
        return new JsonArray();
    }

    private JsonObject menuOption(JsonObject menu, String list, String id) {
        JsonObject adons = menu.getAsJsonObject("menu_adons");
        if (adons != null && adons.has(list))
            for (JsonElement o : adons.getAsJsonArray(list)) if (isId(o.getAsJsonObject(), "id", id)) return o.getAsJsonObject();
        throw new Failure("ITEM_NOT_FOUND", "Some choices for " + str(menu, "name") + " are no longer available");
    }

    /** The promo rules, as the cart shows them: all items or listed categories, percentage or price, minimum order, cap. */
    private static double discount(JsonObject offer, JsonArray items, double itemsPrice) {
        if (itemsPrice < dbl(offer, "minimumOrderValue")) return 0;
        boolean percentage = str(offer, "discountType").equals("PERCENTAGE");
        double value = dbl(offer, "discountValue"), discount = 0;
        if (str(offer, "forAllCategories").equals("YES")) {
            discount = percentage ? itemsPrice / 100 * value : value;
        } else {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                for (JsonElement c : offer.getAsJsonArray("categoryIds"))
                    if (num(c.getAsJsonObject(), "categoryId") == num(item, "categoryId")) {
                        discount += (percentage ? dbl(item, "price") / 100 * value : value) * num(item, "qty");
                        break;
                    }
            }
        }
        return Math.min(discount, dbl(offer, "maxDiscountPrice"));
    }

    private static boolean isOpen(JsonObject branch, LocalDateTime when) {
        String day = when.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        for (JsonElement e : branch.getAsJsonArray("workTimings")) {
            JsonObject w = e.getAsJsonObject();
            if (str(w, "day").equals(day))
                return !when.toLocalTime().isBefore(LocalTime.parse(str(w, "openTime"))) && !when.toLocalTime().isAfter(LocalTime.parse(str(w, "closeTime")));
        }
        return true;
    }

    private void track(JsonObject order, String status) {
        String msg = switch (status) {
            case "PLACED" -> "Order placed";
            case "RECEIVED" -> "Order received";
            case "ON_THE_WAY" -> "Your food is on the way";
            case "READY_FOR_PICKUP" -> "Your food is ready for pick-up";
            default -> "Order delivered";
        };
        JsonObject step = new JsonObject();
        JsonArray track = order.getAsJsonArray("statusTrack");
        step.addProperty("id", track.size() + 1);
        step.addProperty("status", status);
        step.addProperty("msg", msg);
        step.addProperty("created", LocalDateTime.now().format(WITH_T));
        step.addProperty("type", "NORMAL");
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(step);
        newestFirst.addAll(track);
        order.add("statusTrack", newestFirst);
        order.addProperty("status", status);
    }

    private JsonObject order(JsonObject user, String idOrCode) {
        for (JsonObject o : orders)
            if (num(o, "userId") == num(user, "id") && (isId(o, "id", idOrCode) || str(o, "bookingCode").equals(idOrCode))) return o;
        throw new Failure("ORDER_NOT_FOUND", "This order is not found");
    }

    private JsonObject myOrders(JsonObject user, Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (num(o, "userId") == num(user, "id") && matchesExactly(o, "status", p.get("status"))
                    && matchesExactly(o, "reviewAdded", p.get("isReviewAdded"))) mine.add(o);
        }
        return paged(mine, p);
    }

    private JsonObject addReview(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderId"));
        int rating = intOr(p.get("rating"), 0);
        if (rating < 1 || rating > 5) throw new Failure("RATING_REQUIRED", "Please rate your order from 1 to 5");
        if (order.get("reviewAdded").getAsBoolean()) throw new Failure("REVIEW_ADDED", "You have already reviewed this order");
        if (!str(order, "status").equals("DELIVERED") && !str(order, "status").equals("READY_FOR_PICKUP"))
            throw new Failure("ORDER_NOT_DELIVERED", "You can review your order once it is delivered");
        order.addProperty("rating", rating);
        order.addProperty("review", p.getOrDefault("review", "").trim());
        order.addProperty("reviewAdded", true);
        return ok(null, "Thank you for your feedback");
    }

    // ---- small helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static int num(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    private static Integer intOr(String value, Integer fallback) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** No filter (null, empty or "0") passes everything; otherwise the ids must match. */
    private static boolean sameId(JsonObject o, String key, String id) {
        Integer wanted = intOr(id, 0);
        return wanted == 0 || num(o, key) == wanted;
    }

    private static boolean isId(JsonObject o, String key, String id) {
        Integer wanted = intOr(id, null);
        return wanted != null && num(o, key) == wanted;
    }

    private static boolean matches(JsonObject o, String key, String keyword) {
        return keyword == null || str(o, key).toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean matchesExactly(JsonObject o, String key, String value) {
        return value == null || value.isEmpty() || str(o, key).equalsIgnoreCase(value);
    }
}

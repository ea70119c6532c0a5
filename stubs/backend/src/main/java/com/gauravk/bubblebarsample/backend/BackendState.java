package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's whole state, in memory. It starts from the seed data file (see {@link BackendServer})
 * and changes as calls come in. The server handles one call at a time while holding this object's monitor,
 * so tests that read or change the state from another thread should do it inside {@code synchronized (state)}.
 *
 * Typed collections hold what the calls create or change (users, sessions, device tokens, campaign answers,
 * carts, orders, tickets, queues, uploads); the catalogue (articles, events, facilities and seats, packages,
 * cards, ...) stays as the seed's JSON in {@link #seed}, where seat counts and card pictures are updated in place.
 */
public final class BackendState {

    /** Placeholder in the seed file replaced by {@link #webRoot} at load time. */
    public static final String ROOT_PLACEHOLDER = "${ROOT}";
    /** Placeholder in the seed file replaced by {@link #secureRoot} at load time. */
    public static final String SECURE_ROOT_PLACEHOLDER = "${SECURE_ROOT}";

    /** "http://localhost:&lt;port&gt;/": the web root; the API lives under webRoot + "api/", files under webRoot + "static/". */
    public final String webRoot;
    /** "https://localhost:&lt;httpsPort&gt;/": the same files over https, with the stand-in's own certificate. */
    public final String secureRoot;
    /** The seed data with every "${ROOT}" replaced by the web root. Catalogue data is read from here. */
    public final JsonObject seed;

    public final Map<String, User> users = new LinkedHashMap<>();            // by user id
    public final Map<String, String> sessions = new LinkedHashMap<>();       // api_token -> user id
    public final Map<String, String> deviceTokens = new LinkedHashMap<>();   // email -> device (push) token
    public final List<CampaignAnswer> answers = new ArrayList<>();
    public final Map<String, Cart> carts = new LinkedHashMap<>();            // by session_id (client-made cart id)
    public final List<Order> orders = new ArrayList<>();
    public final List<JsonObject> tickets = new ArrayList<>();               // ticket rows as the app reads them, plus "user_id"
    public final Map<String, Integer> queues = new LinkedHashMap<>();        // queue_id -> places left (0 = admitted)
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();        // file name under static/uploads/ -> bytes
    /** When true, event/shop lists first put the caller in a waiting queue (error_code 50); from seed "queue.enabled". */
    public boolean queueEnabled;

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextOrderId = 1;
    private int nextTicketId = 1;

    BackendState(String webRoot, String secureRoot, String seedJson) {
        this.webRoot = webRoot;
        this.secureRoot = secureRoot;
        this.seed = JsonParser.parseString(seedJson.replace(SECURE_ROOT_PLACEHOLDER, secureRoot)
                .replace(ROOT_PLACEHOLDER, webRoot)).getAsJsonObject();
        for (JsonElement e : array("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name");
            u.phone = str(o, "phone");
            u.country = str(o, "country");
            u.addressLine1 = str(o, "address_line_1");
            u.city = str(o, "city");
            u.postcode = str(o, "postcode");
            u.dateOfBirth = str(o, "date_of_birth");
            u.employer = str(o, "employer");
            u.certificateNumber = str(o, "certificate_number");
            u.userType = str(o, "user_type").isEmpty() ? "Customer" : str(o, "user_type");
            u.isMember = str(o, "is_member").isEmpty() ? "0" : str(o, "is_member");
            u.membershipNumber = str(o, "membership_number");
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, parseInt(u.id, 0) + 1);
        }
        for (JsonElement e : array("tickets")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            tickets.add(t);
            nextTicketId = Math.max(nextTicketId, parseInt(str(t, "id"), 0) + 1);
        }
        JsonObject queue = object("queue");
        queueEnabled = queue.has("enabled") && queue.get("enabled").getAsBoolean();
    }

    // ---------------------------------------------------------------- seed access

    /** The seed's array under that key (empty when absent). */
    public JsonArray array(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The seed's object under that key (empty when absent). */
    public JsonObject object(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The first object of the seed array whose field equals the value, or null. */
    public JsonObject find(String arrayKey, String field, String value) {
        for (JsonElement e : array(arrayKey)) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The organisation settings object of the seed. */
    public JsonObject organisation() {
        return object("organisation");
    }

    public String orgId() {
        return str(organisation(), "org_id");
    }

    public String currency() {
        String c = str(organisation(), "currency");
        return c.isEmpty() ? "£" : c;
    }

    // ---------------------------------------------------------------- users and sessions

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user the token was handed to, or null for an unknown token. */
    public User userForToken(String apiToken) {
        String id = apiToken == null ? null : sessions.get(apiToken);
        return id == null ? null : users.get(id);
    }

    public User addUser(User u) {
        u.id = String.valueOf(nextUserId++);
        users.put(u.id, u);
        return u;
    }

    /** Hands out a fresh api_token for the user (earlier tokens of the user stay valid, as on other devices). */
    public String newSession(User u) {
        String token = randomHex(30);
        sessions.put(token, u.id);
        return token;
    }

    public String randomHex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    String nextOrderId() {
        return String.valueOf(nextOrderId++);
    }

    String nextTicketId() {
        return String.valueOf(nextTicketId++);
    }

    /** The answers a user gave in a campaign, in the order received. */
    public List<CampaignAnswer> answersFor(String userId, String campaignId) {
        List<CampaignAnswer> out = new ArrayList<>();
        for (CampaignAnswer a : answers) {
            if (a.userId.equals(userId) && a.campaignId.equals(campaignId)) {
                out.add(a);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** Tickets held by the user. */
    public List<JsonObject> ticketsOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tickets) {
            if (userId.equals(str(t, "user_id"))) {
                out.add(t);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- small JSON helpers shared by the areas

    /** The field as a string ("" when absent or JSON null). */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- records

    /** A registered user. */
    public static final class User {
        public String id = "";
        public String email = "";
        public String password = "";
        public String firstName = "";
        public String lastName = "";
        public String phone = "";
        public String country = "";
        public String addressLine1 = "";
        public String city = "";
        public String postcode = "";
        public String dateOfBirth = "";
        public String employer = "";
        public String certificateNumber = "";
        public String userType = "Customer";
        public String isMember = "0";
        public String membershipNumber = "";

        @Override
        public String toString() {
            return "User{" + id + ", " + email + "}";
        }
    }

    /** One answer to a campaign (push-notification survey) question. */
    public static final class CampaignAnswer {
        public final String userId;
        public final String campaignId;
        public final String questionId;
        public final String answer;

        public CampaignAnswer(String userId, String campaignId, String questionId, String answer) {
            this.userId = userId;
            this.campaignId = campaignId;
            this.questionId = questionId;
            this.answer = answer;
        }

        @Override
        public String toString() {
            return "Answer{user " + userId + ", campaign " + campaignId + ", q " + questionId + ": " + answer + "}";
        }
    }

    /** A shopping cart, keyed by the client-made session_id. */
    public static final class Cart {
        public final String sessionId;
        public String userId;
        public final List<CartLine> lines = new ArrayList<>();
        /** Customer details given at verify time; null until shopVerifyCart succeeded. */
        public Map<String, String> verifiedCustomer;

        public Cart(String sessionId, String userId) {
            this.sessionId = sessionId;
            this.userId = userId;
        }

        public CartLine line(String packageId) {
            for (CartLine l : lines) {
                if (l.packageId.equals(packageId)) {
                    return l;
                }
            }
            return null;
        }
    }

    /** A cart line. packageId is the id the client sent (a shop package's inventory id, or a seat package id). */
    public static final class CartLine {
        public String packageId = "";
        /** The package's own id (the id getPackageQuest uses). */
        public String realPackageId = "";
        public String packageName = "";
        public String eventId = "";
        public String kind = "";           // "bar", "merchandise" or "ticket"
        public int qty;
        public BigDecimal unitPrice = BigDecimal.ZERO;
        public BigDecimal unitVat = BigDecimal.ZERO;
        public BigDecimal unitFee = BigDecimal.ZERO;
        public final List<String> seatIds = new ArrayList<>();
        public final List<String> seatNames = new ArrayList<>();
        /** key ("collect", "standard", ...) -> fee; empty when the line offers no delivery. */
        public final Map<String, BigDecimal> deliveryFees = new LinkedHashMap<>();
        public String selectedDelivery;
    }

    /** A completed order. */
    public static final class Order {
        public String id = "";
        public String userId = "";
        public String reference = "";
        public String date = "";
        public BigDecimal total = BigDecimal.ZERO;
        public String status = "";
        public String type = "";
        public String event;               // event name, or null
        public String transactionId = "";
        public String answerList = "";
        public Map<String, String> customer = new LinkedHashMap<>();
        public final List<CartLine> lines = new ArrayList<>();

        @Override
        public String toString() {
            return "Order{" + id + ", " + reference + ", " + total + "}";
        }
    }
}

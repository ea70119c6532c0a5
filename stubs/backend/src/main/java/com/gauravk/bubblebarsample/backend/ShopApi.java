package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shop area of the stand-in backend: payment settings, stock (bar/merchandise) events, categories, packages,
 * locations/facilities/tables, the cart (keyed by the client-made session_id, see {@link Carts}), delivery
 * choice, package questions, verify, complete order, order history and receipts. Success is error_code 0
 * throughout (complete-order's payment failure is 18).
 */
public final class ShopApi extends Area {

    private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000000'Z'");

    private final Carts carts;

    public ShopApi(BackendState state) {
        super(state);
        this.carts = new Carts(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("get_default_settings", this::defaultSettings);
        routes.put("get_stocke_events", this::stockEvents);
        routes.put("getShopEvent", this::shopEvents);
        routes.put("getOrderEventList", this::orderEvents);
        routes.put("get_categories", this::categories);
        routes.put("get_sub_categories", this::subCategories);
        routes.put("get_packages", this::subCategoryPackages);
        routes.put("get_cat_packages", this::categoryPackages);
        routes.put("get_locations", this::locations);
        routes.put("get_facility_list", this::facilities);
        routes.put("get_table_list", this::tables);
        routes.put("add_to_cart", this::addToCart);
        routes.put("get_cart_items", this::cartItems);
        routes.put("update_cart_items", this::updateCartItem);
        routes.put("remove_cart_items", this::removeCartItem);
        routes.put("updateShipFee", this::updateShipFee);
        routes.put("shopVerifyCart", this::verifyCart);
        routes.put("getPackageQuest", this::packageQuestions);
        routes.put("shopCompleteOrder", this::completeOrder);
        routes.put("update_payment", this::completeOrder);
        routes.put("getOrderHistory", this::orderHistory);
        routes.put("getOrderReceipt", this::orderReceipt);
    }

    // ---------------------------------------------------------------- catalogue

    /** GET -> 0 {"settings":{card_stream_merchant_id, card_stream_key}}. */
    JsonElement defaultSettings(ApiRequest r) {
        return obj("error_code", 0, "error", "Settings found",
                "settings", pick(state.organisation(), "card_stream_merchant_id", "card_stream_key"));
    }

    /** POST api_token [, queue_id] -> 0 {"events":[...]}; 50 queue; 2 none; 1 invalid token. */
    JsonElement stockEvents(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        JsonObject queue = queueGate(r);
        return queue != null ? queue : eventsAnswer();
    }

    /** POST api_token -> 0 {"events":[...]} (the stock events, "error" always present); 1 invalid token. */
    JsonElement shopEvents(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        return eventsAnswer();
    }

    private JsonObject eventsAnswer() {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("stock_events")) {
            list.add(e.deepCopy());
        }
        if (list.size() == 0) {
            return reply(2, "No events found");
        }
        return obj("error_code", 0, "error", "Events found", "events", list);
    }

    /** GET org_id, api_token -> 0 {"events":[{id, name}]} (events open for pre-order); 2 unknown org; 1 invalid token. */
    JsonElement orderEvents(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        if (!state.orgId().equals(r.trimmed("org_id"))) {
            return reply(2, "Unknown organisation");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("order_events")) {
            list.add(pick(e.getAsJsonObject(), "id", "name"));
        }
        return obj("error_code", 0, "error", "Events found", "events", list);
    }

    /** POST event_id, api_token -> 0 {"categories":[...]}; 2 none; 1 invalid token. */
    JsonElement categories(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        return listed("categories", "categories", r, new String[]{"event_id"},
                "category_id", "category_name", "category_text_colour", "category_image");
    }

    /**
     * POST category_id, event_id, api_token -> 0 {"sub_category_list":[...]}, empty when the category has none (the app
     * then goes straight to the category's packages); 1 invalid token.
     */
    JsonElement subCategories(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("sub_categories")) {
            JsonObject c = e.getAsJsonObject();
            if (r.trimmed("category_id").equals(str(c, "category_id"))) {
                list.add(pick(c, "sub_category_id", "sub_category_name", "image", "description", "enable_dropdown_filter"));
            }
        }
        return obj("error_code", 0, "error", list.size() == 0 ? "No sub categories" : "Sub categories found",
                "sub_category_list", list);
    }

    /** POST event_id, sub_category_id, api_token -> 0 {"sub_category_packages":[...], "enable_dropdown_filter"...}. */
    JsonElement subCategoryPackages(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        String subId = r.trimmed("sub_category_id");
        JsonArray list = packages(r.trimmed("event_id"), null, subId);
        if (list.size() == 0) {
            return reply(2, "No packages found");
        }
        JsonObject sub = state.find("sub_categories", "sub_category_id", subId);
        String dropdown = "1".equals(str(sub, "enable_dropdown_filter")) ? "1" : "0";
        JsonObject answer = obj("error_code", 0, "error", "Packages found", "sub_category_packages", list,
                "enable_dropdown_filter", dropdown);
        if ("1".equals(dropdown)) {
            JsonArray options = new JsonArray();
            for (JsonElement e : list) {
                options.add(pick(e.getAsJsonObject(), "package_id", "package_name"));
            }
            answer.add("package_dropdown_array", options);
        }
        return answer;
    }

    /** POST event_id, category_id, api_token -> 0 {"no_sub_category_packages":[...]} (packages without sub category). */
    JsonElement categoryPackages(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        JsonArray list = packages(r.trimmed("event_id"), r.trimmed("category_id"), "");
        if (list.size() == 0) {
            return reply(2, "No packages found");
        }
        return obj("error_code", 0, "error", "Packages found", "no_sub_category_packages", list);
    }

    /** Packages of the event, filtered by category (null = any) and sub category, in sort order, as the app reads them. */
    private JsonArray packages(String eventId, String categoryId, String subCategoryId) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : state.array("packages")) {
            JsonObject p = e.getAsJsonObject();
            if (eventId.equals(str(p, "event_id")) && (categoryId == null || categoryId.equals(str(p, "category_id")))
                    && subCategoryId.equals(str(p, "sub_category_id"))) {
                found.add(p);
            }
        }
        found.sort(java.util.Comparator.comparingInt(p -> BackendState.parseInt(str(p, "sort_order"), 0)));
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            JsonObject o = pick(p, "package_colour", "package_inventory_id", "package_id", "package_name",
                    "package_quantity", "package_min_quantity", "package_max_quantity", "package_image",
                    "package_price", "package_vat", "package_fee", "required_package", "sort_order");
            o.addProperty("package_price", money(amount(str(p, "package_price"))));
            list.add(o);
        }
        return list;
    }

    /** POST api_token -> 0 {"locations":[...]}. */
    JsonElement locations(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        return listed("locations", "locations", r, new String[0],
                "location_id", "location_name", "location_name_full", "location_google_place_id");
    }

    /** POST event_id, location_id, api_token -> 0 {"facilities":[{name, id}]}. */
    JsonElement facilities(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        return listed("bar_facilities", "facilities", r, new String[]{"location_id", "event_id"}, "name", "id");
    }

    /** POST facility_id, api_token -> 0 {"tables":[{id, name, capacity, number}]}. */
    JsonElement tables(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        return listed("tables", "tables", r, new String[]{"facility_id"}, "id", "name", "capacity", "number");
    }

    /**
     * The seed entries whose match fields equal the request's parameters of the same names, each cut to the given
     * fields: 0 with them under the key ("Categories found"), or 2 "No categories found" when there are none.
     */
    private JsonElement listed(String arrayKey, String key, ApiRequest r, String[] match, String... fields) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array(arrayKey)) {
            JsonObject o = e.getAsJsonObject();
            boolean matches = true;
            for (String m : match) {
                matches &= r.trimmed(m).equals(str(o, m));
            }
            if (matches) {
                list.add(pick(o, fields));
            }
        }
        if (list.size() == 0) {
            return reply(2, "No " + key + " found");
        }
        return obj("error_code", 0, "error", Character.toUpperCase(key.charAt(0)) + key.substring(1) + " found", key, list);
    }

    // ---------------------------------------------------------------- cart

    /**
     * POST session_id, package_id (= package_inventory_id), package_qty, api_token -> 0 with cart_items; the cart is
     * made on the first add for an unseen session_id. 2 unknown package / quantity or stock out of range; 3 no cart.
     */
    JsonElement addToCart(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        String sessionId = r.trimmed("session_id");
        if (sessionId.isEmpty()) {
            return reply(3, "Missing session id");
        }
        JsonObject p = state.find("packages", "package_inventory_id", r.trimmed("package_id"));
        if (p == null) {
            return reply(2, "Package not found");
        }
        int qty = BackendState.parseInt(r.trimmed("package_qty"), 0);
        if (qty < 1) {
            return reply(2, "Please choose a quantity");
        }
        BackendState.Cart cart = carts.getOrCreate(sessionId, u);
        if (cart == null) {
            return reply(3, "Invalid cart");
        }
        BackendState.CartLine line = cart.line(str(p, "package_inventory_id"));
        int total = qty + (line == null ? 0 : line.qty);
        String problem = quantityProblem(p, total);
        if (problem != null) {
            return reply(2, problem);
        }
        if (line == null) {
            line = newLine(p);
            cart.lines.add(line);
        }
        line.qty = total;
        cart.verifiedCustomer = null;
        return carts.withCart(reply(0, str(p, "package_name") + " added to your cart"), cart);
    }

    private BackendState.CartLine newLine(JsonObject p) {
        BackendState.CartLine line = new BackendState.CartLine();
        line.packageId = str(p, "package_inventory_id");
        line.realPackageId = str(p, "package_id");
        line.packageName = str(p, "package_name");
        line.eventId = str(p, "event_id");
        JsonObject event = state.find("stock_events", "event_id", line.eventId);
        line.kind = event == null ? "" : str(event, "stock_type");
        line.unitPrice = amount(str(p, "package_price"));
        line.unitVat = amount(str(p, "package_vat"));
        line.unitFee = amount(str(p, "package_fee"));
        JsonElement options = p.get("delivery_options");
        if (options != null && options.isJsonObject()) {
            for (String key : Carts.DELIVERY_LABELS.keySet()) {
                if (options.getAsJsonObject().has(key)) {
                    line.deliveryFees.put(key, amount(str(options.getAsJsonObject(), key)));
                }
            }
            // The app shows the delivery picker only for a line that already has a choice: preselect the first.
            line.selectedDelivery = line.deliveryFees.isEmpty() ? null : line.deliveryFees.keySet().iterator().next();
        }
        return line;
    }

    /** Why that total quantity of the package can't be had, or null. */
    private static String quantityProblem(JsonObject p, int qty) {
        int min = BackendState.parseInt(str(p, "package_min_quantity"), 1);
        int max = BackendState.parseInt(str(p, "package_max_quantity"), Integer.MAX_VALUE);
        int stock = BackendState.parseInt(str(p, "package_quantity"), Integer.MAX_VALUE);
        if (qty < min) {
            return "The minimum quantity of " + str(p, "package_name") + " is " + min;
        }
        if (qty > max) {
            return "The maximum quantity of " + str(p, "package_name") + " is " + max;
        }
        if (qty > stock) {
            return "Only " + stock + " " + str(p, "package_name") + " left";
        }
        return null;
    }

    /** POST session_id, api_token -> 0 with cart_items and totals (an empty cart for an unknown session id). */
    JsonElement cartItems(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        BackendState.Cart cart = carts.find(r.trimmed("session_id"));
        if (cart != null && !cart.userId.equals(u.id)) {
            cart = null;
        }
        return carts.withCart(reply(0, "Cart items found"), cart);
    }

    /** POST session_id, package_id, package_qty (absolute), api_token -> 0 with the cart; 2 not in cart / bad quantity. */
    JsonElement updateCartItem(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        BackendState.Cart cart = ownCart(r, u);
        BackendState.CartLine line = cart == null ? null : cart.line(r.trimmed("package_id"));
        if (line == null) {
            return reply(2, "This item is not in your cart");
        }
        if (!line.seatIds.isEmpty()) {
            return reply(2, "Seat bookings can't change quantity; remove the item instead");
        }
        int qty = BackendState.parseInt(r.trimmed("package_qty"), 0);
        JsonObject p = state.find("packages", "package_inventory_id", line.packageId);
        String problem = qty < 1 ? "Please choose a quantity" : p == null ? null : quantityProblem(p, qty);
        if (problem != null) {
            return reply(2, problem);
        }
        line.qty = qty;
        cart.verifiedCustomer = null;
        return carts.withCart(reply(0, "Cart updated"), cart);
    }

    /** POST session_id, package_id, api_token -> 0 "Item removed from your cart" (releases held seats); 2 not in cart. */
    JsonElement removeCartItem(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        BackendState.Cart cart = ownCart(r, u);
        BackendState.CartLine line = cart == null ? null : cart.line(r.trimmed("package_id"));
        if (line == null) {
            return reply(2, "This item is not in your cart");
        }
        carts.removeLine(cart, line);
        return carts.withCart(reply(0, "Item removed from your cart"), cart);
    }

    /** POST api_token, session_id, package_id, delivery_option -> 0 (the line's delivery choice); 2 not offered. */
    JsonElement updateShipFee(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        BackendState.Cart cart = ownCart(r, u);
        BackendState.CartLine line = cart == null ? null : cart.line(r.trimmed("package_id"));
        if (line == null) {
            return reply(2, "This item is not in your cart");
        }
        String option = r.trimmed("delivery_option");
        if (!line.deliveryFees.containsKey(option)) {
            return reply(2, "This delivery option is not available");
        }
        line.selectedDelivery = option;
        cart.verifiedCustomer = null;
        return carts.withCart(reply(0, "Delivery option updated"), cart);
    }

    private BackendState.Cart ownCart(ApiRequest r, BackendState.User u) {
        BackendState.Cart cart = carts.find(r.trimmed("session_id"));
        return cart != null && cart.userId.equals(u.id) ? cart : null;
    }

    /**
     * POST session_id, api_token, email, first_name, last_name, country, address_line_1, city, post_code ->
     * 0 "Cart verified" when the cart is non-empty, the details are given and the stock is there; else 2/3.
     */
    JsonElement verifyCart(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        BackendState.Cart cart = ownCart(r, u);
        if (cart == null || cart.lines.isEmpty()) {
            return reply(2, "Your cart is empty");
        }
        Map<String, String> customer = new LinkedHashMap<>();
        for (String f : new String[]{"email", "first_name", "last_name", "country", "address_line_1", "city", "post_code"}) {
            customer.put(f, r.trimmed(f));
        }
        if (customer.get("email").isEmpty() || customer.get("first_name").isEmpty() || customer.get("last_name").isEmpty()) {
            return reply(3, "Please complete your name and email in your profile");
        }
        for (BackendState.CartLine l : cart.lines) {
            JsonObject p = state.find("packages", "package_inventory_id", l.packageId);
            String problem = p == null || !l.seatIds.isEmpty() ? null : quantityProblem(p, l.qty);
            if (problem != null) {
                return reply(2, problem);
            }
            if (!l.deliveryFees.isEmpty() && l.selectedDelivery != null && !"collect".equals(l.selectedDelivery)
                    && !"e-ticket".equals(l.selectedDelivery)
                    && (customer.get("address_line_1").isEmpty() || customer.get("post_code").isEmpty())) {
                return reply(3, "Please give a delivery address for " + l.packageName);
            }
        }
        cart.verifiedCustomer = customer;
        return reply(0, "Cart verified");
    }

    /** POST api_token, package_id (the package's own id) -> 0 {"package_questions":[{question_title, input_fields, id, is_mandatory}]}. */
    JsonElement packageQuestions(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        JsonObject p = state.find("packages", "package_id", r.trimmed("package_id"));
        JsonArray list = new JsonArray();
        if (p == null) {
            return obj("error_code", 2, "error", "Package not found", "package_questions", list);
        }
        for (JsonElement e : arr(p, "questions")) {
            JsonObject q = e.getAsJsonObject();
            list.add(obj("question_title", str(q, "question_title"), "input_fields", str(q, "input_fields"),
                    "id", str(q, "id"), "is_mandatory", BackendState.parseInt(str(q, "is_mandatory"), 0)));
        }
        return obj("error_code", 0, "error", list.size() == 0 ? "No questions" : "Questions found", "package_questions", list);
    }

    // ---------------------------------------------------------------- orders

    /**
     * POST (shopCompleteOrder / update_payment) sub_total, address_line_1, first_name, transaction_id, answerList?,
     * email, vat, post_code, api_token, last_name, mobile, session_id, custom_package_fees, included_fees,
     * gateway_fees, total_order, is_pre_order, city, country, stock_pro_event_id? ->
     * 0 {"order_data":{order_total, order_reference}}: the order is made from the verified cart (stock taken, seats
     * sold, tickets issued for seats and ticketed packages) and the cart cleared. 18 no payment (empty transaction_id); 2 cart empty/unverified/
     * total changed/unknown pre-order event; 1 invalid token.
     */
    JsonElement completeOrder(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        BackendState.Cart cart = ownCart(r, u);
        if (cart == null || cart.lines.isEmpty()) {
            return reply(2, "Your cart is empty");
        }
        if (cart.verifiedCustomer == null) {
            return reply(2, "Your cart has changed. Please check it out again");
        }
        if (r.trimmed("transaction_id").isEmpty()) {
            return reply(18, "The payment was not completed");
        }
        Carts.Totals totals = carts.totals(cart);
        if (amount(r.param("total_order")).compareTo(totals.total) != 0) {
            return reply(2, "The order total has changed. Please check your cart");
        }
        boolean preOrder = "1".equals(r.trimmed("is_pre_order"));
        if (preOrder && state.find("order_events", "id", r.trimmed("stock_pro_event_id")) == null) {
            return reply(2, "This event does not take pre-orders");
        }

        BackendState.Order order = new BackendState.Order();
        order.id = state.nextOrderId();
        order.userId = u.id;
        order.reference = "RR-" + String.format("%06d", 100000 + BackendState.parseInt(order.id, 0));
        order.date = LocalDateTime.now(ZoneOffset.UTC).format(ORDER_DATE);
        order.total = totals.total;
        order.status = preOrder ? "Pre-order" : "Paid";
        order.transactionId = r.trimmed("transaction_id");
        order.answerList = r.param("answerList");
        order.customer = new LinkedHashMap<>(cart.verifiedCustomer);
        order.customer.put("mobile", r.trimmed("mobile"));
        BackendState.CartLine first = cart.lines.get(0);
        order.type = first.kind;
        order.event = eventName(first.eventId);
        for (BackendState.CartLine l : cart.lines) {
            order.lines.add(l);
            JsonObject p = state.find("packages", "package_inventory_id", l.packageId);
            if (p != null && l.seatIds.isEmpty()) {
                int stock = BackendState.parseInt(str(p, "package_quantity"), -1);
                if (stock >= 0) {
                    p.addProperty("package_quantity", String.valueOf(Math.max(0, stock - l.qty)));
                }
                // A ticketed package (seed "ticketed": "1") gives one ticket per unit.
                for (int i = 0; "1".equals(str(p, "ticketed")) && i < l.qty; i++) {
                    issueTicket(u, order, l, "");
                }
            }
            for (int i = 0; i < l.seatIds.size(); i++) {
                JsonObject seat = carts.seat(l.seatIds.get(i));
                if (seat != null) {
                    seat.addProperty("reserved", Math.max(0, Carts.intOf(seat, "reserved") - 1));
                    seat.addProperty("sold", Carts.intOf(seat, "sold") + 1);
                }
                issueTicket(u, order, l, l.seatNames.size() > i ? l.seatNames.get(i) : "");
            }
        }
        state.orders.add(order);
        state.carts.remove(cart.sessionId);
        return obj("error_code", 0, "error", "Thank you, your order is complete",
                "order_data", obj("order_total", order.total.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(),
                        "order_reference", order.reference, "order_id", order.id));
    }

    private String eventName(String eventId) {
        JsonObject e = state.find("stock_events", "event_id", eventId);
        if (e != null) {
            return str(e, "event_name");
        }
        e = state.find("events", "event_id", eventId);
        return e == null ? null : str(e, "title");
    }

    private void issueTicket(BackendState.User u, BackendState.Order order, BackendState.CartLine line, String seatName) {
        JsonObject event = state.find("events", "event_id", line.eventId);
        String id = state.nextTicketId();
        String facility = line.packageName.contains(" - ") ? line.packageName.substring(0, line.packageName.indexOf(" - ")) : "";
        String packageName = line.packageName.contains(" - ")
                ? line.packageName.substring(line.packageName.indexOf(" - ") + 3) : line.packageName;
        JsonObject t = obj("id", id, "user_id", u.id, "pro_order_item_id", order.id + id, "event_title", str(event, "title"),
                "event_date", str(event, "event_date"), "event_venue", str(event, "venue"), "package_name", packageName,
                "package_id", line.realPackageId, "pro_order_id", order.id, "order_reference", order.reference,
                "pro_event_id", line.eventId, "has_arrived", "0", "org_hide_tickets", "0", "event_hide_tickets", "0",
                "attendee_id", id, "private_reference_number", "TKT-" + state.randomHex(6).toUpperCase(),
                "facility", facility, "event_type_colour", str(event, "event_type_colour"),
                "event_type_image", str(event, "event_image"), "stand", "", "seat", seatName, "arrival_time", "",
                "attendee_name", u.firstName + " " + u.lastName, "turnstile_instructions", "null");
        state.tickets.add(t);
    }

    /** GET user_id, api_token -> a top-level array [{id, order_date, order_reference, event, amount, status, type}], newest first. */
    JsonElement orderHistory(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        JsonArray list = new JsonArray();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            BackendState.Order o = state.orders.get(i);
            if (o.userId.equals(u.id)) {
                list.add(obj("id", o.id, "order_date", o.date, "order_reference", o.reference, "event", o.event,
                        "amount", o.total.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(),
                        "status", o.status, "type", o.type));
            }
        }
        return list;
    }

    /** GET order_id, api_token -> 0 {"receipt_url": "https://.../static/receipt_<reference>.pdf"} (the https root); 2 unknown order. */
    JsonElement orderReceipt(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        for (BackendState.Order o : state.orders) {
            if (o.id.equals(r.trimmed("order_id")) && o.userId.equals(u.id)) {
                return obj("error_code", 0, "error", "Receipt found", "receipt_url", state.secureRoot + "static/receipt_" + o.reference + ".pdf");
            }
        }
        return reply(2, "Order not found");
    }
}

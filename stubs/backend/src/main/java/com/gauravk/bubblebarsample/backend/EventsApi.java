package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Events area of the stand-in backend: upcoming events, the waiting queue, seat plans, seat packages and
 * putting a seat in the cart. Events and seat facilities (seats with capacity/reserved/sold, packages)
 * come from the seed ("events", "seat_facilities").
 */
public final class EventsApi extends Area {

    private final Carts carts;

    public EventsApi(BackendState state) {
        super(state);
        this.carts = new Carts(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("upcoming_event_list", this::upcomingEvents);
        routes.put("checkDeviceQueue", this::checkDeviceQueue);
        routes.put("getSeatDetail", this::seatDetail);
        routes.put("getSeatPacages", this::seatPackages);
        routes.put("addToCartSeat", this::addToCartSeat);
    }

    /**
     * POST org_id [, queue_id] [, user_id, api_token] -> 6 {"upcoming_event_list":[...]}; 50 queue; 7 no events,
     * unknown organisation or (when sent) an invalid token.
     */
    JsonElement upcomingEvents(ApiRequest r) {
        if (r.has("api_token") && caller(r) == null) {
            return invalidToken(7);
        }
        if (!state.orgId().equals(r.trimmed("org_id"))) {
            return reply(7, "Unknown organisation");
        }
        JsonObject queue = queueGate(r);
        if (queue != null) {
            return queue;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("events")) {
            JsonObject ev = e.getAsJsonObject();
            JsonObject o = pick(ev, "event_id", "title", "event_type", "event_type_id", "venue", "description", "link",
                    "event_image", "event_type_colour", "hide_event_date", "app_book_now", "event_date",
                    "use_event_svg", "hide_event_time");
            JsonArray facilities = new JsonArray();
            for (JsonElement f : arr(ev, "event_facilities")) {
                facilities.add(obj("id", str(f.getAsJsonObject(), "id")));
            }
            o.add("event_facilities", facilities);
            list.add(o);
        }
        if (list.size() == 0) {
            return reply(7, "No upcoming events");
        }
        return obj("error_code", 6, "error", "Events found", "upcoming_event_list", list);
    }

    /** POST api_token, queue_id -> {"error_code":0,"counter":places left}; each poll moves the caller one place on. */
    JsonElement checkDeviceQueue(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        String queueId = r.trimmed("queue_id");
        Integer left = state.queues.get(queueId);
        if (left == null) {
            return obj("error_code", 1, "error", "Unknown queue", "counter", 0);
        }
        int now = Math.max(0, left - 1);
        state.queues.put(queueId, now);
        return obj("error_code", 0, "error", now == 0 ? "It is your turn" : "Please wait", "counter", now);
    }

    /**
     * GET facility_id, org_id -> {facility_name, seat_legend_details (values are JSON text), seats_status
     * {facility id: [seats]}, seat_groups} with NO error_code; {"error_code":1,"error":...} when not found.
     */
    JsonElement seatDetail(ApiRequest r) {
        JsonObject f = state.find("seat_facilities", "id", r.trimmed("facility_id"));
        if (f == null || !state.orgId().equals(r.trimmed("org_id"))) {
            return reply(1, "Seating plan not found");
        }
        JsonObject legend = new JsonObject();
        for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("seat_legend_details").entrySet()) {
            legend.addProperty(e.getKey(), e.getValue().toString());
        }
        JsonObject status = new JsonObject();
        status.add(str(f, "id"), f.getAsJsonArray("seats").deepCopy());
        return obj("facility_name", str(f, "facility_name"), "seat_legend_details", legend,
                "seats_status", status, "seat_groups", f.getAsJsonObject("seat_groups").deepCopy());
    }

    /** GET seat_id -> {"packages":[{id, price, hide_package, packages:{package_name}}]} of the seat's facility. */
    JsonElement seatPackages(ApiRequest r) {
        JsonObject f = carts.facilityOfSeat(r.trimmed("seat_id"));
        if (f == null) {
            return obj("error_code", 1, "error", "Seat not found", "packages", new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(f, "packages")) {
            JsonObject p = e.getAsJsonObject();
            list.add(obj("id", str(p, "id"), "price", str(p, "price"),
                    "hide_package", BackendState.parseInt(str(p, "hide_package"), 0),
                    "packages", obj("package_name", str(p, "package_name"))));
        }
        return obj("error_code", 0, "error", "Packages found", "packages", list);
    }

    /**
     * POST api_token, session_id, package_id (seat package id), seat_id, package_qty -> holds the seat in the cart
     * (one line per package, with seat_ids/seat_names). 0 ok with the seat_id and cart_items; 1 invalid token; 2 seat/package
     * not available or seat already in the cart; 3 missing session id.
     */
    JsonElement addToCartSeat(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        String sessionId = r.trimmed("session_id");
        if (sessionId.isEmpty()) {
            return reply(3, "Missing session id");
        }
        String seatId = r.trimmed("seat_id");
        JsonObject seat = carts.seat(seatId);
        JsonObject f = carts.facilityOfSeat(seatId);
        if (seat == null) {
            return reply(2, "Seat not found");
        }
        JsonObject pack = null;
        for (JsonElement e : arr(f, "packages")) {
            if (str(e.getAsJsonObject(), "id").equals(r.trimmed("package_id"))) {
                pack = e.getAsJsonObject();
            }
        }
        if (pack == null || "1".equals(str(pack, "hide_package"))) {
            return reply(2, "This ticket type is not available");
        }
        BackendState.Cart cart = carts.getOrCreate(sessionId, u);
        if (cart == null) {
            return reply(3, "Invalid cart");
        }
        for (BackendState.CartLine l : cart.lines) {
            if (l.seatIds.contains(seatId)) {
                return reply(2, "This seat is already in your cart");
            }
        }
        if (!Carts.seatFree(seat)) {
            return reply(2, "Seat " + str(seat, "seat_name") + " is no longer available");
        }
        BackendState.CartLine line = cart.line(str(pack, "id"));
        if (line == null) {
            line = new BackendState.CartLine();
            line.packageId = str(pack, "id");
            line.realPackageId = str(pack, "id");
            line.packageName = str(f, "facility_name") + " - " + str(pack, "package_name");
            line.eventId = str(f, "event_id");
            line.kind = "ticket";
            line.unitPrice = amount(str(pack, "price"));
            line.unitVat = BigDecimal.ZERO;
            line.unitFee = BigDecimal.ZERO;
            cart.lines.add(line);
        }
        line.qty += 1;
        line.seatIds.add(seatId);
        line.seatNames.add(str(seat, "seat_name"));
        seat.addProperty("reserved", Carts.intOf(seat, "reserved") + 1);
        cart.verifiedCustomer = null;
        JsonObject answer = reply(0, "Seat " + str(seat, "seat_name") + " added to your cart");
        answer.addProperty("seat_id", seatId);
        return carts.withCart(answer, cart);
    }
}

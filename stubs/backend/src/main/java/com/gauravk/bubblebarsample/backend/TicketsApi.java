package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/**
 * Tickets area of the stand-in backend: the user's tickets ({@link BackendState#tickets}: seeded, plus those
 * made by completed seat orders) and the manual check-in with the event's PIN (seed events[].checkin_pin).
 */
public final class TicketsApi extends Area {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public TicketsApi(BackendState state) {
        super(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("tickets_list", this::ticketsList);
        routes.put("manualCheckIn", this::manualCheckIn);
    }

    /** POST user_id, api_token -> 4 with the tickets under "packages"; 5 none; 1 invalid token. */
    JsonElement ticketsList(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        List<JsonObject> mine = state.ticketsOf(u.id);
        if (mine.isEmpty()) {
            return reply(5, "No tickets found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : mine) {
            JsonObject copy = t.deepCopy();
            copy.remove("user_id");
            list.add(copy);
        }
        return obj("error_code", 4, "error", "Tickets found", "packages", list);
    }

    /**
     * POST private_reference_number, pro_event_id, api_token, pin -> 0 checked in now; 3 already checked in
     * (arrival_time {"date": ...}); 2 wrong PIN; 4 unknown ticket; 1 invalid token.
     */
    JsonElement manualCheckIn(ApiRequest r) {
        if (state.userForToken(r.trimmed("api_token")) == null) {
            return invalidToken(1);
        }
        String reference = r.trimmed("private_reference_number");
        String eventId = r.trimmed("pro_event_id");
        JsonObject ticket = null;
        for (JsonObject t : state.tickets) {
            if (reference.equals(str(t, "private_reference_number")) && eventId.equals(str(t, "pro_event_id"))) {
                ticket = t;
            }
        }
        if (ticket == null) {
            return reply(4, "Ticket not found");
        }
        JsonObject event = state.find("events", "event_id", eventId);
        if (event == null || !str(event, "checkin_pin").equals(r.trimmed("pin"))) {
            return reply(2, "Invalid PIN");
        }
        if ("1".equals(str(ticket, "has_arrived"))) {
            return obj("error_code", 3, "error", "This ticket has already been checked in",
                    "arrival_time", obj("date", str(ticket, "arrival_time") + ".000000", "timezone", "Europe/London"));
        }
        String now = LocalDateTime.now().format(DATE_TIME);
        ticket.addProperty("has_arrived", "1");
        ticket.addProperty("arrival_time", now);
        return reply(0, "Checked in successfully");
    }
}

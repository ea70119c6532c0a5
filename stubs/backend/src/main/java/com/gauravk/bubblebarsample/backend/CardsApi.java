package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

/**
 * Cards area of the stand-in backend: member cards, staff cards, the card photo upload and the race card PDF.
 * Cards come from the seed ("member_cards", "staff_cards", each with the owner's user_id); an uploaded photo is
 * kept in {@link BackendState#uploads}, served at static/uploads/..., and becomes the card's image_url.
 */
public final class CardsApi extends Area {

    public CardsApi(BackendState state) {
        super(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("member_cards", this::memberCards);
        routes.put("member_cards_details", this::memberCardDetails);
        routes.put("app_staff_member_card_list", this::staffCards);
        routes.put("app_staff_member_card_info", this::staffCardInfo);
        routes.put("postUpload", this::postUpload);
        routes.put("getRaceCard", this::raceCard);
    }

    /** POST user_id, api_token -> 8 {"member_card_list":[...]}; 9 none; 1 invalid token. */
    JsonElement memberCards(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("member_cards")) {
            JsonObject c = e.getAsJsonObject();
            if (u.id.equals(str(c, "user_id"))) {
                list.add(pick(c, "member_card_id", "member_id", "package_name", "item_name", "seat_name", "secret_code"));
            }
        }
        if (list.size() == 0) {
            return reply(9, "You have no member cards");
        }
        return obj("error_code", 8, "error", "Member cards found", "member_card_list", list);
    }

    /** POST user_id, api_token, member_card_id, member_id -> 28 {"member_card_data":{...}}; 29 not found; 1 invalid token. */
    JsonElement memberCardDetails(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        JsonObject c = card("member_cards", u, r.trimmed("member_card_id"));
        if (c == null || !str(c, "member_id").equals(r.trimmed("member_id"))) {
            return reply(29, "Member card not found");
        }
        JsonObject data = pick(c, "organiser", "name", "membership_number", "qr_data", "secret_code", "seat", "package",
                "facility", "stand");
        if (!str(c, "video_url").isEmpty()) {
            data.addProperty("video_url", str(c, "video_url"));
            data.addProperty("video_button_label", str(c, "video_button_label"));
        }
        if (!str(c, "image_url").isEmpty()) {
            data.addProperty("image_url", str(c, "image_url"));
            data.addProperty("enable_upload_photo", BackendState.parseInt(str(c, "enable_upload_photo"), 0));
        }
        return obj("error_code", 28, "error", "Member card found", "member_card_data", data);
    }

    /** POST user_id, api_token -> 0 {"member_card_list":[{member_card_id, member_id, secret_code}]}; 2 none; 1 invalid token. */
    JsonElement staffCards(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("staff_cards")) {
            JsonObject c = e.getAsJsonObject();
            if (u.id.equals(str(c, "user_id"))) {
                list.add(pick(c, "member_card_id", "member_id", "secret_code"));
            }
        }
        if (list.size() == 0) {
            return reply(2, "You have no staff card");
        }
        return obj("error_code", 0, "error", "Staff cards found", "member_card_list", list);
    }

    /** POST user_id, api_token, member_card_id, member_id -> 28 {"member_card_data":{...}}; 29 not found; 1 invalid token. */
    JsonElement staffCardInfo(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(1);
        }
        JsonObject c = card("staff_cards", u, r.trimmed("member_card_id"));
        if (c == null || !str(c, "member_id").equals(r.trimmed("member_id"))) {
            return reply(29, "Staff card not found");
        }
        JsonObject data = pick(c, "organiser", "name", "membership_number", "qr_data", "secret_code", "seat",
                "facility", "stand");
        return obj("error_code", 28, "error", "Staff card found", "member_card_data", data);
    }

    /**
     * POST api_token, member_card_id, image (Base64 JPEG) -> {"status":"success","error":msg}; otherwise
     * {"status":"failed","error":msg}. The picture becomes the card's image_url.
     */
    JsonElement postUpload(ApiRequest r) {
        BackendState.User u = state.userForToken(r.trimmed("api_token"));
        if (u == null) {
            return obj("status", "failed", "error", "Invalid token");
        }
        JsonObject c = card("member_cards", u, r.trimmed("member_card_id"));
        if (c == null) {
            return obj("status", "failed", "error", "Member card not found");
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(r.param("image").trim());
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length < 4 || (image[0] & 0xFF) != 0xFF || (image[1] & 0xFF) != 0xD8) {
            return obj("status", "failed", "error", "The picture is not a JPEG image");
        }
        String name = "card_" + str(c, "member_card_id") + "_" + state.randomHex(8) + ".jpg";
        state.uploads.put(name, image);
        c.addProperty("image_url", state.webRoot + "static/uploads/" + name);
        if (!c.has("enable_upload_photo")) {
            c.addProperty("enable_upload_photo", 1);
        }
        return obj("status", "success", "error", "Photo uploaded successfully");
    }

    /** POST api_token, user_id, org_id -> 23 {"race_card": PDF url}; 24 unknown organisation/no race card; 1 invalid token. */
    JsonElement raceCard(ApiRequest r) {
        if (caller(r) == null) {
            return invalidToken(1);
        }
        String url = str(state.organisation(), "race_card");
        if (!state.orgId().equals(r.trimmed("org_id")) || url.isEmpty()) {
            return reply(24, "No race card available");
        }
        return obj("error_code", 23, "error", "Race card found", "race_card", url);
    }

    private JsonObject card(String seedKey, BackendState.User u, String cardId) {
        for (JsonElement e : state.array(seedKey)) {
            JsonObject c = e.getAsJsonObject();
            if (cardId.equals(str(c, "member_card_id")) && u.id.equals(str(c, "user_id"))) {
                return c;
            }
        }
        return null;
    }
}

package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Account area of the stand-in backend: organisation settings, login, registration, profile update,
 * postcode lookup and the push-token upload.
 */
public final class AccountApi extends Area {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** The 34 keys of a postcode-lookup result (only line_1, post_town and postcode are read by the app). */
    static final String[] POSTCODE_KEYS = {
            "postcode", "post_town", "dependant_locality", "double_dependant_locality", "thoroughfare",
            "dependant_thoroughfare", "building_number", "building_name", "sub_building_name", "po_box",
            "department_name", "organisation_name", "udprn", "umprn", "postcode_type", "su_organisation_indicator",
            "delivery_point_suffix", "postcode_inward", "postcode_outward", "line_1", "line_2", "line_3", "premise",
            "longitude", "latitude", "eastings", "northings", "country", "traditional_county", "administrative_county",
            "postal_county", "county", "district", "ward"};

    public AccountApi(BackendState state) {
        super(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("org_settings", this::orgSettings);
        routes.put("login", this::login);
        routes.put("registration", this::registration);
        routes.put("update_profile", this::updateProfile);
        routes.put("get_postcode", this::getPostcode);
        routes.put("updateDeviceId", this::updateDeviceId);
    }

    /** GET, no params -> {"error_code":0,"settings":{org_id, theme_code, theme_text_code, second_theme_code, logo_url}}. */
    JsonElement orgSettings(ApiRequest r) {
        JsonObject org = state.organisation();
        JsonObject settings = pick(org, "org_id", "theme_code", "theme_text_code", "second_theme_code", "logo_url");
        return obj("error_code", 0, "error", "Settings found", "settings", settings);
    }

    /** POST email, password -> 0 with the user and a fresh api_token; 1 "Invalid email or password". */
    JsonElement login(ApiRequest r) {
        BackendState.User u = state.userByEmail(r.trimmed("email"));
        if (u == null || !u.password.equals(r.param("password"))) {
            return reply(1, "Invalid email or password");
        }
        String token = state.newSession(u);
        return obj("error_code", 0, "error", "Login successful", "user", userJson(u, token));
    }

    static JsonObject userJson(BackendState.User u, String token) {
        return obj("id", u.id, "api_token", token, "first_name", u.firstName, "last_name", u.lastName,
                "email", u.email, "phone", u.phone, "country", u.country, "address_line_1", u.addressLine1,
                "city", u.city, "postcode", u.postcode, "date_of_birth", u.dateOfBirth, "employer", u.employer,
                "certificate_number", u.certificateNumber, "user_type", u.userType, "is_member", u.isMember,
                "membership_number", u.membershipNumber);
    }

    /**
     * POST first_name, last_name, email, mobile, country, address_line_1, city, post_code, password,
     * password_confirmation -> 0 "Registration successful"; 1 email taken, 2 passwords differ, 3 missing/invalid field.
     */
    JsonElement registration(ApiRequest r) {
        String email = r.trimmed("email");
        String password = r.param("password");
        if (r.trimmed("first_name").isEmpty() || r.trimmed("last_name").isEmpty() || email.isEmpty()
                || password.isEmpty()) {
            return reply(3, "First name, last name, email and password are required");
        }
        if (!EMAIL.matcher(email).matches()) {
            return reply(3, "The email address is not valid");
        }
        if (password.length() < 6) {
            return reply(3, "The password must be at least 6 characters");
        }
        if (!password.equals(r.param("password_confirmation"))) {
            return reply(2, "The passwords do not match");
        }
        if (state.userByEmail(email) != null) {
            return reply(1, "This email address is already registered");
        }
        BackendState.User u = new BackendState.User();
        u.email = email;
        u.password = password;
        u.firstName = r.trimmed("first_name");
        u.lastName = r.trimmed("last_name");
        u.phone = r.trimmed("mobile");
        u.country = r.trimmed("country");
        u.addressLine1 = r.trimmed("address_line_1");
        u.city = r.trimmed("city");
        u.postcode = r.trimmed("post_code");
        state.addUser(u);
        return reply(0, "Registration successful. Please log in.");
    }

    /**
     * POST api_token, user_id, organiser_id, email, phone, first_name, last_name, country, address_line_1, city,
     * postcode, employer, date_of_birth, certificate_number, new_password, new_password_confirmation.
     * Success 0 (the app updates its session when the code is not 14); failure 14. Empty new passwords = no change;
     * the email becomes the user's log-in unless another user has it.
     */
    JsonElement updateProfile(ApiRequest r) {
        BackendState.User u = caller(r);
        if (u == null) {
            return invalidToken(14);
        }
        String email = r.trimmed("email");
        if (r.trimmed("first_name").isEmpty() || r.trimmed("last_name").isEmpty() || email.isEmpty()) {
            return reply(14, "First name, last name and email are required");
        }
        BackendState.User holder = state.userByEmail(email);
        if (holder != null && holder != u) {
            return reply(14, "That email address is already in use");
        }
        String newPassword = r.param("new_password");
        String confirmation = r.param("new_password_confirmation");
        if (!newPassword.isEmpty() || !confirmation.isEmpty()) {
            if (!newPassword.equals(confirmation)) {
                return reply(14, "The new passwords do not match");
            }
            if (newPassword.length() < 6) {
                return reply(14, "The new password must be at least 6 characters");
            }
            u.password = newPassword;
        }
        u.email = email;
        u.phone = r.trimmed("phone");
        u.firstName = r.trimmed("first_name");
        u.lastName = r.trimmed("last_name");
        u.country = r.trimmed("country");
        u.addressLine1 = r.trimmed("address_line_1");
        u.city = r.trimmed("city");
        u.postcode = r.trimmed("postcode");
        u.employer = r.trimmed("employer");
        u.dateOfBirth = r.trimmed("date_of_birth");
        u.certificateNumber = r.trimmed("certificate_number");
        return reply(0, "Profile updated successfully");
    }

    /**
     * POST postcode_query -> {"code":2000,"result":[34-key entries]} from the seed's "postcodes" (matched ignoring case
     * and spaces); {"code":4040,"message":...} when unknown, {"code":4000,...} when empty.
     */
    JsonElement getPostcode(ApiRequest r) {
        String query = normalisePostcode(r.param("postcode_query"));
        if (query.isEmpty()) {
            return obj("code", 4000, "message", "Please enter a postcode");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : state.array("postcodes")) {
            JsonObject p = e.getAsJsonObject();
            if (normalisePostcode(str(p, "postcode")).equals(query)) {
                JsonObject entry = new JsonObject();
                for (String key : POSTCODE_KEYS) {
                    JsonElement v = p.get(key);
                    entry.add(key, v == null ? value("") : v.deepCopy());
                }
                result.add(entry);
            }
        }
        if (result.size() == 0) {
            return obj("code", 4040, "message", "Postcode not found");
        }
        return obj("code", 2000, "message", "Success", "result", result);
    }

    private static String normalisePostcode(String s) {
        return s.replaceAll("\\s+", "").toUpperCase();
    }

    /** POST email, device_id -> records the push token for the user with that email; 0 ok, 1 unknown email/empty token. */
    JsonElement updateDeviceId(ApiRequest r) {
        BackendState.User u = state.userByEmail(r.trimmed("email"));
        String token = r.trimmed("device_id");
        if (u == null) {
            return reply(1, "Unknown user");
        }
        if (token.isEmpty()) {
            return reply(1, "Device id is required");
        }
        state.deviceTokens.put(u.email, token);
        return reply(0, "Device id updated");
    }
}

package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Campaign area of the stand-in backend: the questions of a push-notification campaign and the user's answers.
 * Campaigns come from the seed ("campaigns": [{id, name, questions:[{question_id, question_text, link,
 * link_label, button_one, button_two}]}]); answers are kept in {@link BackendState#answers}.
 */
public final class CampaignApi extends Area {

    public CampaignApi(BackendState state) {
        super(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("getNotifQuest", this::getNotifQuest);
        routes.put("sendNotifAns", this::sendNotifAns);
    }

    /** POST api_token, campaign_id, user_id -> 0 {"campaign_questions":[...]}; 1 invalid token; 2 unknown campaign. */
    JsonElement getNotifQuest(ApiRequest r) {
        if (caller(r) == null) {
            return invalidToken(1);
        }
        JsonObject campaign = state.find("campaigns", "id", r.trimmed("campaign_id"));
        if (campaign == null) {
            return reply(2, "Campaign not found");
        }
        JsonArray questions = new JsonArray();
        for (JsonElement e : arr(campaign, "questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonElement link = q.get("link");
            questions.add(obj("question_id", BackendState.parseInt(str(q, "question_id"), 0),
                    "question_text", str(q, "question_text"),
                    "link", link == null || link.isJsonNull() || str(q, "link").isEmpty() ? null : str(q, "link"),
                    "link_label", str(q, "link_label"),
                    "button_one", str(q, "button_one"),
                    "button_two", str(q, "button_two")));
        }
        return obj("error_code", 0, "error", "Questions found", "campaign_id", str(campaign, "id"),
                "campaign_questions", questions);
    }

    /**
     * POST api_token, answers = {"user_id":..,"campaign_id":..,"answers":[{"question_id":..,"answer":".."}]}.
     * Records the answers for that user and campaign (a later answer to the same question replaces the earlier one).
     * 0 ok; 1 invalid token (or token of another user); 2 unknown campaign; 3 malformed or unknown question/answer.
     */
    JsonElement sendNotifAns(ApiRequest r) {
        BackendState.User u = state.userForToken(r.trimmed("api_token"));
        if (u == null) {
            return invalidToken(1);
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(r.param("answers")).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(3, "Answers could not be read");
        }
        String userId = str(body, "user_id");
        if (!userId.isEmpty() && !userId.equals(u.id)) {
            return invalidToken(1);
        }
        String campaignId = str(body, "campaign_id");
        JsonObject campaign = state.find("campaigns", "id", campaignId);
        if (campaign == null) {
            return reply(2, "Campaign not found");
        }
        List<BackendState.CampaignAnswer> received = new ArrayList<>();
        for (JsonElement e : arr(body, "answers")) {
            if (!e.isJsonObject()) {
                return reply(3, "Answers could not be read");
            }
            JsonObject a = e.getAsJsonObject();
            String questionId = str(a, "question_id");
            String answer = str(a, "answer");
            JsonObject question = null;
            for (JsonElement q : arr(campaign, "questions")) {
                if (questionId.equals(str(q.getAsJsonObject(), "question_id"))) {
                    question = q.getAsJsonObject();
                }
            }
            if (question == null || answer.trim().isEmpty()) {
                return reply(3, "Unknown question or empty answer");
            }
            received.add(new BackendState.CampaignAnswer(u.id, campaignId, questionId, answer));
        }
        if (received.isEmpty()) {
            return reply(3, "No answers given");
        }
        for (BackendState.CampaignAnswer a : received) {
            state.answers.removeIf(old -> old.userId.equals(a.userId) && old.campaignId.equals(a.campaignId)
                    && old.questionId.equals(a.questionId));
            state.answers.add(a);
        }
        return reply(0, "Thank you for your answers");
    }
}

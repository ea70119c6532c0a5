package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Content area of the stand-in backend: home slider images, articles, news, picture and video galleries,
 * privacy policy and map documents. All POST without parameters; each answers its own success code with the
 * seed's items, or the next code up with "error" when the seed has none.
 */
public final class ContentApi extends Area {

    public ContentApi(BackendState state) {
        super(state);
    }

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("home_images", this::homeImages);
        routes.put("articles_list", this::articles);
        routes.put("news_list", this::news);
        routes.put("images_list", this::images);
        routes.put("videos_list", this::videos);
        routes.put("privacy_policies", this::privacyPolicy);
        routes.put("maps", this::map);
    }

    /** 26 {"home_images":[{"image": absolute url}]}. */
    JsonElement homeImages(ApiRequest r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array("home_images")) {
            list.add(obj("image", e.isJsonObject() ? str(e.getAsJsonObject(), "image") : e.getAsString()));
        }
        if (list.size() == 0) {
            return reply(27, "No images found");
        }
        return obj("error_code", 26, "error", "Images found", "home_images", list);
    }

    /** 14 {"article_list":[{title, description, button_name, button_link, headline_image, main_image}]}. */
    JsonElement articles(ApiRequest r) {
        return list("articles", 14, "article_list", "Articles found", "No articles found",
                "title", "description", "button_name", "button_link", "headline_image", "main_image");
    }

    /** 10 {"news_list":[{title, description, image, button_name, button_link}]}. */
    JsonElement news(ApiRequest r) {
        return list("news", 10, "news_list", "News found", "No news found",
                "title", "description", "image", "button_name", "button_link");
    }

    /** 17 {"gallery_images":[{image, image_thumb}]}. */
    JsonElement images(ApiRequest r) {
        return list("gallery_images", 17, "gallery_images", "Images found", "No images found", "image", "image_thumb");
    }

    /** 19 {"videos":[{video_url, thumbnail}]}. */
    JsonElement videos(ApiRequest r) {
        return list("videos", 19, "videos", "Videos found", "No videos found", "video_url", "thumbnail");
    }

    /** 23 {"privacy_policy": document url}. */
    JsonElement privacyPolicy(ApiRequest r) {
        String url = str(state.organisation(), "privacy_policy");
        if (url.isEmpty()) {
            return reply(24, "No privacy policy found");
        }
        return obj("error_code", 23, "error", "Privacy policy found", "privacy_policy", url);
    }

    /** 21 {"map": document url}. */
    JsonElement map(ApiRequest r) {
        String url = str(state.organisation(), "map");
        if (url.isEmpty()) {
            return reply(22, "No map found");
        }
        return obj("error_code", 21, "error", "Map found", "map", url);
    }

    private JsonElement list(String seedKey, int okCode, String answerKey, String okMessage, String emptyMessage,
                             String... fields) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.array(seedKey)) {
            list.add(pick(e.getAsJsonObject(), fields));
        }
        if (list.size() == 0) {
            return reply(okCode + 1, emptyMessage);
        }
        return obj("error_code", okCode, "error", okMessage, answerKey, list);
    }
}

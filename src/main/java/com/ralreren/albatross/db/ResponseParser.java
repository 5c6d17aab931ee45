/*
 * Turns server JSON strings into entity objects with GsonUtils. Each method describes the wrapping
 * response type, takes its data payload and casts it. Any exception during parsing or casting is
 * printed and the method returns null.
 */
package com.ralreren.albatross.db;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.activities.LifeShowEntity;
import com.ralreren.albatross.entity.news.NewsCardItem;
import com.ralreren.albatross.entity.news.NewsItem;
import com.ralreren.albatross.json.GsonUtils;

import java.util.List;

public class ResponseParser {

    public static NewsItem parseNewsItem(String response) {
        NewsItem item = null;
        try {
            // The anonymous TypeToken subclass keeps the generic argument at runtime, which
            // erasure would otherwise drop.
            HttpRespObjectEntity rsp = GsonUtils.fromJson2(response,
                    new TypeToken<HttpRespObjectEntity<NewsItem>>(){}.getType());
            item = (NewsItem) rsp.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public static List<NewsCardItem> parseNewsCardList(String response) {
        List<NewsCardItem> items = null;
        try {
            HttpRespNorListEntity rsp = GsonUtils.fromJson2(response,
                    new TypeToken<HttpRespNorListEntity<NewsCardItem>>(){}.getType());
            // The list envelope's data is cast unchecked to List<NewsCardItem>; a response that
            // fails to parse yields null, not an empty list.
            items = (List<NewsCardItem>) rsp.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Same path as parseNewsItem, with LifeShowEntity as the payload type.
     */
    public static LifeShowEntity parseLifeShow(String response) {
        LifeShowEntity item = null;
        try {
            HttpRespObjectEntity rsp = GsonUtils.fromJson2(response,
                    new TypeToken<HttpRespObjectEntity<LifeShowEntity>>(){}.getType());
            item = (LifeShowEntity) rsp.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
}

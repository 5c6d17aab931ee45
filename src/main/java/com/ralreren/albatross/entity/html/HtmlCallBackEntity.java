/*
 * Four strings, title, content_type, background_image and news_mark, each with a getter only. They
 * are filled reflectively and stay null when missing.
 */
package com.ralreren.albatross.entity.html;

public class HtmlCallBackEntity {
    private String title;
    private String content_type;
    private String background_image;
    private String news_mark;

    public String getTitle() {
        return title;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getNews_mark() {
        return news_mark;
    }
}

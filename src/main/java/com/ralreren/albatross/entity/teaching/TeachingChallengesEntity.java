/*
 * Describes one teaching challenge: its id, title and type, the content it points to, publish
 * state, start and expiry strings, cover image links, a participant count and, in the nested
 * ChallengeRoundJoinUserBean, one joined user's round entry. Field names are snake_case so that,
 * under Gson's default naming, each matches its JSON key without annotations; the nested bean
 * annotates only id and start_time. Values are stored as given, and nothing here checks or
 * converts them.
 */
package com.ralreren.albatross.entity.teaching;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachingChallengesEntity implements Serializable {

    private String id;
    private String title;
    private String challenge_type;
    private String content_id;
    private String content_title;
    private String content_type;
    private String content_desc;
    /**
     * published is a primitive, so an absent key leaves it false. user_num is an Integer and stays
     * null instead.
     */
    private boolean published;
    /**
     * start_time and expire_time are raw strings with no date handling or comparison here, so
     * whether a challenge has started or expired must be worked out by the caller.
     */
    private String start_time;
    private String expire_time;
    /**
     * cover_image_url has no default value and is null when absent. The getter returns the held
     * list itself, so edits through it change this entity.
     */
    private List<String> cover_image_url;
    private ChallengeRoundJoinUserBean challenge_round_join_user;
    private Integer user_num;

    public String getContent_id() {
        return content_id;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public Integer getUser_num() {
        return user_num;
    }

    public void setUser_num(Integer user_num) {
        this.user_num = user_num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChallenge_type() {
        return challenge_type;
    }

    public void setChallenge_type(String challenge_type) {
        this.challenge_type = challenge_type;
    }

    public String getContent_title() {
        return content_title;
    }

    public void setContent_title(String content_title) {
        this.content_title = content_title;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent_desc() {
        return content_desc;
    }

    public void setContent_desc(String content_desc) {
        this.content_desc = content_desc;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public List<String> getCover_image_url() {
        return cover_image_url;
    }

    public void setCover_image_url(List<String> cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public ChallengeRoundJoinUserBean getChallenge_round_join_user() {
        return challenge_round_join_user;
    }

    public void setChallenge_round_join_user(ChallengeRoundJoinUserBean challenge_round_join_user) {
        this.challenge_round_join_user = challenge_round_join_user;
    }

    /**
     * Being static, this class holds no reference to a TeachingChallengesEntity and can be created
     * on its own.
     */
    public static class ChallengeRoundJoinUserBean {
        /**
         * id and challenge_round_id are int here, while the outer id and
         * TeachingChallengeUserEntity's challenge_round_id are strings. The JSON values for these
         * two fields must therefore be numeric, and copying between the classes needs an explicit
         * conversion.
         */
        @SerializedName("id")
        private int id;
        private String nickname;
        private String avatar_uri;
        private String user_id;
        private boolean is_sign_up;
        private boolean is_apply;
        @SerializedName("start_time")
        private String start_time;
        private int challenge_round_id;

        public int getIdX() {
            return id;
        }

        public void setIdX(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar_uri() {
            return avatar_uri;
        }

        public void setAvatar_uri(String avatar_uri) {
            this.avatar_uri = avatar_uri;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public boolean isIs_sign_up() {
            return is_sign_up;
        }

        public void setIs_sign_up(boolean is_sign_up) {
            this.is_sign_up = is_sign_up;
        }

        public boolean isIs_apply() {
            return is_apply;
        }

        public void setIs_apply(boolean is_apply) {
            this.is_apply = is_apply;
        }

        public String getStart_timeX() {
            return start_time;
        }

        public void setStart_timeX(String start_time) {
            this.start_time = start_time;
        }

        public int getChallenge_round_id() {
            return challenge_round_id;
        }

        public void setChallenge_round_id(int challenge_round_id) {
            this.challenge_round_id = challenge_round_id;
        }
    }
}

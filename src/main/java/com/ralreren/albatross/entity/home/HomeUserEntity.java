package com.ralreren.albatross.entity.home;

import com.ralreren.albatross.entity.medal.MedalEntity;
import java.util.List;

public class HomeUserEntity {
    private String userId;
    private String nickname;
    private String avatarUri;
    private MedalEntity medal;
    private List<Moment> moments;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public MedalEntity getMedal() {
        return medal;
    }

    public List<Moment> getMoments() {
        return moments;
    }

    public static class Moment {
        private String id;
        private List<String> thumbnailUris;

        public String getId() {
            return id;
        }

        public List<String> getThumbnailUris() {
            return thumbnailUris;
        }
    }
}

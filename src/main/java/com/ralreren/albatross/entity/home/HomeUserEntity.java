/*
 * A user card: id, nickname, avatar URI, a medal and a list of moments. Each entry in the list is
 * a Moment, which adds nothing to HomeMomentEntity, so it has the same id, author and
 * thumbnailUris fields.
 */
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

    /**
     * The list is handed out directly, so changes made through it affect this entity. It is null
     * if no moments were filled in.
     */
    public List<Moment> getMoments() {
        return moments;
    }

    /** A moment of the user: id and thumbnailUris as in HomeMomentEntity. */
    public static class Moment extends HomeMomentEntity {
    }
}

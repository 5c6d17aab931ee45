/*
 * Adds one user's participation in a challenge round to the four inherited BriefUserBean fields:
 * the challenge itself, the sign-up and apply flags, and the round id and time strings. It
 * overrides no Parcelable method, so writeToParcel and CREATOR are BriefUserBean's, which handle
 * only the four inherited fields.
 */
package com.ralreren.albatross.entity.teaching;

import com.ralreren.albatross.entity.user.BriefUserBean;

public class TeachingChallengeUserEntity extends BriefUserBean {
    private TeachingChallengesEntity challenge;

    private String id;
    private boolean is_sign_up;
    private boolean is_apply;
    private String start_time;
    private String challenge_round_id;
    private String challenge_start_time;

    public TeachingChallengesEntity getChallenge() {
        return challenge;
    }

    /**
     * is_sign_up() and isIs_sign_up() read the same field, as do is_apply() and isIs_apply().
     * Either getter of a pair gives the same value, and only the setters change it.
     */
    public boolean is_sign_up() {
        return is_sign_up;
    }

    public boolean is_apply() {
        return is_apply;
    }

    public void setChallenge(TeachingChallengesEntity challenge) {
        this.challenge = challenge;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getChallenge_round_id() {
        return challenge_round_id;
    }

    public void setChallenge_round_id(String challenge_round_id) {
        this.challenge_round_id = challenge_round_id;
    }

    public String getChallenge_start_time() {
        return challenge_start_time;
    }

    public void setChallenge_start_time(String challenge_start_time) {
        this.challenge_start_time = challenge_start_time;
    }
}

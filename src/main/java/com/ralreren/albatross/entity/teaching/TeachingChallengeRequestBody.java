/*
 * Write-only body of two ids, match_id and user_id, set through setters and with no getters.
 */
package com.ralreren.albatross.entity.teaching;

public class TeachingChallengeRequestBody {
    private String match_id;
    private String user_id;

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}

/*
 * Holds a single int status, which is 0 unless a value is filled in.
 */
package com.ralreren.albatross.entity.teaching;

public class TeachingChallengeStatusEntity {
    private int status;

    public int getStatus() {
        return status;
    }
}

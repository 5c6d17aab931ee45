/*
 * An account holding a nested profile (ID, username, nickname, avatar URL, email, gender, mobile)
 * and an ossToken string. Every field is read through getters only.
 */
package com.ralreren.albatross.entity;

public class UserAccount {
    private UserProfile userProfile;
    private String ossToken;

    /**
     * Gender has two values, and a profile whose gender was never set returns null.
     */
    public enum Gender {
        MALE, FEMALE
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getOssToken() {
        return ossToken;
    }

    /**
     * Static nested, so a profile can exist without an enclosing account.
     */
    public static class UserProfile {
        private String userID;
        private String username;
        private String avatarUrl;
        private String nickname;
        private String email;
        private Gender gender;
        private String mobile;

        public String getUserID() {
            return userID;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getNickname() {
            return nickname;
        }

        public String getEmail() {
            return email;
        }

        public Gender getGender() {
            return gender;
        }

        public String getMobile() {
            return mobile;
        }
    }
}

/*
 * Pairs a quiz id with a password string. quizID can only be written, while the password can be
 * read and replaced.
 */
package com.ralreren.albatross.entity.quiz;

public class PasswordCache {
    private String quizID;
    private String password;

    public void setQuizID(String quizID) {
        this.quizID = quizID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

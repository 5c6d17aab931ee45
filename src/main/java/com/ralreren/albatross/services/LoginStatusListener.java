package com.ralreren.albatross.services;

/** Told when the login status broadcast arrives. */
public interface LoginStatusListener {
    void onLoginStatusChanged();
}

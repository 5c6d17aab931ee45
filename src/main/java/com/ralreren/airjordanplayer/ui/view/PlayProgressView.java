/*
 * Declares an empty class with no fields or methods.
 */
package com.ralreren.airjordanplayer.ui.view;

public class PlayProgressView {
}

// Stand-in for simplelinkabletext's Link, written from the app's calls: a pattern whose matches
// a LinkableEditText shows in the link's colour, underlined or not.
package com.apradanas.simplelinkabletext;

import java.util.regex.Pattern;

public class Link {

    final Pattern pattern;
    boolean underlined = true;
    int textColor;

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    /** 0 (the default) keeps the view's link colour. */
    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}

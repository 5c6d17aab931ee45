package com.ralreren.albatross.custom.viewpager.holder;

/**
 * Makes one page holder of a {@link com.ralreren.albatross.custom.viewpager.ConvenientBanner}.
 */
public interface HolderCreator<H> {
    H createHolder();
}

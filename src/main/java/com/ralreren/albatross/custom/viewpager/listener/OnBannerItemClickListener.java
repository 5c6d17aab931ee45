package com.ralreren.albatross.custom.viewpager.listener;

/**
 * A tap on a banner page.
 */
public interface OnBannerItemClickListener {
    void onItemClick(int position);
}

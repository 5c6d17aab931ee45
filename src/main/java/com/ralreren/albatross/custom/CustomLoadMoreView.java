package com.ralreren.albatross.custom;

/**
 * The load-more footer used by most lists; the same as {@link LoadMoreView}.
 */
public class CustomLoadMoreView extends LoadMoreView {
}

package com.ralreren.albatross.custom;

/**
 * The load-more footer of the challenger list; the same as {@link LoadMoreView}.
 */
public class AppLoadMoreView extends LoadMoreView {
}

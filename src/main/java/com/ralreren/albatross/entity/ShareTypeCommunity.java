/*
 * Holds fixed String constants and has no instances or methods. Each value equals its constant's
 * name, except NA. Strings obtained elsewhere must be matched with equals, because == matches only
 * the same object.
 */
package com.ralreren.albatross.entity;

public class ShareTypeCommunity {
    public static final String MOMENT = "MOMENT";
    public static final String VIDEO = "VIDEO";
    public static final String IMAGESET = "IMAGESET";
    public static final String USER = "USER";
    public static final String MATCH = "MATCH";//比赛
    public static final String SHORTVIDEO = "SHORTVIDEO";
    public static final String ACTIVITIES = "ACTIVITIES";//赛事活动
    public static final String PRIZE = "PRIZE";//奖品
    public static final String NEWS = "NEWS";//新闻
    public static final String LIFESHOW = "LIFESHOW";
    public static final String GAMBLING = "GAMBLING";//赛事竞猜
    public static final String TEACHING = "TEACHING";//真人教学
    public static final String QUIZZES = "QUIZZES";//神测
    /**
     * Its value contains a slash, which a Java identifier cannot contain.
     */
    public static final String NA = "N/A";

}

/*
 * String constants for moment kinds. They are plain strings rather than an enum, so comparisons
 * need equals. Several values differ from their constant names: IMAGE_SET is "IMAGESET",
 * SHORT_VIDEO is "SHORTVIDEO" and LIFE_SHOW is "LIFESHOW".
 */
package com.ralreren.albatross.entity;

public class MomentType {

   public static final String TEXT = "TEXT";

   public static final String IMAGE_SET = "IMAGESET";

   public static final String TEXT_IMAGE = "TEXT_IMAGE";

   public static final String MATCH = "MATCH";

   public static final String SHORT_VIDEO = "SHORTVIDEO";

   /**
    * The value is "CHALLENGE_ROUND", not the constant's own name.
    */
   public static final String CHALLENGE_TYPE = "CHALLENGE_ROUND";

   public static final String LIFE_SHOW = "LIFESHOW";

   public static final String H5SHARE_MATCH = "H5SHARE_MATCH";

    public static final String NEWS = "NEWS";

    public static final String QUIZZES = "QUIZZES";

    public static final String RECOMMEND_USER = "RECOMMEND_USER";

    public static final String RECOMMEND_TOPIC = "RECOMMEND_TOPIC";

    public static final String TEACHING = "TEACHING";

    public static final String SHARE_MOMENT = "SHARE_MOMENT";//转发的动态

    public static final String SHARING = "SHARING";

    public static final String EMPTY_FOLLOW = "EMPTY_FOLLOW";

    public static final String RECOMMEND_MOMENT = "RECOMMEND_MOMENT";
}

/*
 * String helpers: emptiness checks that treat blank and the literal "null" as empty, null-safe
 * equality, and #topic# markup handling. linkifyTopics wraps each #…# match in a
 * TopicClickableSpan and sets the TextView's movement method to match. highlightColor colors a
 * character range. isValidTopics checks the length of the first topic found.
 */
package com.ralreren.albatross.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ralreren.albatross.custom.community.CommentLinkMovementMethod;
import com.ralreren.albatross.custom.community.TopicClickableSpan;
import com.ralreren.albatross.entity.community.Topic;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 空字符处理，"null" 也视为空
     *
     * @param s
     * @return
     */
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isEmpty(String s) {
        // Trims before comparing, so "  null " counts as empty.
        return s == null || s.trim().length() == 0 || "null".equals(s.trim());
    }

    /** "" for an empty value as isEmpty sees it, else the value itself. */
    public static String sanitize(String s) {
        // Returns "" for empty input as isEmpty judges it (including "null"); otherwise returns
        // the input unchanged.
        return isEmpty(s) ? "" : s;
    }

    private static boolean isDifferent(String a, String b) {
        // Two nulls count as equal, so isEqual(null, null) is true.
        if (a == null) {
            return b != null;
        } else {
            return !a.equals(b);
        }
    }

    /**
     * 两个String相等 true
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean isEqual(String s1, String s2) {
        return !isDifferent(s1, s2);
    }


    public static SpannableString linkifyTopics(final Context context, @ColorRes int colorResId, String originalText, final List<Topic> topics, TextView textView) {
        SpannableString spannableString = new SpannableString(originalText);
        //匹配 #话题# 形式的文本
        Pattern pattern = Pattern.compile("#([^\\\\#|.]+)#");
        Matcher matcher = pattern.matcher(spannableString);
        // A single find decides the movement method. reset is then required, or the loop below
        // would start after the first match and leave it unlinked.
        if (matcher.find()) {
            textView.setMovementMethod(CommentLinkMovementMethod.getInstance());
            matcher.reset();
        } else {
            // With no topics the movement method is cleared, so the text view handles no link
            // clicks.
            textView.setMovementMethod(null);
        }

        while (matcher.find()) {
            final String topicText = matcher.group();
            if (topicText != null) {
                int start = matcher.start();
                // end equals matcher.end(), so the span covers both # markers.
                int end = start + topicText.length();
                spannableString.setSpan(new TopicClickableSpan(context, colorResId, topicText,topics), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }


    public static SpannableString highlightColor(String content, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(content);
        // start and end must lie within content, otherwise setSpan throws
        // IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 判断话题输入内容合法性
     *
     * @param content
     * @return
     */
    public static boolean isValidTopics(String content) {
        //匹配 #话题# 形式的文本
        Pattern pattern = Pattern.compile("#([^\\\\#|.]+)#");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String topic = matcher.group();
            if (isNotEmpty(topic)) {
                // The length includes both # signs, and the shortest possible match is 3 ("#a#"),
                // so the topic body may be 1 to 8 characters. "#abcdefghi#" (11) fails.
                int len = topic.length();
                if (len < 2 || len > 10) {
                    return false;
                }
                // Only the first match is checked; later topics are never measured.
                break;
            }
        }
        // Text with no topics counts as valid.
        return true;
    }


}

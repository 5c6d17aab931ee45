/*
 * Supplies fixed feedback settings: a caller id, a product line, a region code, a contact label, a
 * success message, and two lists built from string tables. None of the methods reads its Context
 * parameter. Every call returns the same values, and each list call builds a fresh list.
 */
package com.ralreren.component.feedback.util;

import android.content.Context;

import com.ralreren.component.feedback.model.FeedbackContact;
import com.ralreren.component.feedback.model.FeedbackType;

import java.util.ArrayList;
import java.util.List;

/**
 * The product's feedback settings: caller, product line, region, problem types and contact channels.
 */
public class FeedbackConfigLoader {
    private static final String[] TYPES = {"播放问题", "登录问题", "内容问题", "闪退卡顿", "其他"};
    private static final String[] CONTACTS = {"QQ", "微信", "邮箱", "手机"};

    public static String getCallerId(Context context) {
        return "1009";
    }

    public static String getProductLine(Context context) {
        return "albatross";
    }

    public static String getRegion(Context context) {
        return "CN";
    }

    public static String getContact(Context context) {
        return "联系方式";
    }

    public static List<FeedbackType> getFeedbackTypes(Context context) {
        List<FeedbackType> list = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            // Type ids are 1-based positions turned into strings, so the first label gets "1" and
            // the fifth gets "5".
            list.add(new FeedbackType(String.valueOf(i + 1), TYPES[i]));
        }
        return list;
    }

    public static List<FeedbackContact> getContactOptions(Context context) {
        List<FeedbackContact> list = new ArrayList<>();
        // One contact option per CONTACTS entry, kept in table order.
        for (String name : CONTACTS) {
            list.add(new FeedbackContact(name));
        }
        return list;
    }

    public static String getSuccessMessage(Context context) {
        return "感谢您的反馈，我们会尽快处理";
    }
}

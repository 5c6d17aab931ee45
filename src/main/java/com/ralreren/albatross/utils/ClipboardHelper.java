/*
 * Writes and reads plain text on the system clipboard through ClipboardManager.
 */
package com.ralreren.albatross.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain text on the system clipboard.
 */
public class ClipboardHelper {

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held with one plain-text item labelled "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The clipboard's text, or null when it holds none. */
    public static String getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Covers an empty clipboard, a clip with no items, and a first item that is not text, such
        // as a URI. Only the first item is read.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}

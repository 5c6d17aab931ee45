package com.ralreren.albatross.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files shipped in assets/.
 */
public class AssetUtils {

    /** The whole asset as UTF-8 text. */
    public static String readAssetFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return out.toString("UTF-8");
        }
    }
}

// Stand-in for AndFix's PatchManager: keeps the added patch paths, applies nothing.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {
    private final List<String> patches = new ArrayList<String>();

    public PatchManager(Context context) {}

    public void init(String appVersion) {}

    public void loadPatch() {}

    public void addPatch(String path) throws IOException { patches.add(path); }
}

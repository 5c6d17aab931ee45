/*
 * Drives the app inside Robolectric as a scripted launch. It grants a fixed set of runtime
 * permissions, builds the first intent from system properties, then starts activities one after
 * another. The main looper runs after each start and after each scripted click. settle ties the
 * steps together: it lets the screen finish loading and also reports the next started intent,
 * which becomes the next hop. When no further activity starts, the last activity's visible texts
 * are printed and its decor view is rendered to a PNG.
 */
package com.ralreren.albatross;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the host's part only. Starts the launcher activity of the manifest
 * (or -Dstart.activity with -Dstart.extras=key=value,...), runs the main looper until the screen
 * settles, follows each activity that is started, prints the texts on screen and writes a PNG of
 * the window to -Dstart.png (default target/start.png). -Dstart.click=id,... clicks the views of these
 * id names, one each time the screen settles, and follows the activity a click starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Granted before any activity is built, so permission checks made during setup already
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_SMS);
        Intent intent = firstIntent();
        Activity activity = null;
        java.util.Deque<String> clicks = new java.util.ArrayDeque<>();
        // Blank entries are dropped, so an unset property or a trailing comma yields no clicks.
        for (String id : System.getProperty("start.click", "").split(",")) if (!id.trim().isEmpty()) clicks.add(id.trim());
        // At most 8 activities are followed, which bounds a chain of screens that keep starting
        // one another.
        for (int hop = 0; intent != null && hop < 8; hop++) {
            System.out.println("== start " + intent.getComponent().getClassName() + " " + intent.getExtras());
            // setup() takes the activity through create, start, resume and visible before the
            // looper is settled.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            activity = c.get();
            intent = settle(activity);
            // Clicks are used up only while the current screen stays put. Once a click starts an
            // activity, the remaining ids wait for that next screen.
            while (intent == null && !clicks.isEmpty()) {
                String id = clicks.poll();
                // The view is looked up by its id name in the app's package. When no view is
                // found, the click is reported and skipped.
                View v = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
                System.out.println("== click " + id + (v == null ? ": no such view" : ""));
                if (v != null) v.performClick();
                intent = settle(activity);
            }
        }
        print(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the 360x640 dp xhdpi
        // qualifiers above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " drawn to " + png);
    }

    /**
     * Without start.activity, the first activity that resolves for MAIN/LAUNCHER in the app's own
     * package is used, and get(0) throws if none resolves. Extras are always added as strings.
     */
    private static Intent firstIntent() {
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // Only pairs with a key before '=' are used. "a=1" adds a→"1", while "=1" and "a" are
            // ignored. The value keeps any later '=' signs, so "a=b=c" gives a→"b=c".
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    /** Runs the looper for start.seconds (default 4) or until a next activity is started. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // start.seconds is read on each call, so the limit applies to every settle, not to the
        // whole run. The default gives 4000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 4) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Intents without a component are ignored, because the loop needs a class name to
            // build the next activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            // Real sleeps let background threads post their results to the looper between idles.
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(View v, String indent) {
        // Hidden or gone subtrees are skipped whole. Texts print depth-first, and the indent
        // passed down never grows.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}

/*
 * Robolectric launch helpers that the tests share. start() builds the activity that the manifest's
 * launcher entry names. button() finds a control by its visible word. scan() clicks Scan and feeds
 * a result back through the scanner request that the click recorded. launch() chains these for
 * each text in the scan property, then prints the shown result and every history row.
 */
package com.galnoren.smartqrscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Starts the app as a phone's launcher would, with Robolectric standing for the Android device.
 * For each text in -Dscan (split at '|') it presses Scan and answers the scanner's intent as the
 * camera scanner would; that answer is the camera's stand-in. Run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        // With no property the split yields one empty string, and "a||b" yields an empty middle
        // piece; the isEmpty check skips both, so nothing is scanned for them.
        for (String text : System.getProperty("scan", "").split("\\|")) {
            if (!text.isEmpty()) {
                scan(activity, text);
            }
        }
        System.out.println("Result: " + ((TextView) activity.findViewById(R.id.resultText_id)).getText());
        ListView history = activity.findViewById(R.id.historyList_id);
        // Rows come back in adapter order, so position 0 is the newest scan.
        for (int i = 0; i < history.getCount(); i++) {
            QRModel row = (QRModel) history.getItemAtPosition(i);
            System.out.println("History: " + row.getText() + "  (" + row.getDate() + ")");
        }
    }

    /** Resolves the launch intent from the manifest and starts that activity. */
    static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the activity declared with MAIN and LAUNCHER in the
        // manifest, so this follows whatever the manifest says rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher entry is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume so its views are laid out;
        // the cast assumes the launcher activity is MainActivity.
        return (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
    }

    /** The button that shows the given word. */
    static Button button(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // The match is a case-insensitive substring of each view's text, so other views may be
        // collected; only the first Button in tree order is returned.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        throw new AssertionError("no button " + word);
    }

    /** Presses Scan and answers the scanner's intent with the text, as the camera scanner would. */
    static void scan(Activity activity, String text) {
        button(activity, "Scan").performClick();
        // Taking the next started-for-result request consumes it, so each call answers only the
        // request made by its own click.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The reply goes back with the request code of the recorded intent, and it reaches the
        // activity's result handler exactly as a real scanner reply would.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }
}

/*
 * Robolectric tests of the main screen. They drive it through LaunchApp: scans are answered,
 * history rows are built through the list adapter, and the clipboard, toasts and started intents
 * are checked. @Before gives every test a fresh launcher activity, but the database carries over
 * within a test, so the second start() in the persistence test reads the rows that the first
 * activity saved. Helpers at the bottom fetch views and check the copy, search and share effects
 * against a given text.
 */
package com.galnoren.smartqrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds ?, &, #, space and + so that copy, search and share must pass the text through without
     * mangling URL-special characters.
     */
    static final String TRICKY = "https://example.com/?a=1&b=2#c d+e";
    /**
     * Two-digit day and month fields, a four-digit year, two spaces, then two-digit hours and
     * minutes; it shows that the stored date pads single digits.
     */
    static final String DATE = "\\d\\d/\\d\\d/\\d{4}  \\d\\d:\\d\\d";
    MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = LaunchApp.start();
    }

    @Test
    public void opensFromLauncherWithResultButtonsAndHistory() {
        assertTrue(result().isShown());
        assertTrue(history().isShown());
        assertEquals(0, history().getCount());
        for (String word : new String[]{"Scan", "Copy", "Search", "Share"}) {
            assertTrue(LaunchApp.button(activity, word).isShown());
        }
    }

    @Test
    public void scanStartsZxingThenShowsStoresAndListsTheAnswerFirst() {
        Button scan = LaunchApp.button(activity, "Scan");
        scan.performClick();
        // The click plays a scale animation driven by the custom bounce interpolator before the
        // scanner intent is checked.
        assertTrue(scan.getAnimation() instanceof ScaleAnimation);
        assertTrue(scan.getAnimation().getInterpolator() instanceof MyBounceInterpolator);
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        assertFalse(scanner.getBooleanExtra("BEEP_ENABLED", true));
        assertEquals(0, scanner.getIntExtra("SCAN_CAMERA_ID", -1));
        assertTrue(scanner.getBooleanExtra("SCAN_ORIENTATION_LOCKED", false));
        // The first answer is given directly and the second through LaunchApp.scan, so two rows
        // exist and position 0 must hold the later one.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "first"));
        LaunchApp.scan(activity, "https://example.com");

        assertEquals("https://example.com", result().getText().toString());
        // One URL span means the result view linkified the text; the next line checks that the
        // link uses the app's link colour.
        assertEquals(1, result().getUrls().length);
        assertEquals(ContextCompat.getColor(activity, R.color.link_color), result().getLinkTextColors().getDefaultColor());
        assertEquals(2, history().getCount());
        QRModel newest = (QRModel) history().getItemAtPosition(0);
        assertEquals("https://example.com", newest.getText());
        assertTrue(newest.getDate().matches(DATE));
    }

    @Test
    public void cancelledScanToastsAndStoresNothing() {
        LaunchApp.button(activity, "Scan").performClick();
        // A cancelled reply carries no data intent, so the handler must cope with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // GetData takes the helper itself as its argument; a count of zero proves nothing was
        // inserted.
        assertEquals(0, activity.dbo.GetData(activity.dbo).getCount());
    }

    @Test
    public void copySearchShareActOnTheShownResult() {
        LaunchApp.scan(activity, TRICKY);
        LaunchApp.button(activity, "Copy").performClick();
        assertCopied(TRICKY);
        LaunchApp.button(activity, "Search").performClick();
        assertSearched(TRICKY);
        LaunchApp.button(activity, "Share").performClick();
        assertShared(TRICKY);
    }

    @Test
    public void copySearchShareDoNothingWhileTheResultIsEmpty() {
        for (String word : new String[]{"Copy", "Search", "Share"}) {
            LaunchApp.button(activity, word).performClick();
        }
        // With no result shown, none of the three buttons may write the clipboard, show a toast or
        // start an activity.
        assertFalse(clipboard().hasPrimaryClip());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void historyRowShowsItsTextAndDateAndActsOnThatText() {
        LaunchApp.scan(activity, TRICKY);
        LaunchApp.scan(activity, "newest");
        // Position 1 is the older TRICKY row because "newest" sits at 0.
        View row = row(1);
        TextView text = row.findViewById(R.id.resultTextItem_id);
        assertEquals(TRICKY, text.getText().toString());
        assertEquals(1, text.getUrls().length);
        assertTrue(((TextView) row.findViewById(R.id.datelistitem_id)).getText().toString().matches(DATE));
        row.findViewById(R.id.copylistitem_id).performClick();
        assertCopied(TRICKY);
        row.findViewById(R.id.searchlistitem_id).performClick();
        assertSearched(TRICKY);
        row.findViewById(R.id.sharelistitem_id).performClick();
        assertShared(TRICKY);
    }

    @Test
    public void deleteRemovesThePressedRowAlone() {
        LaunchApp.scan(activity, "kept");
        LaunchApp.scan(activity, "deleted");
        row(0).findViewById(R.id.deletelistitem_id).performClick();
        // The delete click posts delayed work on the paused main looper, so 300 ms are run before
        // the list and database counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, history().getCount());
        assertEquals("kept", ((QRModel) history().getItemAtPosition(0)).getText());
        Cursor stored = activity.dbo.GetData(activity.dbo);
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        // Column 0 of the GetData cursor holds the scanned text.
        assertEquals("kept", stored.getString(0));
    }

    @Test
    public void historyLastsIntoANewActivityNewestFirst() throws Exception {
        LaunchApp.scan(activity, "older");
        final Cursor[] read = new Cursor[1];
        // The anonymous subclass keeps the cursor that GetData returns, so the test can check that
        // the activity closed it after refreshing history.
        activity.dbo = new DatabaseOperations(activity) {
            @Override
            public Cursor GetData(DatabaseOperations dop) {
                return read[0] = super.GetData(dop);
            }
        };
        LaunchApp.scan(activity, "newer");
        assertTrue(read[0].isClosed());
        // A new activity reads the same database, so it shows the latest scan as its result and
        // both rows, newest first.
        activity = LaunchApp.start();
        assertEquals("newer", result().getText().toString());
        assertEquals(2, history().getCount());
        assertEquals("newer", ((QRModel) history().getItemAtPosition(0)).getText());
        assertEquals("older", ((QRModel) history().getItemAtPosition(1)).getText());
    }

    @Test
    public void rules() {
        // A single digit gains a leading zero, while two digits pass unchanged.
        assertEquals("07", activity.getTwoDigit("7"));
        assertEquals("12", activity.getTwoDigit("12"));
        MyBounceInterpolator bounce = new MyBounceInterpolator(0.2, 20);
        assertEquals(0f, bounce.getInterpolation(0f), 1e-6);
        // The bounce curve must start at 0 and settle near 1, so the end is checked to within
        // 0.01.
        assertEquals(1f, bounce.getInterpolation(1f), 0.01);
        Set<String> ids = new HashSet<>();
        // A thousand ids must all be non-empty and distinct, since HashSet.add returns false on a
        // repeat.
        for (int i = 0; i < 1000; i++) {
            String id = activity.GenerateRandomId();
            assertFalse(id.isEmpty());
            assertTrue(ids.add(id));
        }
    }

    private TextView result() {
        return activity.findViewById(R.id.resultText_id);
    }

    private ListView history() {
        return activity.findViewById(R.id.historyList_id);
    }

    private View row(int position) {
        // Passing a null convertView makes the adapter build a fresh row bound to that position,
        // with its own buttons wired.
        return history().getAdapter().getView(position, null, history());
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void assertCopied(String text) {
        assertEquals(text, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    /** The search engine reads its query from the fragment's q parameter. */
    private void assertSearched(String text) {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Prefixing "?" lets Uri parse the fragment as a query string and decode q.
        // getQueryParameter turns + into a space, so TRICKY's literal + must arrive
        // percent-encoded to match.
        assertEquals(text, Uri.parse("?" + view.getData().getEncodedFragment()).getQueryParameter("q"));
    }

    private void assertShared(String text) {
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text travels in EXTRA_TEXT of a plain-text ACTION_SEND and must equal the
        // input exactly.
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

package com.galnoren.smartqrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensFromLauncherWithResultButtonsAndHistory() throws Exception {
        MainActivity activity = LaunchApp.start();
        TextView result = activity.findViewById(R.id.resultText_id);
        ListView history = activity.findViewById(R.id.historyList_id);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(0, history.getCount());
        for (String word : new String[]{"Scan", "Copy", "Search", "Share"}) {
            assertTrue(LaunchApp.press(activity, word).isShown());
        }
    }
}

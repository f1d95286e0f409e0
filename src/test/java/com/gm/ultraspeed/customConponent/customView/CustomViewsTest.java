/*
 * Tests three custom views directly on the application context. CountDownTextView is checked for
 * reading the user's expiry again on each tick and for turning red near the end, AutoSplitTextView
 * for inserting line breaks so each line fits its width, and AnimatedExpandableListView for
 * refusing an adapter of the wrong type. The countdown test writes to the User singleton, so it
 * resets the expiry and the view's text in a finally block.
 */
package com.gm.ultraspeed.customConponent.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.SimpleExpandableListAdapter;

import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.util.TimeUtils;
import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the view shows a text starting with prefix, for up to 3 s. */
    private static void awaitText(CountDownTextView view, String prefix) throws InterruptedException {
        // Sleeping before each idle gives the view's timer time to post its next tick; 60 rounds
        // of 50 ms make the 3 s limit.
        for (int i = 0; i < 60 && !view.getText().toString().startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure the message shows the last text seen.
        assertTrue(view.getText().toString(), view.getText().toString().startsWith(prefix));
    }

    @Test
    public void countDownCountsTheUsersTimeAndTurnsRedInTheLastThreeDays() throws Exception {
        CountDownTextView view = new CountDownTextView(context, null);
        int normal = context.getResources().getColor(R.color.main_connectTimeDefault);
        // Seconds since the epoch, the unit that expire_in holds.
        long now = System.currentTimeMillis() / 1000;
        try {
            // Ten days is 240 hours, outside the last three days, so the text keeps its normal
            // color.
            User.getInstance().setExpire_in(String.valueOf(now + 10 * 86400));
            view.setText(TimeUtils.formatRemainingTime(context, User.getInstance().getExpire_in()));
            assertEquals(normal, view.getCurrentTextColor());
            // each tick reads the user's expiry again
            User.getInstance().setExpire_in(String.valueOf(now + 2 * 86400));
            // Two days ahead is 48 hours, so a tick shows 47:59:xx; being under 72 hours, the text
            // turns red.
            awaitText(view, "47:59:");
            assertEquals(context.getResources().getColor(R.color.main_red), view.getCurrentTextColor());
            // a time without end shows a text without ':', which is not counted
            User.getInstance().setExpire_in("-1");
            view.setText(TimeUtils.formatRemainingTime(context, "-1"));
            // Waiting longer than one tick means a view that still counted would have changed the
            // text by now.
            Thread.sleep(1200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(context.getString(R.string.main_remainTimeUnlimited), view.getText().toString());
            assertEquals(normal, view.getCurrentTextColor());
        } finally {
            // Resetting text and expiry keeps this test's values in the User singleton from
            // reaching other tests.
            view.setText("");
            User.getInstance().setExpire_in("0");
        }
    }

    /**
     * The timeout ends the test if splitting never finishes.
     */
    @Test(timeout = 10000)
    public void autoSplitBreaksLongLinesAtTheViewWidth() {
        AutoSplitTextView view = new AutoSplitTextView(context);
        String line = "abcdefghijklmnopqrstuvwxyz";
        view.setText(line + "\nxy");
        // A third of the line's width forces the 26 letters onto about three lines.
        int width = (int) (view.getPaint().measureText(line) / 3);
        view.layout(0, 0, width, 100);
        // Laying out, then measuring at an exact width is what makes the view split its text.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        String[] lines = view.getText().toString().split("\n");
        // Joined, the lines equal the original minus its newline, so the view only inserted
        // breaks.
        assertEquals(line + "xy", String.join("", lines));
        // The break already in the text is kept, leaving xy on its own last line.
        assertEquals("xy", lines[lines.length - 1]);
        for (String l : lines) {
            assertTrue(l, view.getPaint().measureText(l) <= width);
        }

        // a character wider than the line, alone or after the indent, takes a line of its own
        AutoSplitTextView narrow = new AutoSplitTextView(context);
        float a = narrow.getPaint().measureText("a");
        narrow.setText("aaa");
        // A left padding one character wide leaves no room inside a width of one character.
        narrow.setPadding((int) a, 0, 0, 0);
        narrow.layout(0, 0, (int) a, 100);
        narrow.measure(MeasureSpec.makeMeasureSpec((int) a, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        // Each character still gets a line of its own; none are dropped.
        assertEquals("a\na\na", narrow.getText().toString());
        AutoSplitTextView indented = new AutoSplitTextView(context);
        // setSpaceText with a width of one and a half characters gives the same split once the
        // spaces are removed.
        indented.setSpaceText(a * 1.5f, "aaa", "a");
        assertEquals("a\na\na", indented.getText().toString().replace(" ", ""));
    }

    @Test
    public void animatedListRejectsAPlainAdapter() {
        AnimatedExpandableListView list = new AnimatedExpandableListView(context);
        try {
            // An empty SimpleExpandableListAdapter does not implement
            // AnimatedExpandableListAdapter, so setAdapter must throw before fail() runs.
            list.setAdapter(new SimpleExpandableListAdapter(context, Collections.emptyList(), 0, new String[0],
                    new int[0], Collections.emptyList(), 0, new String[0], new int[0]));
            fail();
        } catch (ClassCastException e) {
            assertTrue(e.getMessage().endsWith("must implement AnimatedExpandableListAdapter"));
        }
    }
}

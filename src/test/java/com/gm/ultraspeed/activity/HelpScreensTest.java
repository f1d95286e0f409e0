/*
 * Checks the help, about and privacy screens against the resource arrays and the locale. The Q&A
 * group list must match google_qa_main, and tapping a group must open CommentQAActivity. That
 * activity is built once per CHANNEL meta-data value, and each time its rows are compared with the
 * matching array. assertRowExpands serves both the Q&A list and the about list: it checks one
 * row's texts, then taps the row's question and expects the answer to open and the arrow to turn.
 * The privacy test switches qualifiers and checks which page the WebView loads.
 */
package com.gm.ultraspeed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ultraspeed.vpn1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * Resources of the test application, read to build the expected texts.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /** The row at position shows title and content; a tap on its question expands its answer. */
    static void assertRowExpands(RecyclerView list, int position, String title, String content, int[] ids) {
        // Lets the list lay out and bind its rows before a view holder is looked up by position.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // ids holds, in order: title, content, answer layout, question layout and arrow.
        assertEquals(title, ((TextView) row.findViewById(ids[0])).getText().toString());
        assertEquals(content, ((TextView) row.findViewById(ids[1])).getText().toString());
        View answer = row.findViewById(ids[2]);
        // The answer starts collapsed, with zero height.
        assertEquals(0, answer.getHeight());
        row.findViewById(ids[3]).performClick();
        // Advances the main looper by one second so work timed after the tap runs before heights
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(answer.getHeight() > 0);
        // The arrow must end turned -180 degrees, within 0.1.
        assertEquals(-180f, row.findViewById(ids[4]).getRotation(), 0.1f);
    }

    @Test
    public void qaGroupShowsItsAnswersFromTheChannelsArrays() throws Exception {
        QAMainActivity main = Robolectric.setupActivity(QAMainActivity.class);
        ListView groups = main.findViewById(R.id.qamain_list);
        String[] titles = res.getStringArray(R.array.google_qa_main);
        assertEquals(titles.length, groups.getAdapter().getCount());
        // Taps the third group (position 2, id 2, no view); the toolbar title checked later is
        // titles[2].
        groups.performItemClick(null, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentQAActivity.class.getName(), open.getComponent().getClassName());

        String[] channels = {"e_s_googleplay", "c_s_zhongguo"};
        int[] arrays = {R.array.google_qa_main_2, R.array.china_qa_main_2};
        for (int c = 0; c < 2; c++) {
            // Writes CHANNEL into the package's meta-data before each build, so the new activity
            // reads that channel.
            shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                    .applicationInfo.metaData.putString("CHANNEL", channels[c]);
            // The intent from the group tap is reused for both channels.
            Activity qa = Robolectric.buildActivity(CommentQAActivity.class, open).setup().get();
            assertEquals(titles[2], ((Toolbar) qa.findViewById(R.id.toolbar)).getTitle().toString());
            String[] qaText = res.getStringArray(arrays[c]);
            RecyclerView list = qa.findViewById(R.id.expanded_list);
            // The arrays alternate question and answer, so there are length / 2 rows and row 1
            // shows entries 2 and 3; for example, 10 entries give 5 rows.
            assertEquals(qaText.length / 2, list.getAdapter().getItemCount());
            assertRowExpands(list, 1, qaText[2], qaText[3], new int[]{R.id.qa_itemTitle, R.id.qa_itemContent,
                    R.id.qa_answerLayout, R.id.qa_questionLayout, R.id.qa_itemTitle_arrow});
        }
    }

    @Test
    public void aboutShowsTheManifestVersionAndBusinessItems() throws Exception {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        // The expected version comes from the package manager, not from a fixed string.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.curVersionTextView)).getText().toString());
        String[] items = res.getStringArray(R.array.bussiness);
        RecyclerView list = about.findViewById(R.id.bussiness_list);
        // Same pairing as the Q&A arrays: two entries per row.
        assertEquals(items.length / 2, list.getAdapter().getItemCount());
        assertRowExpands(list, 1, items[2], items[3], new int[]{R.id.bussiness_itemTitle, R.id.bussiness_itemContent,
                R.id.bussiness_answerLayout, R.id.bussiness_questionLayout, R.id.bussiness_arrow});

        // The privacy button must start PrivacyRuleActivity.
        about.findViewById(R.id.privacy_rule_btn).performClick();
        assertEquals(PrivacyRuleActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyFollowsTheCountry() {
        // Each case pairs a locale qualifier with the page that is expected to load.
        String[][] cases = {{"zh-rCN", "http://www.vpnvendor.example/mprivacypolicy.html"},
                {"en-rUS", "http://www.vpnvendor.example/en/mprivacypolicy.html"}};
        for (String[] c : cases) {
            // The qualifiers apply to activities set up after this call, so each case builds its
            // own screen.
            RuntimeEnvironment.setQualifiers(c[0]);
            Activity privacy = Robolectric.setupActivity(PrivacyRuleActivity.class);
            assertEquals(c[1], shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}

/*
 * Shows one question-and-answer page as an expandable list. onCreate reads the build channel
 * first. loadQaItems uses that channel and the QAGroupId intent extra to pick a string array
 * resource and split it into QaItem entries. initViews then attaches those items, a divider
 * decoration and the title from the QATitle extra to the list. Because of this order, the channel
 * is known before loading, and the items exist before the adapter is built.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.github.aakira.expandablelayout.Utils;
import com.gm.ultraspeed.customConponent.adapter.QaAdapter;
import com.gm.ultraspeed.customConponent.adapter.QaItem;
import com.gm.ultraspeed.customConponent.customView.ExpandbleView;
import com.gm.ultraspeed.customConponent.customView.ExpandableDividerDecoration;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.ultraspeed.vpn1.R;

import java.util.ArrayList;
import java.util.List;

public class CommentQAActivity extends Activity {

    private ExpandbleView expandableList;
    private List<QaItem> items = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<String> contents = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * Slot i in either set holds the array for QA group i, so the QAGroupId extra selects a slot
     * and must be 0, 1 or 2.
     */
    private int[] googleQaArrays = {R.array.google_qa_main_0, R.array.google_qa_main_1, R.array.google_qa_main_2};
    private int[] chinaQaArrays = {R.array.china_qa_main_0, R.array.china_qa_main_1, R.array.china_qa_main_2};
    private int[] qaGroups;
    private String channel;

    /**
     * Chooses the array set from the channel, then splits the chosen array into question/answer
     * items. channel must be set before this runs.
     */
    private void loadQaItems() {
        // With no QAGroupId extra the first group, index 0, is used.
        int qaGroupId = getIntent().getIntExtra("QAGroupId", 0);

        // Only these two channel strings select an array set.
        if (channel.equals("e_s_googleplay")) {
            qaGroups = googleQaArrays;
        } else if (channel.equals("c_s_zhongguo")) {
            qaGroups = chinaQaArrays;
        }

        String[] stringarray = getResources().getStringArray(qaGroups[qaGroupId]);

        // the array holds alternating question / answer entries
        for (int i = 0; i < stringarray.length; i++) {
            titles.add(stringarray[i]);
            // ++i steps to the answer, and the loop's i++ then skips it, so one pass reads one
            // pair; e.g. four entries give two questions and two answers.
            contents.add(stringarray[++i]);
        }

        for (int i = 0; i < titles.size(); i++) {
            items.add(new QaItem(titles.get(i), contents.get(i), Utils.createInterpolator(7)));
        }

    }

    private void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.btn_fanhui);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        expandableList = (ExpandbleView) findViewById(R.id.expanded_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // The title comes from the caller's QATitle extra and is set after setupToolbar has
        // installed the back arrow.
        toolbar.setTitle(getIntent().getStringExtra("QATitle"));
        expandableList.addItemDecoration(new ExpandableDividerDecoration(this, getResources().getDrawable(R.drawable.expandbleview_decoration)));
        expandableList.setLayoutManager(new LinearLayoutManager(this));
        expandableList.setAdapter(new QaAdapter(this, items));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_comment);
        channel = AppInfoUtils.getChannel(this);
        loadQaItems();
        initViews();
    }
}

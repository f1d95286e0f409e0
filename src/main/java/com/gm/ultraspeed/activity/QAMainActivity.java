/*
 * Lists question groups through QaMainAdapter and opens CommentQAActivity for the row the user
 * taps. setupViews must set the adapter before it calls bindItemClick, because bindItemClick reads
 * the titles back from the list's adapter. The tapped row's position is sent both as the group id
 * and as the index into those titles.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gm.ultraspeed.customConponent.adapter.QaMainAdapter;
import com.ultraspeed.vpn1.R;

public class QAMainActivity extends Activity {

    private ListView qaListView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qamain);
        setupViews();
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

    public void setupViews() {
        qaListView = (ListView) findViewById(R.id.qamain_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        QaMainAdapter adapter = new QaMainAdapter(this);
        qaListView.setAdapter(adapter);
        bindItemClick(qaListView);
    }

    public void bindItemClick(ListView listView) {
        // This cast needs the QaMainAdapter that setupViews attached. A list with no adapter, or
        // with an adapter of another type, would fail here.
        final QaMainAdapter adapter = (QaMainAdapter) listView.getAdapter();
        final String qaTitles[] = adapter.getQaTitles();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QAMainActivity.this, CommentQAActivity.class);
                // The row position doubles as the group id. For example, tapping the third row
                // sends QAGroupId 2 together with qaTitles[2].
                intent.putExtra("QAGroupId", position);
                intent.putExtra("QATitle", qaTitles[position]);
                startActivity(intent);
            }
        });
    }
}

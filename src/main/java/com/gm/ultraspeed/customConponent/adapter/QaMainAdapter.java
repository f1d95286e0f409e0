/*
 * List adapter that shows the strings of the R.array.google_qa_main resource, one per row, each in
 * a freshly inflated activity_qamain_item layout. The array is loaded once in the constructor.
 * getItem always returns null, so callers read a row's title through getQaTitles() by position.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ultraspeed.vpn1.R;

public class QaMainAdapter extends BaseAdapter {
    private Activity activity;
    private String[] qaTitles;

    public QaMainAdapter(Activity activity) {
        this.activity = activity;
        qaTitles = this.activity.getResources().getStringArray(R.array.google_qa_main);
    }

    public String[] getQaTitles() {
        return qaTitles;
    }

    @Override
    public int getCount() {
        return qaTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent and without reusing convertView, so each call creates a new
        // row.
        RelativeLayout itemView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.activity_qamain_item, null);

        TextView content = (TextView) itemView.findViewById(R.id.qaMain_item_content);
        content.setText(qaTitles[position]);

        return itemView;
    }

}

/*
 * Shows an about screen. onCreate inflates the layout, and loadBusinessItems turns a string array
 * resource into BusinessItem entries. bindViews then hands that list to a BusinessQaAdapter on the
 * expandable list, makes the toolbar back arrow call finish(), and shows the app version name.
 * loadBusinessItems runs first so the list is already filled when the adapter is attached. Tapping
 * the privacy row opens PrivacyRuleActivity through onClick.
 */
package com.gm.ultraspeed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.Utils;
import com.gm.ultraspeed.customConponent.adapter.BusinessQaAdapter;
import com.gm.ultraspeed.customConponent.adapter.BusinessItem;
import com.gm.ultraspeed.customConponent.customView.ExpandbleView;
import com.gm.ultraspeed.util.AppInfoUtils;
import com.ultraspeed.vpn1.R;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends Activity implements View.OnClickListener {
    private ExpandbleView expandableView;
    private List<BusinessItem> businessItems = new ArrayList<>();
    private List<String> businessTitles = new ArrayList<>();
    private List<String> businessContents = new ArrayList<>();
    private Toolbar toolbar;
    private RelativeLayout privacyRuleBtn;
    private TextView versionTextView;

    private void loadBusinessItems() {
        String[] stringarray = getResources().getStringArray(R.array.bussiness);

        // the array holds alternating title / content entries
        for (int i = 0; i < stringarray.length; i++) {
            businessTitles.add(stringarray[i]);
            // ++i moves to the content entry, and the loop's own i++ then steps past it, so each
            // pass uses one pair; e.g. a six-entry array gives three titles and three contents,
            // and the pairing only lines up when the array length is even.
            businessContents.add(stringarray[++i]);
        }

        // Pairs the two lists by index into BusinessItem objects, which the adapter later displays
        // from this same list.
        for (int i = 0; i < businessTitles.size(); i++) {
            businessItems.add(new BusinessItem(businessTitles.get(i), businessContents.get(i), Utils.createInterpolator(7)));
        }

    }

    /**
     * Replaces the navigation icon and makes the back arrow close this screen.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.btn_fanhui);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        privacyRuleBtn = (RelativeLayout) findViewById(R.id.privacy_rule_btn);
        expandableView = ((ExpandbleView) findViewById(R.id.bussiness_list));
        expandableView.setLayoutManager(new LinearLayoutManager(this));
        expandableView.setAdapter(new BusinessQaAdapter(businessItems));
        setupToolbar(toolbar);
        privacyRuleBtn.setOnClickListener(this);
        versionTextView = (TextView) findViewById(R.id.curVersionTextView);
        versionTextView.setText(AppInfoUtils.getVersionName());

    }

    private void openPrivacyRule() {
        Intent intent = new Intent(this, PrivacyRuleActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        loadBusinessItems();
        bindViews();
    }

    @Override
    public void onClick(View view) {
        // Only the privacy row is registered with this listener, so any other id falls through and
        // does nothing.
        switch (view.getId()){
            case R.id.privacy_rule_btn:
                openPrivacyRule();
                break;
        }
        

    }
}

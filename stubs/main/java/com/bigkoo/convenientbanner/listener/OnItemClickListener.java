// Stand-in for the ConvenientBanner library's click listener (not served): told which page was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}

// Stand-in for the expandable-layout library's listener (not served): told when the layout opens or closes.
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter {
    /** The layout starts to open. */
    public void onPreOpen() {
    }

    /** The layout starts to close. */
    public void onPreClose() {
    }
}

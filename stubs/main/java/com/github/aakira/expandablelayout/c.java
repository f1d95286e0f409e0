// Stand-in for the expandable-layout library's listener (not served): told when the layout opens or closes.
package com.github.aakira.expandablelayout;

public interface c {
    /** The layout starts to open. */
    void c();

    /** The layout starts to close. */
    void d();
}

package com.gm.ultraspeed.util;

import java.util.Comparator;

/**
 * Orders the signature parameter names by their characters, as String.compareTo does.
 */
public class StringComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}

// Stand-in for the ConvenientBanner library's holder factory (not served): one new holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H extends Holder<?>> {
    H createHolder();
}

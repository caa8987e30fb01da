// Stand-in for ConvenientBanner's CBViewHolderCreator (no registry here serves ConvenientBanner
// 2.0.x).
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {

    /** A new holder for one page. */
    Holder createHolder();
}

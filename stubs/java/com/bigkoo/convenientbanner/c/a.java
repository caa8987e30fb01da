// Stand-in for ConvenientBanner's CBViewHolderCreator, under the obfuscated name the app calls
// (no registry here serves ConvenientBanner 2.0.x).
package com.bigkoo.convenientbanner.c;

public interface a<Holder> {

    /** createHolder: a new holder for one page. */
    Holder a();
}

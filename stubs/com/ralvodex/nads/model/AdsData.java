// Stand-in for the ralvodex ad SDK's ad revenue data (com.ralvodex.nads.model.AdsData).
package com.ralvodex.nads.model;

public class AdsData {
    /** The ad's value, in thousandths of the currency unit. */
    public double score;
}

/*
 * Holds the MoPub ad unit ids; MainActivity passes BANNER_ADUNIT to its banner and
 * ALARMOFF_INTERSTITIAL_UNIT_ID to its interstitial.
 */
package tv.brirodex.bibleesv;

public class DefineAdUnitId {
    public static final String BANNER_ADUNIT = "YOUR_BANNER_AD_UNIT_ID";
    public static final String CLOSE_ADUNIT = "YOUR_CLOSE_AD_UNIT_ID";
    public static final String ALARMOFF_INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
}

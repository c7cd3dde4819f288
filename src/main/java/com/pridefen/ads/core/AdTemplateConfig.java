package com.pridefen.ads.core;

/**
 * The settings of one ad slot.
 */
public class AdTemplateConfig {

	/** Report URL of the slot's AdMob loads (ExternalLoggerHelper.reportEvent). */
	public String eventName;

	/** Report URL of the slot's Facebook loads. */
	public String reportUrl;

	/** HTML template of non-native Facebook ads, with the tags {$icon}, {$title}, {$img}... */
	public String h5Template;

	public String adMobUnitId;

	/** Facebook placement id. */
	public String fbId;
}

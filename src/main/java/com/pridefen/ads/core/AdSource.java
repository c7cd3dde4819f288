package com.pridefen.ads.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the caller's ad slots, by slot id.
 */
public class AdSource {

	/** Where an ad comes from: the ad server, Facebook, AdMob content ads, AdMob install ads. */
	public enum AdSourceKind {
		ct, fb, ad_c, ad_d
	}

	public final Map<String, AdTemplateConfig> slotConfigs = new HashMap<String, AdTemplateConfig>();
}

package com.bravavo.game.plugin.ad;

/**
 * String constants for the ad code: the log tag "ad" and configuration key names. The keys cover
 * mopub banner ids for phone and tablet, an admob entry, the chartboost id and signature, and the
 * adColony id, all zone ids and a single zone id.
 */
public interface ITag_Ad
{
	/**
	 * log tag
	 */
	public final static String TAG_LOG = "ad";
	
	// ============================== mopub =======================
	/**
	 * mopub 的banner的锁定广告Id
	 */
	public final static String Tag_AD_mopub_phone = "ad_mopub_phone";
	
	/**
	 * mopub 的banner的锁定广告Id
	 */
	public final static String Tag_AD_mopub_tablet = "ad_mopub_tablet";

	/**
	 * admob
	 */
	public final static String Tag_AD_admob = "ad_admob";
		
	// ============================== chartboost =======================
	public final static String Tag_AD_chartboost_id = "ad_chartboost_id";
	
	public final static String Tag_AD_chartboost_signature = "ad_chartboost_signature";
	
	// ============================== adColony =======================
	public final static String Tag_AD_adColony_id = "ad_adColony_id";
	
	public final static String Tag_AD_adColony_allZoneIds = "ad_adColony_allZoneIds";

	public final static String Tag_AD_adColony_zoneId = "ad_adColony_zoneId";
}

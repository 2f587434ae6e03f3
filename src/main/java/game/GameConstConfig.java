package game;

import com.bravavo.game.ITag_System;
import com.bravavo.game.config.GameConfig;
import com.bravavo.game.plugin.ad.ITag_Ad;
import com.bravavo.game.plugin.analytics.GamePlugin_Analytics_Ils;
import com.bravavo.game.plugin.pay.ITag_Pay;

import java.util.Arrays;

/**
 * The game's own configuration: the keys the shell and its plugins read, and the plugins the game
 * runs besides GameConfig's three. The ids are placeholders for the app's own.
 */
public class GameConstConfig extends GameConfig
{
	public GameConstConfig()
	{
		// Keys written as literals must match, character for character, the names the reading
		// plugins ask for. The compiler does not check them.
		put(GamePlugin_Analytics_Ils.SDK_ID, "candytown-app-id");
		put(GamePlugin_Analytics_Ils.SDK_KEY, "candytown-client-key");
		put(ITag_System.TAG_Sys_email, "support@candytown.example");
		put(ITag_System.TAG_Sys_crash_id, "00000000000000000000000000000000");
		put(ITag_Pay.TAG_PAY_KEY, "CANDYTOWN_PLAY_LICENSE_KEY");
		put(ITag_Ad.Tag_AD_admob, "ca-app-pub-0000000000000000/0000000000");
		put("facebook_public_actions", "");
		put("talkingdata_key", "CANDYTOWN_TALKINGDATA_KEY");
		put("talkingdata_channel", "google_play");

		// Plugins are given by class name as strings. A renamed or moved plugin class must be
		// changed here too, or it will not be found.
		addPlugins(Arrays.asList(
				"com.bravavo.game.plugin.pay.GamePlugin_Pay_Google",
				"com.bravavo.game.plugin.sns.GamePlugin_SNS_Facebook",
				"com.bravavo.game.plugin.analytics.GamePlugin_Analytics_TalkingData",
				"com.bravavo.game.plugin.googleservices.GamePlugin_GoogleServices"));
	}
}

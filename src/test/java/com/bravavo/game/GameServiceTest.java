/*
 * Checks that GameService builds its plugin manager from a list of class names with option
 * suffixes, adds the plugins GameConfig lists by default and leaves out a class that does not
 * exist. Replacing _mgrGamePlugin, clearing plugins and setting a fresh GameConfig first keeps
 * state left by other tests out of the counts.
 */
package com.bravavo.game;

import com.bravavo.game.config.GameConfig;
import com.bravavo.game.plugin.GamePluginMgr;
import com.bravavo.game.plugin.IGamePlugin;
import com.bravavo.game.plugin.analytics.GamePlugin_Analytics_TalkingData;
import com.bravavo.game.plugin.googleservices.GamePlugin_GoogleServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    @Test
    public void pluginListFromConfigIsLoadedWithItsOptions() {
        GameService._mgrGamePlugin = new GamePluginMgr();
        GameService.cleanAllPlugin();
        GameService.setGameConfig(new GameConfig());
        // Each entry is a class name optionally followed by options between --; only a suffix
        // closed by -- is parsed, so Google Services gets debug on while TalkingData keeps it off.
        GameService.initPlugin(Arrays.asList(
                GamePlugin_GoogleServices.class.getName() + "--debug:true--",
                // an option without its closing "--" is not read
                GamePlugin_Analytics_TalkingData.class.getName() + "--debug:true",
                "com.bravavo.game.plugin.NoSuchPlugin"));

        assertTrue(GameService.hasInitPlugin());
        List<IGamePlugin> analytics = GameService._mgrGamePlugin.getPlugins("analytics");
        // Two analytics plugins: GameConfig's default one, named ils, comes first, then the
        // TalkingData class from the list.
        assertEquals(2, analytics.size());
        assertEquals("ils", analytics.get(0).getPluginName());
        assertEquals(GamePlugin_Analytics_TalkingData.class, analytics.get(1).getClass());
        assertFalse(analytics.get(1).isDebugMode());
        List<IGamePlugin> google = GameService._mgrGamePlugin.getPlugins("google_services");
        assertEquals(1, google.size());
        assertTrue(google.get(0).isDebugMode());
        // ad and faq each hold one plugin that comes only from GameConfig's defaults, since the
        // list names neither type.
        assertEquals(1, GameService._mgrGamePlugin.getPlugins("ad").size());
        assertEquals(1, GameService._mgrGamePlugin.getPlugins("faq").size());
    }
}

/*
 * Checks how GameConfig.addPlugins merges class names: the three defaults stay first in their
 * order, a name already present, default or not, is not added again, and a null list changes
 * nothing.
 */
package com.bravavo.game.config;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class GameConfigTest {

    @Test
    public void pluginsKeepTheDefaultsFirstWithoutDuplicates() {
        GameConfig config = new GameConfig();
        config.addPlugins(Arrays.asList("a.B", "com.bravavo.game.plugin.ad.GamePlugin_Ad_ILS", "a.B"));
        config.addPlugins(null);

        List<String> plugins = config.getPlugins();
        assertEquals(Arrays.asList("com.bravavo.game.plugin.analytics.GamePlugin_Analytics_Ils",
                "com.bravavo.game.plugin.ad.GamePlugin_Ad_ILS",
                "com.bravavo.game.plugin.faq.GamePlugin_Faq_Ils",
                "a.B"), plugins);
    }
}

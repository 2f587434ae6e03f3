package com.bravavo.game.config;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GameConfigTest {

    @Test
    public void lookupsGiveNullForAbsentOrOtherTypes() {
        GameConfig config = new GameConfig();
        config.put("email", "a@b.example");
        config.put("ids", new String[]{"x", "y"});
        config.put("map", new HashMap<String, String>());

        assertEquals("a@b.example", config.getString("email"));
        assertNull(config.getString("missing"));
        assertArrayEquals(new String[]{"x", "y"}, config.getStringArray("ids"));
        assertNull(config.getStringArray("email"));
        // only an object whose class is exactly Map would be returned, so a HashMap is not
        assertNull(config.getMap("map"));
        assertTrue(config.containsKeys(new String[]{"email", "ids"}));
        assertFalse(config.containsKeys(new String[]{"email", "missing"}));
        assertTrue(config.containsKeys(new String[0]));
    }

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

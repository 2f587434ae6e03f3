/*
 * Launches the game and drives its FAQ plugin with engine messages, reading replies from
 * ShadowGameDispatcher and started activities from the Robolectric shadow of the game activity.
 * Message 60 picks its action from the func field of a JSON body, while message 3 carries subject,
 * body and address joined by @_@.
 */
package com.bravavo.game.plugin.faq;

import static com.evnorio.candytown.GameTestSupport.fromEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnorio.candytown.GameMainActivity;
import com.evnorio.candytown.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import as.leap.LASFaqListActivity;
import as.leap.LASHelpCenter;
import start.ShadowGameDispatcher;

/** The game's FAQ plugin from the start: engine message 60 (unread count, FAQ screen) and 3 (feedback mail). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class GamePluginFaqTest {

    @Test
    public void engineOpensFaqGetsUnreadCountAndMailsFeedback() throws Exception {
        GameMainActivity game = GameTestSupport.launch().get();
        assertFalse(LASHelpCenter.isAlertNewMessage());

        fromEngine("60", "{\"func\":\"check_faq_info\",\"info\":\"\"}");
        // No support issue yet: the count is -1.
        assertEquals("-1", ShadowGameDispatcher.last("60"));

        fromEngine("60", "{\"func\":\"open_faq\",\"info\":\"\"}");
        // getNextStartedActivity removes each started intent as it returns it, so the next read
        // gets the one started for message 3.
        assertEquals(LASFaqListActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // The body's <br /> becomes a newline, and the mail intent is wrapped in a chooser, so it
        // is read back from the chooser's EXTRA_INTENT.
        fromEngine("3", "Feedback@_@Level 7<br />is too hard@_@support@example.com");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Level 7\nis too hard", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }
}

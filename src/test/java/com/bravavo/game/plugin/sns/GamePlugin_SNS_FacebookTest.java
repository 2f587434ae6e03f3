package com.bravavo.game.plugin.sns;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.bravavo.game.GameService;
import com.bravavo.game.plugin.sns.model.FriendModel;
import com.evnorio.candytown.GameMainActivity;
import com.evnorio.candytown.GameTestSupport;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import start.ShadowGameDispatcher;

import static com.evnorio.candytown.GameTestSupport.fromEngine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameDispatcher.class)
public class GamePlugin_SNS_FacebookTest {

    @Test
    public void loginRunsUpToFacebookAndAClosedSessionIsReported() throws Exception {
        GameMainActivity act = GameTestSupport.launch().get();

        // Message 32 gives the login state, "0" while logged out.
        fromEngine("32", "");
        assertEquals("0", ShadowGameDispatcher.last("32"));
        // Message 33 starts Facebook's login screen for a result.
        fromEngine("33", "");
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());

        // The user backs out of the login screen.
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        GameTestSupport.settle();
        // After the cancelled login, the state is still "0".
        assertEquals("0", ShadowGameDispatcher.last("32"));
    }

    @Test
    public void likeShowsAnOverlayThatTakesTheBackKey() throws Exception {
        GameMainActivity act = GameTestSupport.launch().get();
        ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
        int views = content.getChildCount();

        // The like overlay adds one view over the content.
        fromEngine("38", "");
        assertEquals(views + 1, content.getChildCount());
        // The first back press is taken and removes the overlay; the next is not taken.
        assertTrue(GameService.onBackPressed(act));
        assertEquals(views, content.getChildCount());
        assertFalse(GameService.onBackPressed(act));
    }

    @Test
    public void sharesWaitInTheQueueAndAreSentOneAfterAnother() throws Exception {
        GameMainActivity act = GameTestSupport.launch().get();
        // Assumes the Facebook plugin is the first "sns" plugin.
        GamePlugin_SNS_Facebook sns = (GamePlugin_SNS_Facebook) GameService._mgrGamePlugin.getPlugins("sns").get(0);

        // Logged out: each share waits and asks for a login.
        fromEngine("39", "{\"description\":\"one\"}");
        fromEngine("39", "{\"description\":\"two\"}");
        // Logged out, no share is answered yet.
        assertNull(ShadowGameDispatcher.last("39"));
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());

        // Facebook can't be reached here: each post fails, and each answer sends the next item.
        sns.doAction_share(act);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until both shares are answered.
        while (count("39") < 2 && System.currentTimeMillis() < end) {
            GameTestSupport.settle();
        }
        assertEquals(2, count("39"));
        // "1" is the answer for a failed post.
        assertEquals("1", ShadowGameDispatcher.last("39"));

        Item_SNS_Share item = new Item_SNS_Share();
        // toFriends is split on commas; uploadImg is "" when absent.
        item.parseFromJsonString("{\"toFriends\":\"11,22\"}");
        assertArrayEquals(new String[]{"11", "22"}, item.toFriends);
        assertEquals("", item.uploadImg);
    }

    @Test
    public void friendPictureComesFromTheUserElseFromTheId() throws Exception {
        // With a picture in the user, its data.url is used, and the id is kept as given.
        GraphUser invitable = GraphObject.Factory.create(new JSONObject(
                "{\"id\":\"AVtoken\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://pics.example/ann.jpg\"}}}"), GraphUser.class);
        GraphUser friend = GraphObject.Factory.create(new JSONObject("{\"id\":\"42\",\"name\":\"Bob\"}"), GraphUser.class);

        FriendModel ann = new FriendModel(invitable);
        assertEquals("AVtoken", ann.getId());
        assertEquals("Ann", ann.getName());
        assertEquals("https://pics.example/ann.jpg", ann.getPicture());
        // Without one, the URL is built from the id.
        assertEquals("https://graph.facebook.com/42/picture", new FriendModel(friend).getPicture());
    }

    private static int count(String id) {
        int n = 0;
        List<String[]> all = ShadowGameDispatcher.received();
        for (String[] m : all) {
            if (m[0].equals(id)) {
                n++;
            }
        }
        return n;
    }
}

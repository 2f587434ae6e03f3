/*
 * Exercises LASUser and LASUserManager against the test cloud: sign-up, log-in, restoring the
 * current user from disk, become, automatic and anonymous users, name and password checks, email
 * requests, third-party auth data, and the master key used by LASCryptor. The static helpers wrap
 * each callback call in a CloudTestSupport.Result and return it after await, so a test can call
 * get() for the value or read error.getCode() for a refusal. Every test starts with initSdk and
 * logOut and ends logged out, because the current user is shared state kept on disk.
 */
package as.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import as.leap.callback.ChangePasswordCallback;
import as.leap.callback.CheckPasswordCallback;
import as.leap.callback.DeleteCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.LogInCallback;
import as.leap.callback.RequestEmailVerifyCallback;
import as.leap.callback.RequestPasswordResetCallback;
import as.leap.callback.SaveCallback;
import as.leap.callback.SignUpCallback;
import as.leap.callback.ValidateUsernameCallback;
import as.leap.exception.LASException;
import as.leap.external.social.common.AuthType;
import cloudapi.CloudServer;
import cloudapi.UserRoutes;

/** Users kept on disk and on the server, password and email calls, auth data. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Builds a user, signs it up and waits through get(); after a successful sign-up the object
     * becomes the current user, as the first test checks with assertSame.
     */
    static LASUser signUp(String name, String password, String email) throws Exception {
        LASUser user = new LASUser();
        user.setUserName(name);
        user.setPassword(password);
        user.setEmail(email);
        signedUp(user).get();
        return user;
    }

    /**
     * Returns the awaited result without unwrapping it, so a caller can inspect a refusal, such as
     * a taken name, and retry with the same object.
     */
    static CloudTestSupport.Result<Void> signedUp(LASUser user) throws Exception {
        final CloudTestSupport.Result<Void> r = new CloudTestSupport.Result<Void>();
        LASUserManager.signUpInBackground(user, new SignUpCallback() {
            @Override
            public void done(LASException e) {
                r.set(null, e);
            }
        });
        return r.await();
    }

    static CloudTestSupport.Result<LASUser> logIn(String name, String password) throws Exception {
        final CloudTestSupport.Result<LASUser> r = new CloudTestSupport.Result<LASUser>();
        LASUserManager.logInInBackground(name, password, new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser user, LASException e) {
                r.set(user, e);
            }
        });
        return r.await();
    }

    /**
     * T lets the caller choose the result type, but the callback always sets null, so callers use
     * the result only to wait for the save.
     */
    static <T> CloudTestSupport.Result<T> saved(LASUser user) throws Exception {
        final CloudTestSupport.Result<T> r = new CloudTestSupport.Result<T>();
        LASUserManager.saveInBackground(user, new SaveCallback() {
            @Override
            public void done(LASException e) {
                r.set(null, e);
            }
        });
        return r.await();
    }

    /**
     * Signs in with a provider's auth data instead of a password; the third test shows the same
     * data returning the linked user while the link stands and a new user after it is removed.
     */
    static CloudTestSupport.Result<LASUser> logInWithAuthData(AuthType type, JSONObject data) throws Exception {
        final CloudTestSupport.Result<LASUser> r = new CloudTestSupport.Result<LASUser>();
        LASUserManager.logInWithAuthData(type, data, new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser user, LASException e) {
                r.set(user, e);
            }
        });
        return r.await();
    }

    @Test
    public void signUpLogInBecomeLogOutAndAutomaticUser() throws Exception {
        CloudTestSupport.initSdk();
        // Clears any user an earlier test left so that getCurrentUser starts out null.
        LASUser.logOut();
        LASUser user = signUp("c1ann", "secret1", "ann@c1.example");
        assertSame(user, LASUser.getCurrentUser());
        // Kept to compare against the copy read back from disk and against the session of the next
        // log-in.
        String token = user.getSessionToken();
        assertNotNull(token);

        // The current user is kept on disk: a new process reads it back with its session.
        LASUser.clearCurrentUser();
        // clearCurrentUser drops the in-memory user, so this call reloads it from disk and both
        // the object id and the session token must match the signed-up user.
        LASUser restored = LASUser.getCurrentUser();
        assertEquals(user.getObjectId(), restored.getObjectId());
        assertEquals(token, LASUser.getCurrentSessionToken());

        LASUser.logOut();
        assertNull(LASUser.getCurrentUser());
        // A wrong password is refused with code 101 and sets no current user; the same code is
        // expected later after a user is deleted or its password changed.
        assertEquals(101, logIn("c1ann", "wrong").error.getCode());
        assertNull(LASUser.getCurrentUser());

        LASUser loggedIn = logIn("c1ann", "secret1").get();
        assertSame(loggedIn, LASUser.getCurrentUser());
        assertEquals(user.getObjectId(), loggedIn.getObjectId());
        assertEquals("ann@c1.example", loggedIn.getEmail());
        assertEquals(Boolean.FALSE, loggedIn.isEmailVerified());
        // Each log-in gets a fresh session token, unlike the restore from disk above, which kept
        // the sign-up token.
        assertNotEquals(token, loggedIn.getSessionToken());

        final CloudTestSupport.Result<LASUser> became = new CloudTestSupport.Result<LASUser>();
        // become switches users by session token alone: the live token yields c1ann, while an
        // unknown token is refused with 209.
        LASUserManager.becomeInBackground(loggedIn.getSessionToken(), new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser u, LASException e) {
                became.set(u, e);
            }
        });
        assertEquals("c1ann", became.get().getUserName());
        final CloudTestSupport.Result<LASUser> stale = new CloudTestSupport.Result<LASUser>();
        LASUserManager.becomeInBackground("no-such-session", new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser u, LASException e) {
                stale.set(u, e);
            }
        });
        assertEquals(209, stale.await().error.getCode());

        LASUser.logOut();
        // enableAutomaticUser sets the static automaticEnabled flag; the finally block sets it
        // back to false by reflection so later tests, which expect getCurrentUser to be null after
        // logOut, do not get an automatic user.
        Field automatic = LASUser.class.getDeclaredField("automaticEnabled");
        automatic.setAccessible(true);
        try {
            LASUser.enableAutomaticUser();
            // With the flag on and nobody signed in, getCurrentUser hands back a user linked as
            // anonymous that has no server object until its first save.
            LASUser anonymous = LASUser.getCurrentUser();
            assertTrue(LASAnonymousUtils.isLinked(anonymous));
            // Its first save creates it on the server and makes it the current user on disk.
            anonymous.put("level", 1);
            saved(anonymous).get();
            assertNotNull(anonymous.getObjectId());
            LASUser.clearCurrentUser();
            assertEquals(anonymous.getObjectId(), LASUser.getCurrentUser().getObjectId());
        } finally {
            // The receiver is null because the field is static.
            automatic.set(null, false);
            LASUser.logOut();
        }
    }

    @Test
    public void namePasswordAndEmailRequests() throws Exception {
        // The server handle is kept to read the email requests it recorded.
        CloudServer server = CloudTestSupport.initSdk();
        LASUser.logOut();
        signUp("c2bob", "pw1", "bob@c2.example");

        final CloudTestSupport.Result<Void> taken = new CloudTestSupport.Result<Void>();
        // An existing name is reported as error 202, the same code the retried sign-up below gets
        // for a taken name.
        LASUserManager.checkUsernameExistInBackground("c2bob", new ValidateUsernameCallback() {
            @Override
            public void done(LASException e) {
                taken.set(null, e);
            }
        });
        assertEquals(202, taken.await().error.getCode());

        final CloudTestSupport.Result<Void> wrong = new CloudTestSupport.Result<Void>();
        // A wrong password gives 210 from this check, while logIn gives 101 for the same mistake.
        LASUserManager.checkPasswordInBackground("c2bob", "bad", new CheckPasswordCallback() {
            @Override
            public void done(LASException e) {
                wrong.set(null, e);
            }
        });
        assertEquals(210, wrong.await().error.getCode());

        final CloudTestSupport.Result<Void> reset = new CloudTestSupport.Result<Void>();
        LASUserManager.requestPasswordResetInBackground("bob@c2.example", new RequestPasswordResetCallback() {
            @Override
            public void done(LASException e) {
                reset.set(null, e);
            }
        });
        // This only waits for success; the request itself is checked below through the server's
        // record.
        reset.get();
        final CloudTestSupport.Result<Void> verify = new CloudTestSupport.Result<Void>();
        LASUserManager.requestEmailVerifyInBackground("nobody@c2.example", new RequestEmailVerifyCallback() {
            @Override
            public void done(LASException e) {
                verify.set(null, e);
            }
        });
        assertEquals(205, verify.await().error.getCode());
        // The server lists the requests it recorded in order; the last entry is still the password
        // reset, so the refused verify request for an unknown address added nothing.
        List<JSONObject> mails = UserRoutes.of(server).emailRequests();
        JSONObject last = mails.get(mails.size() - 1);
        assertEquals("passwordReset", last.getString("type"));
        assertEquals("bob@c2.example", last.getString("email"));

        // A sign-up refused for a taken name, tried again with a new name and password, keeps the new password.
        LASUser.logOut();
        LASUser eve = new LASUser();
        eve.setUserName("c2bob");
        eve.setPassword("pw1");
        assertEquals(202, signedUp(eve).error.getCode());
        // The object refused above is reused; the final log-in with pw2 shows the second password,
        // not pw1, reached the server.
        eve.setUserName("c2eve");
        eve.setPassword("pw2");
        signedUp(eve).get();
        LASUser.logOut();
        logIn("c2eve", "pw2").get();
        LASUser.logOut();
    }

    @Test
    public void saveFetchDeleteAnonymousAndLinkedAuthData() throws Exception {
        CloudTestSupport.initSdk();
        LASUser.logOut();

        final CloudTestSupport.Result<LASUser> anon = new CloudTestSupport.Result<LASUser>();
        // An anonymous log-in creates a new server user, marks it new and linked as anonymous, and
        // makes it the current user.
        LASAnonymousUtils.loginInBackground(new LogInCallback<LASUser>() {
            @Override
            public void done(LASUser u, LASException e) {
                anon.set(u, e);
            }
        });
        LASUser user = anon.get();
        assertTrue(user.isNew());
        assertTrue(LASAnonymousUtils.isLinked(user));
        assertSame(user, LASUser.getCurrentUser());

        // Giving it a name and password makes it a regular user.
        user.setUserName("c3cat");
        user.setPassword("pw3");
        user.put("level", 3);
        saved(user).get();
        assertFalse(LASAnonymousUtils.isLinked(user));

        // The same JSONObject is used for linking and for both auth-data log-ins, so the id fb-c3
        // ties them to one user until it is unlinked.
        JSONObject facebook = new JSONObject().put("id", "fb-c3").put("access_token", "tok");
        final CloudTestSupport.Result<Void> link = new CloudTestSupport.Result<Void>();
        LASUserManager.linkAuthDataInBackground(user, AuthType.FACEBOOK, facebook, new SaveCallback() {
            @Override
            public void done(LASException e) {
                link.set(null, e);
            }
        });
        link.get();
        LASUser.logOut();
        // While linked, the Facebook data signs in as the existing user rather than creating one.
        LASUser again = logInWithAuthData(AuthType.FACEBOOK, facebook).get();
        assertEquals(user.getObjectId(), again.getObjectId());
        assertFalse(again.isNew());
        LASUser.logOut();
        // A name-and-password log-in here proves the converted user kept its credentials, and
        // named is the current user for the unlink and delete below.
        LASUser named = logIn("c3cat", "pw3").get();

        final CloudTestSupport.Result<LASUser> fetched = new CloudTestSupport.Result<LASUser>();
        // createWithoutData gives a user holding only the id; fetching must fill in fields saved
        // earlier, such as level 3.
        LASUser shell = LASObject.createWithoutData(LASUser.class, user.getObjectId());
        LASUserManager.fetchInBackground(shell, new GetCallback<LASUser>() {
            @Override
            public void done(LASUser u, LASException e) {
                fetched.set(u, e);
            }
        });
        assertEquals(3, fetched.get().getInt("level"));

        final CloudTestSupport.Result<Void> unlink = new CloudTestSupport.Result<Void>();
        LASUserManager.unlinkAuthInBackground(named, AuthType.FACEBOOK, new SaveCallback() {
            @Override
            public void done(LASException e) {
                unlink.set(null, e);
            }
        });
        unlink.get();
        final CloudTestSupport.Result<Void> deleted = new CloudTestSupport.Result<Void>();
        LASUserManager.deleteInBackground(named, new DeleteCallback() {
            @Override
            public void done(LASException e) {
                deleted.set(null, e);
            }
        });
        deleted.get();
        LASUser.logOut();
        // After unlink and delete neither credential reaches the old user: the name log-in gets
        // 101 and the Facebook data signs up a new user.
        assertEquals(101, logIn("c3cat", "pw3").error.getCode());
        // The unlinked Facebook id signs a new user up.
        assertTrue(logInWithAuthData(AuthType.FACEBOOK, facebook).get().isNew());
        LASUser.logOut();
    }

    @Test
    public void masterKeySurvivesLogInOnAnotherDeviceAndPasswordChange() throws Exception {
        CloudTestSupport.initSdk();
        LASUser.logOut();
        signUp("mkdan", "first", "dan@mk.example");
        // Data encrypted while signed up is decrypted after later log-ins to prove the same master
        // key comes back each time.
        byte[] secret = LASCryptor.INSTANCE.encrypt("private note".getBytes("UTF-8"));
        String key = LASUser.getCurrentUser().getMasterKey();
        assertNotNull(key);

        // Another device: nothing in memory, nothing on disk.
        LASUser.logOut();
        // Clearing the cryptor's key together with logOut leaves no local copy, so decrypt can
        // only succeed if the log-in restores the key.
        LASCryptor.INSTANCE.setMasterKey(null);
        LASUser user = logIn("mkdan", "first").get();
        assertEquals(key, user.getMasterKey());
        assertArrayEquals("private note".getBytes("UTF-8"), LASCryptor.INSTANCE.decrypt(secret));

        final CloudTestSupport.Result<Void> changed = new CloudTestSupport.Result<Void>();
        // Takes the user name, old and new password; afterwards the old password is refused with
        // 101 and the new one returns the same master key, so earlier ciphertext still decrypts.
        LASUserManager.changePasswordInBackground("mkdan", "first", "second", new ChangePasswordCallback() {
            @Override
            public void done(LASException e) {
                changed.set(null, e);
            }
        });
        changed.get();
        LASUser.logOut();
        LASCryptor.INSTANCE.setMasterKey(null);
        assertEquals(101, logIn("mkdan", "first").error.getCode());
        assertEquals(key, logIn("mkdan", "second").get().getMasterKey());
        assertArrayEquals("private note".getBytes("UTF-8"), LASCryptor.INSTANCE.decrypt(secret));
        LASUser.logOut();
    }
}

/*
 * Walks one passport account against the test cloud through sign-up, log-in by email, saving a
 * field and a new password, reading info back, earning and spending coins, linking to an app user,
 * and log-out. Each step waits on a CloudTestSupport.Result filled by its callback. Later steps
 * rely on state the earlier ones leave behind: the current passport, the new password and the coin
 * balance. The test clears the current passport and logs the app user out at its end.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import as.leap.callback.ConsumeCoinCallback;
import as.leap.callback.EarnCoinCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.LogInCallback;
import as.leap.callback.LogOutCallback;
import as.leap.callback.SaveCallback;
import as.leap.callback.SignUpCallback;
import as.leap.exception.LASException;

/** Passport register, log in, info, linked app user, save, log out; coins earned and consumed. */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    /**
     * Earns coins when earn is true and consumes them otherwise. It returns the awaited result, so
     * the caller can read both the balance and the error.
     */
    private static CloudTestSupport.Result<Integer> coins(LASPassport passport, int amount, boolean earn) throws Exception {
        final CloudTestSupport.Result<Integer> r = new CloudTestSupport.Result<Integer>();
        if (earn) {
            LASPassportManager.earnCoinInBackground(passport, amount, new EarnCoinCallback() {
                @Override
                public void done(Integer balance, LASException e) {
                    r.set(balance, e);
                }
            });
        } else {
            LASPassportManager.consumeCoinInBackground(passport, amount, new ConsumeCoinCallback() {
                @Override
                public void done(Integer balance, LASException e) {
                    r.set(balance, e);
                }
            });
        }
        return r.await();
    }

    @Test
    public void passportLifeAndCoinBalance() throws Exception {
        CloudTestSupport.initSdk();
        // Clearing first keeps a passport left by another test from being current.
        LASPassport.clearCurrentPassport();
        LASPassport passport = new LASPassport();
        passport.setUserName("c5eve");
        passport.setPassword("pp1");
        passport.setEmail("eve@c5.example");
        final CloudTestSupport.Result<Void> registered = new CloudTestSupport.Result<Void>();
        LASPassportManager.signUpInBackground(passport, new SignUpCallback() {
            @Override
            public void done(LASException e) {
                registered.set(null, e);
            }
        });
        // Sign-up makes this same instance the current passport.
        registered.get();
        assertSame(passport, LASPassport.getCurrentPassport());

        // Log in again by email, as on another device.
        LASPassport.clearCurrentPassport();
        final CloudTestSupport.Result<LASPassport> login = new CloudTestSupport.Result<LASPassport>();
        // Log-in by email yields a new instance with the same objectId, and that instance becomes
        // current.
        LASPassportManager.logInInBackground("eve@c5.example", "pp1", new LogInCallback<LASPassport>() {
            @Override
            public void done(LASPassport p, LASException e) {
                login.set(p, e);
            }
        });
        LASPassport current = login.get();
        assertEquals(passport.getObjectId(), current.getObjectId());
        assertSame(current, LASPassport.getCurrentPassport());

        current.put("nickname", "evie");
        // The later log-in with pp2 shows the new password was saved.
        current.setPassword("pp2");
        final CloudTestSupport.Result<Void> save = new CloudTestSupport.Result<Void>();
        LASPassportManager.saveInBackground(current, new SaveCallback() {
            @Override
            public void done(LASException e) {
                save.set(null, e);
            }
        });
        save.get();
        final CloudTestSupport.Result<LASPassport> info = new CloudTestSupport.Result<LASPassport>();
        LASPassportManager.getInfoInBackground(current, new GetCallback<LASPassport>() {
            @Override
            public void done(LASPassport p, LASException e) {
                info.set(p, e);
            }
        });
        assertEquals("evie", info.get().getString("nickname"));

        // The balance is kept by the cloud: never below zero.
        assertEquals(Integer.valueOf(10), coins(current, 10, true).get());
        assertEquals(Integer.valueOf(7), coins(current, 3, false).get());
        // After earning 10 and spending 3 the balance is 7. Consuming 8 then yields -1 and code
        // 600, and the app user's later balance of 7 shows nothing was taken.
        CloudTestSupport.Result<Integer> tooMuch = coins(current, 8, false);
        assertEquals(Integer.valueOf(-1), tooMuch.value);
        assertEquals(600, tooMuch.error.getCode());

        // An app user linked to the passport sees the same balance.
        LASUser.logOut();
        UserTest.signUp("c5app", "apppw", "app@c5.example");
        final CloudTestSupport.Result<Void> link = new CloudTestSupport.Result<Void>();
        // Linking uses the passport's user name and the password saved above.
        LASPassportManager.linkInBackground("c5eve", "pp2", LASUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(LASException e) {
                link.set(null, e);
            }
        });
        link.get();
        final CloudTestSupport.Result<LASUser> app = new CloudTestSupport.Result<LASUser>();
        LASPassportManager.getInfoWithAppInBackground(current, new GetCallback<LASUser>() {
            @Override
            public void done(LASUser u, LASException e) {
                app.set(u, e);
            }
        });
        LASUser appUser = app.get();
        assertEquals("c5app", appUser.getUserName());
        assertEquals(7, appUser.getCoin());
        assertEquals(current.getObjectId(), appUser.getPassportId());

        final CloudTestSupport.Result<Void> out = new CloudTestSupport.Result<Void>();
        LASPassportManager.logOutInBackground(current, new LogOutCallback() {
            @Override
            public void done(LASException e) {
                out.set(null, e);
            }
        });
        out.get();
        // Log-out clears the current passport, yet logging in again with pp2 still reaches the
        // same account.
        assertNull(LASPassport.getCurrentPassport());
        final CloudTestSupport.Result<LASPassport> newPassword = new CloudTestSupport.Result<LASPassport>();
        LASPassportManager.logInInBackground("c5eve", "pp2", new LogInCallback<LASPassport>() {
            @Override
            public void done(LASPassport p, LASException e) {
                newPassword.set(p, e);
            }
        });
        assertEquals(current.getObjectId(), newPassword.get().getObjectId());
        LASPassport.clearCurrentPassport();
        LASUser.logOut();
    }
}

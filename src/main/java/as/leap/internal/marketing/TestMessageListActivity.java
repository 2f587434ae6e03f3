/*
 * Hosts TestMessageFragment in a FrameLayout built in code. It registers itself with LASMarketing
 * as the in-app message display activity only between onResume and onPause.
 */
package as.leap.internal.marketing;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import as.leap.LASMarketing;

public class TestMessageListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The fixed id 1 names the container that the transaction below adds the fragment into, so
        // both values must match.
        frameLayout.setId(1);
        setContentView(frameLayout);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(1, new TestMessageFragment(), "fragment");
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LASMarketing.setInAppMessageDisplayActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so a paused screen is no longer the display
        // target.
        LASMarketing.clearInAppMessageDisplayActivity();
    }
}

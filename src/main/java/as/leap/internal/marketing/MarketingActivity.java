/*
 * Empty FragmentActivity subclass that adds only a public no-argument constructor.
 */
package as.leap.internal.marketing;

import android.support.v4.app.FragmentActivity;

public class MarketingActivity extends FragmentActivity {

    public MarketingActivity() {
        super();
    }

}

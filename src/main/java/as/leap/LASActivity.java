package as.leap;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the help center screens. The action bar shows the Up arrow, which every screen's
 * fragment handles as android.R.id.home.
 */
public class LASActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Null when the theme has no action bar. The screen then shows no Up arrow.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

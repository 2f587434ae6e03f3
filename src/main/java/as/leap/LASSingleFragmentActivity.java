package as.leap;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import as.leap.utils.ResourcesUtils;

/**
 * A help center screen that shows one fragment, made by createFragment.
 */
public abstract class LASSingleFragmentActivity extends LASActivity {

    protected Fragment fragment;
    // Set by screens shown as a dialog before onCreate.
    protected boolean dialogMode;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super.onCreate through initActivity; an override of initActivity must keep that
        // call.
        initActivity(savedInstanceState);
        // On restore the fragment manager re-adds the old fragment, so it is looked up instead of
        // created twice.
        if (savedInstanceState == null) {
            setFragment(createFragment());
        } else {
            fragment = getSupportFragmentManager().findFragmentById(ResourcesUtils.id("las_singleFragmentContainer"));
        }
    }

    /**
     * Creates the activity and its layout without adding a fragment.
     */
    protected void initActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.layout("las_hc_activity_single_fragment"));
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
        // Works even after state is saved, but then the change can be lost if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourcesUtils.id("las_singleFragmentContainer"), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the fragment that createFragment makes now.
     */
    public void showCreatedFragment() {
        setFragment(createFragment());
    }
}

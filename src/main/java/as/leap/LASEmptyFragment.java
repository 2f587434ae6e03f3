/*
 * A list fragment that starts in its loading state, styled with the help-center divider and with
 * overscroll turned off.
 */
package as.leap;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import as.leap.utils.ResourcesUtils;

public class LASEmptyFragment extends ListFragment {

    public LASEmptyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(ResourcesUtils.drawable("las_hc_listview_divider"));
        getListView().setDividerHeight(ResourcesUtils.dimen("las_hc_listview_divider_height"));
        // Passing false shows the progress indicator in place of the list.
        setListShown(false);
        // SDK_INT above 8 means API 9, the level that added setOverScrollMode, matching the
        // TargetApi annotation.
        if (Build.VERSION.SDK_INT > 8) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

}

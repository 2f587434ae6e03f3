/*
 * Shows a single image with a close button. The image comes either from a file cached by the help
 * center or from a URL fetched with Volley's ImageLoader. newInstance puts both values in the
 * argument bundle and onCreate reads them back. onCreateView captures the host activity and the
 * image loader, and onViewCreated chooses the source, preferring the cached name when both are
 * given.
 */
package as.leap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import as.leap.utils.BitmapUtils;
import as.leap.utils.LASUtils;
import as.leap.utils.ResourcesUtils;

import unnamed.CloseDialogClickListener;

public class LASImageDialogFragment extends Fragment {

    /**
     * Static accessor for the host captured in onCreateView; it returns null before that method
     * has run.
     */
    public static LASActivity getHostActivity(LASImageDialogFragment fragment){
        return fragment.activity;
    }

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CACHED_NAME = "cachedName";
    private ImageButton deleteButton;
    private ImageLoader imageLoader;
    private String url;
    private String cachedName;
    private LASActivity activity;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null){
            cachedName = args.getString(EXTRA_CACHED_NAME);
            url = args.getString(EXTRA_URL);
        }
    }

    public static LASImageDialogFragment newInstance(String url,String cachedName) {
        LASImageDialogFragment fragment = new LASImageDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL,url);
        args.putString(EXTRA_CACHED_NAME,cachedName);
        fragment.setArguments(args);
        return fragment;
    }

    public LASImageDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        // The cast requires the host to be a LASActivity; any other host throws ClassCastException
        // here.
        this.activity = (LASActivity) activity;
        this.imageLoader = LASUtils.getImageLoader(activity);
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_image_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deleteButton = (ImageButton) ResourcesUtils.find(view, "las_ivDelete");
        deleteButton.setOnClickListener(new CloseDialogClickListener(this));
        imageView = (ImageView) ResourcesUtils.find(view, "las_dialog_ivImage");

        // A cached name takes priority even if its file is missing or unreadable; in that case
        // nothing is shown and url is not tried.
        if(cachedName!=null){
            byte[] bytes = LASHelpCenter.readHcFile(cachedName);
            if(bytes!=null){
                Bitmap bitmap = BitmapUtils.decodeByArray(activity, bytes);
                imageView.setImageBitmap(bitmap);
            }
        }else if(url!=null){
            if(!url.startsWith("http")){
                url = "http://" + url;
            }
            // Zero resource ids mean no placeholder or error image is shown while loading or on
            // failure.
            imageLoader.get(url, ImageLoader.getImageListener(imageView,0,0));
        }
        deleteButton.setVisibility(View.VISIBLE);
    }
}

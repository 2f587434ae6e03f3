/*
 * Lets the user draw over an image loaded from a file path and sends the drawn result back to the
 * host activity as JPEG bytes. onViewCreated decodes the file, looks up the views, adds a
 * PaintImageView to the container, builds the color palette and wires the pen, rubber and
 * color-selector buttons to listener objects that receive this fragment. The static getters give
 * code holding the fragment its private views and observers. Choosing any menu item other than
 * home reads the view's drawing cache, compresses it and passes it to the host, which must
 * implement SendAttachmentCallback.
 */
package as.leap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import as.leap.utils.BitmapUtils;
import as.leap.utils.ResourcesUtils;
import as.leap.utils.ViewSelectedObserver;
import as.leap.views.PaintImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.ColorSelectorClickListener;
import unnamed.DrawingCallback;
import unnamed.PaletteItemClickListener;
import unnamed.PenButtonClickListener;
import unnamed.RubberButtonClickListener;

public class LASDrawingFragment extends Fragment {

    /**
     * Argument key for the image path; LASDrawingActivity reads the same key from its intent.
     */
    public static final String EXTRA_PATH = "path";

    // 图片完整路径
    private String path;
    // 解码后的图片资源
    private Bitmap bitmap;
    // 画画的View
    private PaintImageView paintImageView;
    // 添加画画view的容器
    private FrameLayout container;
    // 画笔按钮
    private ImageButton penButton;
    // 橡皮
    private ImageButton rubberButton;
    // 划线颜色选择器
    private ImageButton colorSelectorButton;
    // 色板滚动区域
    private LinearLayout palletScrollView;
    // 色板容器
    private LinearLayout palletContainer;
    // 画笔粗细调整容器
    private LinearLayout brushContainer;
    // Listener to the color pallet item selecting.
    private ViewSelectedObserver colorObserver;
    // Listener to the brush scale item selecting.
    private ViewSelectedObserver brushObserver;

    /**
     * Created in onCreateView from the host activity and used in onCreateOptionsMenu to add the
     * send action.
     */
    private LASActionProvider actionProvider;

    /**
     * Host activity, cast to LASActivity in onCreateView; a host of another type throws
     * ClassCastException there.
     */
    private LASActivity activity;

    /**
     * Set in onAttach and cleared in onDetach; the send menu action calls it.
     */
    private SendAttachmentCallback attachmentCallback;

    public LASDrawingFragment() {
    }

    /**
     * Static getters return private fields to any code holding a fragment reference. The view and
     * observer getters return null until onViewCreated has run.
     */
    public static PaintImageView getPaintImageView(LASDrawingFragment fragment) {
        return fragment.paintImageView;
    }

    public static ImageButton getRubberButton(LASDrawingFragment fragment) {
        return fragment.rubberButton;
    }

    public static LASActivity getHostActivity(LASDrawingFragment fragment) {
        return fragment.activity;
    }

    public static LinearLayout getPalletScrollView(LASDrawingFragment fragment) {
        return fragment.palletScrollView;
    }

    public static LinearLayout getPalletContainer(LASDrawingFragment fragment) {
        return fragment.palletContainer;
    }

    public static LinearLayout getBrushContainer(LASDrawingFragment fragment) {
        return fragment.brushContainer;
    }

    public static ImageButton getColorSelectorButton(LASDrawingFragment fragment) {
        return fragment.colorSelectorButton;
    }

    public static ViewSelectedObserver getColorObserver(LASDrawingFragment fragment) {
        return fragment.colorObserver;
    }

    public static ViewSelectedObserver getBrushObserver(LASDrawingFragment fragment) {
        return fragment.brushObserver;
    }

    public static LASDrawingFragment newInstance(String path) {
        LASDrawingFragment fragment = new LASDrawingFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            path = args.getString(EXTRA_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LASActivity) getActivity();
        actionProvider = new LASActionProvider(activity);
        View view = inflater.inflate(ResourcesUtils.layout("las_hc_fragment_drawing"), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 根据路径解码图像文件
        bitmap = BitmapUtils.decodeFile(activity, path);
        // Order matters: findViews supplies the container and buttons, setupPaintView needs the
        // decoded bitmap, and setupPalette sets the paint view's color, so the paint view must
        // exist first.
        findViews(view);
        setupPaintView();
        setupPalette();
        setupBrush();
        rubberButton.setOnClickListener(new RubberButtonClickListener(this));
        colorSelectorButton.setOnClickListener(new ColorSelectorClickListener(this));
    }

    // 初始化视图中控件
    private void findViews(View view) {
        container = (FrameLayout) ResourcesUtils.find(view, "las_drawing_container");
        penButton = (ImageButton) ResourcesUtils.find(view, "las_btnPen");
        rubberButton = (ImageButton) ResourcesUtils.find(view, "las_btnRubber");
        colorSelectorButton = (ImageButton) ResourcesUtils.find(view, "las_btnColorSelector");
        palletScrollView = (LinearLayout) ResourcesUtils.find(view, "las_pallet_scrollView");
        palletContainer = (LinearLayout) ResourcesUtils.find(view, "las_pallet_container");
        brushContainer = (LinearLayout) ResourcesUtils.find(view, "las_brush_container");

        // The palette, its scroll area and the brush area start hidden; nothing in this class
        // shows them again.
        palletScrollView.setVisibility(View.GONE);
        brushContainer.setVisibility(View.GONE);
        palletContainer.setVisibility(View.GONE);
        // 橡皮按钮初始为不可用状态。
        rubberButton.setEnabled(false);
    }

    // 初始化画板视图
    private void setupPaintView() {
        paintImageView = new PaintImageView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        paintImageView.setLayoutParams(params);
        paintImageView.setImageBitmap(bitmap);
        paintImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Enabled so onOptionsItemSelected can read what the view currently renders through
        // getDrawingCache.
        paintImageView.setDrawingCacheEnabled(true);
        container.addView(paintImageView);
        paintImageView.setOnDrawingCallback(new DrawingCallback(this));
    }

    // 设置色板
    private void setupPalette() {
        colorObserver = new ViewSelectedObserver();
        // Create the color pallet tiles.
        String[] colors = activity.getResources().getStringArray(ResourcesUtils.array("las_hc_palette"));
        // 默认画笔颜色，-1 表示尚未选定，取色板中的第一个颜色
        int defaultColor = -1;
        for (String color : colors) {
            // parseColor throws IllegalArgumentException for a string it cannot read, which stops
            // the rest of the palette setup.
            final int colorDrawable = Color.parseColor(color);
            ImageView colorImageView = (ImageView) LayoutInflater.from(activity).inflate(ResourcesUtils.layout("las_hc_drawing_pallet_item"), palletContainer, false);
            colorImageView.setImageDrawable(new ColorDrawable(colorDrawable));
            palletContainer.addView(colorImageView);
            // Every tile is registered with the observer, and the observer is told the first tile
            // is selected so it starts marked.
            colorObserver.register(colorImageView);
            if (defaultColor == -1) {
                colorObserver.notifySelected(colorImageView);
                defaultColor = colorDrawable;
            }
            colorImageView.setOnClickListener(new PaletteItemClickListener(this, colorDrawable));
        }
        // With an empty palette array the loop adds no tiles, and -1 reaches both setColor and the
        // selector button.
        paintImageView.setColor(defaultColor);
        colorSelectorButton.setImageDrawable(new ColorDrawable(defaultColor));
    }


    /*
     * Do the objects init work of setup the brush picker.
     */
    private void setupBrush() {
        brushObserver = new ViewSelectedObserver();
        penButton.setOnClickListener(new PenButtonClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        actionProvider.provideMenu(inflater, menu).provideSend();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the host. Every other item is treated as send, and the event is always
        // consumed by returning true.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            activity.finish();
        } else {
            // JPEG at quality 100 is the format sent, whatever the type of the source file.
            Bitmap bitmap = paintImageView.getDrawingCache();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] data = bos.toByteArray();
            // Only the last path segment is passed on; for example, /a/b/photo.jpg gives
            // photo.jpg, which the host uses as the saved file name.
            File file = new File(path);
            attachmentCallback.onAttachmentSend(file.getName(), data);
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement SendAttachmentCallback, or this cast throws ClassCastException
        // when the fragment attaches.
        this.attachmentCallback = (SendAttachmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachmentCallback = null;
    }

    public interface SelectBitmapCallback {
        public void onBitmapSelected(Pair<Integer, String> result);
    }

    public interface SendAttachmentCallback {
        public void onAttachmentSend(String fileName, byte[] data);
    }
}

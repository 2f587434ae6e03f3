/*
 * Shows a message with a left and a right button inside a dialog and reports button clicks through
 * a callback interface. newInstance stores the three texts both in fields and in the arguments
 * bundle, and onCreate reloads them from the bundle. onCreateView inflates the layout with the
 * title bar removed, and onViewCreated binds the texts and attaches one listener per button. The
 * callback comes from setDialogActionCallback or, on attach, from a host activity that implements
 * DialogActionCallback. It is cleared on detach.
 */
package as.leap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import as.leap.utils.ResourcesUtils;

import unnamed.LeftButtonClickListener;
import unnamed.RightButtonClickListener;

/**
 * Two-button message dialog. Its texts are set by newInstance and kept in the arguments bundle so
 * they survive recreation.
 */
public class LASDialogFragment extends DialogFragment {
    // 按钮点击事件回调
    private LASDialogFragment.DialogActionCallback dialogActionCallback;
    // 按钮
    private Button leftButton;
    private Button rightButton;
    // 消息文本框
    private TextView messageView;

    /**
     * Texts shown in the views. newInstance fills them directly, and onCreate fills them again
     * from the arguments, so a fragment recreated through the empty constructor still has them.
     */
    private String leftButtonText;
    private String rightButtonText;
    private String messageText;

    /**
     * Bundle keys shared by newInstance and onCreate; a key changed on only one side leaves the
     * matching text null after onCreate.
     */
    private static final String ARG_LEFT_BUTTON_TEXT = "leftButtonText";
    private static final String ARG_RIGHT_BUTTON_TEXT = "rightButtonText";
    private static final String ARG_MESSAGE_TEXT = "messageText";

    public LASDialogFragment() {
    }

    /**
     * Static accessor for the current callback. It is null when no callback was set or the host
     * does not implement the interface, and after onDetach.
     */
    public static LASDialogFragment.DialogActionCallback getDialogActionCallback(LASDialogFragment dialog) {
        return dialog.dialogActionCallback;
    }

    /**
     * 初始化dialog， 可设置leftButton和rightButton的文本
     *
     * @param msgContent 消息内容
     * @return A LASDialogFragment
     */

    public static LASDialogFragment newInstance(String msgContent, String leftButtonText, String rightButtonText) {

        LASDialogFragment dialog = new LASDialogFragment();
        // The fields cover the instance created here. The bundle below is what carries the texts
        // into an instance rebuilt by the framework.
        dialog.leftButtonText = leftButtonText;
        dialog.rightButtonText = rightButtonText;
        dialog.messageText = msgContent;
        Bundle args = new Bundle();
        args.putString(ARG_LEFT_BUTTON_TEXT, leftButtonText);
        args.putString(ARG_RIGHT_BUTTON_TEXT, rightButtonText);
        args.putString(ARG_MESSAGE_TEXT, msgContent);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogActionCallback(LASDialogFragment.DialogActionCallback dialogActionCallback) {
        this.dialogActionCallback = dialogActionCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A key missing from the bundle yields null, which the views then show as empty text.
            leftButtonText = args.getString(ARG_LEFT_BUTTON_TEXT);
            rightButtonText = args.getString(ARG_RIGHT_BUTTON_TEXT);
            messageText = args.getString(ARG_MESSAGE_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog gets its content, and onCreateView
        // runs before the returned view is installed.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_dialog"), container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up by resource name through ResourcesUtils, so the layout must contain views with
        // these exact names and types.
        leftButton = (Button) ResourcesUtils.find(view, "las_dialog_btnLeft");
        rightButton = (Button) ResourcesUtils.find(view, "las_dialog_btnRight");
        messageView = (TextView) ResourcesUtils.find(view, "las_dialog_msg");

        leftButton.setText(leftButtonText);
        rightButton.setText(rightButtonText);
        messageView.setText(messageText);
        // Each listener is built with the fragment itself rather than with the callback.
        leftButton.setOnClickListener(new LeftButtonClickListener(LASDialogFragment.this));
        rightButton.setOnClickListener(new RightButtonClickListener(LASDialogFragment.this));

    }

    /**
     * <p>
     * 设置点击事件的回调
     * <p/>
     * <ul>
     * <li>如果Fragment的宿主Activity实现了DialogActionCallback，框架会把它作为回调</li>
     * </ul>
     *
     * @param activity Fragment的宿主Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host activity that implements the interface replaces any callback passed to
        // setDialogActionCallback before the fragment was attached.
        if (activity instanceof DialogActionCallback) {
            dialogActionCallback = (DialogActionCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached activity is no longer held; a callback given through
        // the setter is lost here too.
        dialogActionCallback = null;
    }

    // //////////////////////////////////////////////////
    // / Callbacks and Listeners
    // //////////////////////////////////////////////////

    public interface DialogActionCallback {

        public void onDialogLeftButtonClicked(Dialog dialog);

        public void onDialogRightButtonClicked(Dialog dialog);

    }

    public interface ClickScoreCallback {
        public void onScoreClicked();
    }

}

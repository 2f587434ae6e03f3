/*
 * Input bar for a help-center conversation: a text field, send and album buttons, a registration
 * area for new conversations, and an action strip that offers the next step for a resolved or
 * closed issue. newInstance stores the new-conversation flag and the issue status in the
 * arguments; onCreate reads them back. onViewCreated finds the views, shows or hides each area and
 * picks the action strip from the status. The host activity must implement AlbumClickCallback and
 * SendMessageCallback and may implement ShowDialogCallback; these are captured in onAttach and
 * dropped in onDetach. The static accessors expose private fields and validateContent to any
 * caller that holds a fragment reference.
 */
package as.leap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import as.leap.utils.ResourcesUtils;

import unnamed.AlbumClickListener;
import unnamed.CloseIssueClickListener;
import unnamed.CreatedIssueClickListener;
import unnamed.DismissReopenedActionClickListener;
import unnamed.DismissReopenedClickListener;
import unnamed.ProgressIssueClickListener;
import unnamed.SendTextClickListener;
import unnamed.ShowMessageToolsClickListener;

public class LASInputToolsFragment extends Fragment {

    public static final String EXTRA_IS_NEW_CONVERSATION = "isNewConversation";
    public static final String EXTRA_STATUS = "status";
    /**
     * Returns null when the host does not implement ShowDialogCallback, and after onDetach.
     */
    public static ShowDialogCallback getShowDialogCallback(LASInputToolsFragment fragment){
        return fragment.showDialogCallback;
    }

    /**
     * Runs validateContent, so besides returning a flag it may put an error on the field and move
     * focus to it.
     */
    public static boolean isContentValid(LASInputToolsFragment fragment){
        return fragment.validateContent();
    }

    public static boolean isNewConversationOf(LASInputToolsFragment fragment){
        return fragment.isNewConversation;
    }

    public static EditText getContentEdit(LASInputToolsFragment fragment){
        return fragment.contentEdit;
    }

    public static SendMessageCallback getSendMessageCallback(LASInputToolsFragment fragment){
        return fragment.sendMessageCallback;
    }

    public static AlbumClickCallback getAlbumClickCallback(LASInputToolsFragment fragment){
        return fragment.albumClickCallback;
    }

    /**
     * The status is serialized into the bundle, and onViewCreated later switches on it to choose
     * the action strip.
     */
    public static LASInputToolsFragment newInstance(boolean isNewConversation,LASIssue.Status status) {
        LASInputToolsFragment fragment = new LASInputToolsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_NEW_CONVERSATION,isNewConversation);
        args.putSerializable(EXTRA_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    private View actionContainer;//item from xml ,status resolved or close or new conversation
    private Button actionButton1;//item from xml ,status resolved or close or new conversation
    private Button actionButton2;//item from xml ,status resolved or close or new conversation

    private TextView actionHint;//item from xml ,status resolved or close or new conversation
    private EditText contentEdit;//item from xml
    private ImageButton sendButton;//item from xml
    private ImageButton albumButton;//item from xml

    /**
     * Stays false when the fragment was created without arguments.
     */
    private boolean isNewConversation;
    private LASIssue.Status status;
    private ShowDialogCallback showDialogCallback;
    private AlbumClickCallback albumClickCallback;
    private SendMessageCallback sendMessageCallback;
    private View msgContainer;

    public LASInputToolsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if(args!=null){
            this.isNewConversation = args.getBoolean(EXTRA_IS_NEW_CONVERSATION);
            status = (LASIssue.Status) args.getSerializable(EXTRA_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourcesUtils.layout("las_hc_fragment_input_tools"), container, false);
    }

    /**
     * Text that is only whitespace counts as empty: "   " trims to "", returns false, sets the
     * empty-message error and focuses the field; any text with content returns true and leaves the
     * field as it is.
     */
    private boolean validateContent(){
        boolean isValida = true;
        String trim = contentEdit.getText().toString().trim();
        if(TextUtils.isEmpty(trim)){
            isValida = false;
            contentEdit.setError(ResourcesUtils.str("las_hc_errMsg_empty_msg"));
            contentEdit.requestFocus();
        }
        return isValida;
    }
    /**
     * Both dismiss methods only hide the shared strip; the buttons keep the text and listeners set
     * by the last show method.
     */
    public void dismissResolvedAction(){
        actionContainer.setVisibility(View.GONE);
    }


    public void dismissReOpenedAction(){
        actionContainer.setVisibility(View.GONE);
    }

    public void showMsgTools(boolean shown){
        if(shown){
            msgContainer.setVisibility(View.VISIBLE);
        }else{
            msgContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Each show method reuses the same two buttons and replaces their text and listeners, so the
     * last one called decides what the strip does; the second button always reads not-yet.
     */
    private void showResolvedAction(){
        actionContainer.setVisibility(View.VISIBLE);
        actionHint.setText(ResourcesUtils.str("las_hc_msg_isResolved"));
        actionButton1.setText(ResourcesUtils.str("las_hc_resolved"));
        actionButton2.setText(ResourcesUtils.str("las_hc_notYet"));
        actionButton1.setOnClickListener(new CloseIssueClickListener(this));
        actionButton2.setOnClickListener(new ShowMessageToolsClickListener(this));
    }

    /**
     * Offered for rejected or system-closed issues: the first button reopens the issue, the second
     * dismisses the prompt.
     */
    public void showReopendAction(){
        actionContainer.setVisibility(View.VISIBLE);
        actionHint.setText(ResourcesUtils.str("las_hc_msg_isReopened"));
        actionButton1.setText(ResourcesUtils.str("las_hc_reopen"));
        actionButton2.setText(ResourcesUtils.str("las_hc_notYet"));
        actionButton1.setOnClickListener(new ProgressIssueClickListener(this));
        actionButton2.setOnClickListener(new DismissReopenedClickListener(this));
    }


    /**
     * Offered when the user closed the issue: the first button starts a new issue, the second
     * dismisses the prompt.
     */
    public void showCreateNewAction(){
        actionContainer.setVisibility(View.VISIBLE);
        actionHint.setText(ResourcesUtils.str("las_hc_msg_createNewIssue"));
        actionButton1.setText(ResourcesUtils.str("las_hc_create"));
        actionButton2.setText(ResourcesUtils.str("las_hc_notYet"));
        actionButton1.setOnClickListener(new CreatedIssueClickListener(this));
        actionButton2.setOnClickListener(new DismissReopenedActionClickListener(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentEdit = (EditText) ResourcesUtils.find(view, "las_input_edContent");
        sendButton = (ImageButton) ResourcesUtils.find(view,"las_input_btnSend");
        actionContainer =  ResourcesUtils.find(view,"las_actionContainer");
        actionHint =  (TextView) ResourcesUtils.find(view,"las_tvActionHint");
        actionButton1 =  (Button) ResourcesUtils.find(view,"las_btnAction01");
        actionButton2 = (Button) ResourcesUtils.find(view,"las_btnAction02");
        View registerContainer =  ResourcesUtils.find(view,"las_input_registerContainer");
        msgContainer =  ResourcesUtils.find(view,"las_input_msgContainer");
        // The strip starts hidden, and only the status switch below can show it again.
        actionContainer.setVisibility(View.GONE);

        // A new conversation forces the message tools visible; an existing one hides the
        // registration area and leaves msgContainer as the layout defines it.
        if(!isNewConversation){
            registerContainer.setVisibility(View.GONE);
        }else{
            showMsgTools(true);
        }

        // Example: RESOLVED hides the message tools, even for a new conversation, and offers
        // resolved/not-yet; REJECTED and CLOSE_BY_SYSTEM share the reopen prompt;
        // CLOSE_BY_APP_USER offers a new issue; any other status leaves the strip hidden.
        switch (status){
            case RESOLVED:
                showMsgTools(false);
                showResolvedAction();
                break;
            case REJECTED:
            case CLOSE_BY_SYSTEM:
                showMsgTools(false);
                showReopendAction();
                break;
            case CLOSE_BY_APP_USER:
                showMsgTools(false);
                showCreateNewAction();
                break;
            default:
                break;
        }

        // The send and album listeners are set for every status, including those whose message
        // tools were just hidden.
        sendButton.setOnClickListener(new SendTextClickListener(this));
        albumButton = (ImageButton) ResourcesUtils.find(view, "las_input_ibAlbum");
        albumButton.setOnClickListener(new AlbumClickListener(this));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These casts are unchecked, so a host that lacks either interface fails with
        // ClassCastException as soon as it attaches.
        albumClickCallback = (AlbumClickCallback) activity;
        sendMessageCallback = (SendMessageCallback) activity;
        if(activity instanceof ShowDialogCallback){
            showDialogCallback = (ShowDialogCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity once it is detached.
        albumClickCallback = null;
        sendMessageCallback = null;
        showDialogCallback = null;
    }

    public static interface AlbumClickCallback{
        public void onClickAlbum();
    }

    public static interface SendMessageCallback {
        public void onNewIssueCreated(String tags,String category,String title, String content);
        public void onTextMessageSend(String content);
    }

    public interface ShowDialogCallback{
        public void onDialogShowing(LASIssue.Status status);
    }

}

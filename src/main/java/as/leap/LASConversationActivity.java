/*
 * Holds the support conversation in two fragment containers. The first holds either the new-issue
 * form or the message list; the second holds the input tools of an existing issue. onCreate reads
 * the current issue id from LASHelpCenter. An empty id shows the form at once; otherwise a
 * progress dialog stays up while the issue is fetched in the background with an
 * IssueFetchCallback. Saves and uploads run through LASIssueManager and LASFileManager, with
 * callbacks that reach this activity's private state through the static accessors.
 * isNewConversation decides whether an image coming back from LASDrawingActivity goes onto the
 * form or is sent as a message.
 */
package as.leap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import as.leap.utils.DeviceInfo;
import as.leap.utils.ResourcesUtils;

import java.util.List;

import unnamed.ActivityErrorCallback;
import unnamed.ActivityErrorLogCallback;
import unnamed.AttachmentMessageCallback;
import unnamed.IssueAttachCallback;
import unnamed.IssueCreateCallback;
import unnamed.IssueFetchCallback;
import unnamed.MessageSaveCallback;
import unnamed.UploadCancelListener;

/**
 * The conversation with support about the current issue. Without a current issue it shows the
 * new-issue form; with one, the messages (polled by LASMessagesFragment) above the input tools,
 * whose action strip follows the issue status.
 */
public class LASConversationActivity extends LASActivity implements LASMessagesFragment.FindIssueCallback,
        LASMessagesFragment.ClickChatBubbleCallback, LASInputToolsFragment.AlbumClickCallback,
        LASInputToolsFragment.SendMessageCallback, LASInputToolsFragment.ShowDialogCallback,
        LASDialogFragment.DialogActionCallback, LASAlbumFragment.BitmapSelectedCallback {

    private static final String TAG = LASConversationActivity.class.getName();

    /**
     * Null while the new-issue form shows; new messages are attached to this id.
     */
    private String issueId;
    /**
     * Set only by onIssueFind, and onDialogShowing uses it, so status changes require the fetched
     * issue.
     */
    private LASIssue issue;
    private boolean isNewConversation;
    private LASMessagesFragment messagesFragment;
    private LASNewMessageFragment newMessageFragment;
    private LASInputToolsFragment inputToolsFragment;
    private ProgressDialog progressDialog;

    // Accessors used by the callbacks in the unnamed package
    public static String getLogTag() {
        return TAG;
    }

    public static LASMessagesFragment getAdapter(LASConversationActivity activity) {
        return activity.messagesFragment;
    }

    /**
     * progressDialog exists only when onCreate started a fetch, hence the null check.
     */
    public static void hideProgress(LASConversationActivity activity) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    /**
     * Shows the new-issue form when isNew, else the messages of the issue and the input tools for
     * its status.
     */
    public static void showConversation(LASConversationActivity activity, boolean isNew, LASIssue.Status status,
                                        String issueId, String langCode) {
        // Returns early so no fragment transaction runs against a closing activity.
        if (activity.isFinishing()) {
            return;
        }
        activity.isNewConversation = isNew;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The form replaces the message list, and the input tools are removed, so the second
        // container is empty.
        if (isNew) {
            activity.issueId = null;
            activity.messagesFragment = null;
            activity.newMessageFragment = new LASNewMessageFragment();
            transaction.replace(ResourcesUtils.id("las_fragment_holder1"), activity.newMessageFragment);
            if (activity.inputToolsFragment != null) {
                transaction.remove(activity.inputToolsFragment);
                activity.inputToolsFragment = null;
            }
        } else {
            activity.issueId = issueId;
            activity.messagesFragment = LASMessagesFragment.newInstance(issueId, langCode);
            activity.inputToolsFragment = LASInputToolsFragment.newInstance(false, status);
            transaction.replace(ResourcesUtils.id("las_fragment_holder1"), activity.messagesFragment)
                    .replace(ResourcesUtils.id("las_fragment_holder2"), activity.inputToolsFragment);
        }
        // Allowing state loss keeps this from throwing if it runs after the activity's state was
        // saved, as can happen when a background callback arrives late.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtils.layout("las_hc_activity_conversation"));

        issueId = LASHelpCenter.getIssueId();
        // TextUtils.isEmpty treats both null and "" as having no current issue.
        if (TextUtils.isEmpty(issueId)) {
            showConversation(this, true, null, null, null);
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            LASIssueManager.getInBackground(issueId, new IssueFetchCallback(this, issueId));
        }
    }

    @Override
    public void onIssueFind(List<LASIssue> data) {
        // Takes only the first result; an empty list would throw here.
        issue = data.get(0);
    }

    @Override
    public void onNewIssueCreated(String name, String email, String title, String imageFileName) {
        // Email is optional; the issue starts as CREATED in the device locale.
        LASIssue issue = LASObject.create(LASIssue.class);
        issue.setName(name);
        if (email != null) {
            issue.setEmail(email);
        }
        issue.setTitle(title);
        issue.setLangCode(DeviceInfo.getLocale());
        issue.setStatus(LASIssue.Status.CREATED);

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setOnCancelListener(new UploadCancelListener(this));
        dialog.show();
        // With an image, the file is uploaded first and IssueAttachCallback gets the issue and the
        // file. Without one, the issue is saved directly. Cancelling the dialog goes to
        // UploadCancelListener.
        if (imageFileName != null) {
            LASFile file = new LASFile(imageFileName, LASHelpCenter.readHcFile(imageFileName));
            LASFileManager.saveInBackground(file, new IssueAttachCallback(this, dialog, issue, file));
        } else {
            LASIssueManager.saveInBackground(issue, new IssueCreateCallback(this, dialog, issue));
        }
    }

    @Override
    public void onTextMessageSend(String content) {
        // The message is shown at once as sending, from the user, before it is saved.
        // MessageSaveCallback gets the same object. This needs messagesFragment, so it only
        // applies to an existing issue.
        LASMessage message = new LASMessage();
        message.setIssueId(issueId);
        message.setContent(content);
        message.mFromSelf = true;
        message.mIsSending = true;
        messagesFragment.updateUI(message);
        LASIssueManager.addMessageInBackground(message, new MessageSaveCallback(this, message));
    }

    @Override
    public void onClickAlbum() {
        getSupportFragmentManager().beginTransaction()
                .replace(ResourcesUtils.id("las_fragment_holder1"), new LASAlbumFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBitmapSelected(String path) {
        // Pops every back stack entry, removing the album and restoring the first container before
        // the drawing screen opens.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Intent intent = new Intent(this, LASDrawingActivity.class);
        intent.putExtra(LASDrawingFragment.EXTRA_PATH, path);
        startActivityForResult(intent, LASDrawingActivity.REQUEST_ATTACHMENT);
    }

    /**
     * The drawn image goes on the new-issue form, or is sent as a message: first uploaded, then
     * added to the issue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, a cancelled drawing, or missing result data are ignored.
        if (requestCode != LASDrawingActivity.REQUEST_ATTACHMENT || resultCode != RESULT_OK || data == null) {
            return;
        }
        String fileName = data.getStringExtra(LASDrawingActivity.EXTRA_FILE_NAME);
        if (isNewConversation) {
            newMessageFragment.updateImage(fileName);
        } else {
            LASMessage message = new LASMessage();
            message.setIssueId(issueId);
            message.setLocalCachedFileName(fileName);
            message.mFromSelf = true;
            message.mIsSending = true;
            messagesFragment.updateUI(message);
            LASFile file = new LASFile(fileName, LASHelpCenter.readHcFile(fileName));
            LASFileManager.saveInBackground(file, new AttachmentMessageCallback(this, message, file));
        }
    }

    @Override
    public void onClickImageBubble(LASMessage message) {
        Intent intent = new Intent(this, LASImageDialogActivity.class);
        intent.putExtra(LASImageDialogFragment.EXTRA_URL, message.getAttachment());
        // The local file name is passed only for a cached image; otherwise null.
        intent.putExtra(LASImageDialogFragment.EXTRA_CACHED_NAME, message.isCached() ? message.getLocalCachedFileName() : null);
        startActivity(intent);
    }

    /**
     * CLOSE_BY_APP_USER: the user marked the issue resolved; it is saved so and the score dialog
     * shows. IN_PROGRESS: the user reopened it. CREATED: the user starts a new issue.
     */
    @Override
    public void onDialogShowing(LASIssue.Status status) {
        switch (status) {
            case CLOSE_BY_APP_USER:
                // The new status is saved in the background; a failure goes to
                // ActivityErrorCallback.
                issue.setStatus(status);
                LASIssueManager.saveInBackground(issue, new ActivityErrorCallback(this));
                inputToolsFragment.dismissResolvedAction();
                inputToolsFragment.showCreateNewAction();
                LASDialogFragment.newInstance(ResourcesUtils.str("las_hc_msg_requestScore"),
                        ResourcesUtils.str("las_hc_score"), ResourcesUtils.str("las_hc_later"))
                        .show(getSupportFragmentManager(), "score");
                break;
            case IN_PROGRESS:
                issue.setStatus(status);
                LASIssueManager.saveInBackground(issue, new ActivityErrorLogCallback(this));
                inputToolsFragment.dismissReOpenedAction();
                inputToolsFragment.showMsgTools(true);
                break;
            case CREATED:
                // Clearing the current issue means the next time this screen opens, it starts with
                // the form.
                LASHelpCenter.setCurrentIssue(null);
                showConversation(this, true, null, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * "Score": the app's score callback runs, if one is set.
     */
    @Override
    public void onDialogLeftButtonClicked(Dialog dialog) {
        LASDialogFragment.ClickScoreCallback callback = LASHelpCenter.getOnScoreClickedCallback();
        if (callback != null) {
            callback.onScoreClicked();
        }
        // The dialog is dismissed whether or not a score callback was set.
        dialog.dismiss();
    }

    @Override
    public void onDialogRightButtonClicked(Dialog dialog) {
        dialog.dismiss();
    }
}

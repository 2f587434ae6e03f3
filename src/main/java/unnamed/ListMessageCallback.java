/*
 * Updates the question list's message counter from a message query result. When the help center
 * asks for new-message alerts, it shows an alert whose OK button dismisses it.
 */
package unnamed;

import android.app.AlertDialog;

import as.leap.LASHelpCenter;
import as.leap.LASMessage;
import as.leap.LASQuestionListFragment;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.List;

public class ListMessageCallback extends FindCallback<LASMessage>{

    final LASQuestionListFragment fragment;

    public ListMessageCallback(LASQuestionListFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public void done(List<LASMessage> messages, LASException e) {
        // Late results for a missing or finishing host activity are discarded before any view or
        // dialog is touched.
        if(LASQuestionListFragment.getHostActivity(fragment)==null
                || LASQuestionListFragment.getHostActivity(fragment).isFinishing()){
            return;
        }
        // The fragment decides whether message results matter right now; when it says no, the
        // result is ignored.
        if(!LASQuestionListFragment.shouldCheckMessages(fragment)){
            return;
        }
        // Code 101 resets the counter to 0; other errors show nothing.
        if(e!=null){
            if(e.getCode()==101){
                LASQuestionListFragment.getMessageCounter(fragment).setMessageCount(0);
            }
            return;
        }
        LASQuestionListFragment.getMessageCounter(fragment).setMessageCount(messages.size());
        // Only the global setting is checked, so the alert shows even for an empty message list.
        if(LASHelpCenter.isAlertNewMessage()){
            AlertDialog alertDialog=new AlertDialog.Builder(LASQuestionListFragment.getHostActivity(fragment))
                    .setMessage(ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"))
                    .setPositiveButton(ResourcesUtils.str("las_hc_ok"), new ListDismissListener(ListMessageCallback.this)).create();
            alertDialog.show();
        }
    }
}

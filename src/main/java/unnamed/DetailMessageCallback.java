/*
 * Receives the message query result for a question detail screen and sets the message count on the
 * fragment's action provider. When the help center's alert setting is on, it also shows a
 * new-message alert with an OK button.
 */
package unnamed;

import android.app.AlertDialog;

import as.leap.LASHelpCenter;
import as.leap.LASMessage;
import as.leap.LASQuestionDetailFragment;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.List;

public class DetailMessageCallback extends FindCallback<LASMessage>{
    final LASQuestionDetailFragment fragment;

    public DetailMessageCallback(LASQuestionDetailFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void done(List<LASMessage> messages, LASException e) {
        // Results arriving after the host activity is gone or finishing are dropped, so no view is
        // touched and no dialog is built on a dead activity.
        if(LASQuestionDetailFragment.getHostActivity(fragment)==null || LASQuestionDetailFragment.getHostActivity(fragment).isFinishing()){
            return;
        }
        // A fragment that is not resumed ignores the result as well.
        if(!LASQuestionDetailFragment.getResumedFlag(fragment)){
            return;
        }
        // Error code 101 is shown as zero messages; any other error shows nothing.
        if(e!=null){
            if(e.getCode()==101){
                LASQuestionDetailFragment.getActionProvider(fragment).setMessageCount(0);
            }
            return;
        }
        LASQuestionDetailFragment.getActionProvider(fragment).setMessageCount(messages.size());

        // The alert depends only on this setting and not on the count, so it also appears when
        // zero messages came back.
        if(LASHelpCenter.isAlertNewMessage()){
            AlertDialog alertDialog=new AlertDialog.Builder(LASQuestionDetailFragment.getHostActivity(fragment))
                    .setMessage(ResourcesUtils.str("las_hc_msg_notifyHasNewMessage"))
                    .setPositiveButton(ResourcesUtils.str("las_hc_ok"),
                            new DetailDismissListener(DetailMessageCallback.this)).create();
            alertDialog.show();
        }
    }
}

/*
 * Fills the FAQ list screen from a query result. Once the host activity is known to be alive, the
 * list is marked shown. Then either the items are handed to the fragment or a not-found text is
 * set.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.LASLog;
import as.leap.LASQuestionListFragment;
import as.leap.callback.FindCallback;
import as.leap.exception.LASException;
import as.leap.utils.ResourcesUtils;

import java.util.List;

public class FaqListCallback extends FindCallback<LASFaqItem>{

    final LASQuestionListFragment fragment;

    public FaqListCallback(LASQuestionListFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void done(List<LASFaqItem> faqItems, LASException e) {
        if(LASQuestionListFragment.getHostActivity(fragment)==null || LASQuestionListFragment.getHostActivity(fragment).isFinishing()){
            return;
        }
        // Shown before the error check, so the empty text is visible in the error case too.
        fragment.setListShown(true);
        //如果查询有异常,统一显示为'没有找到相关问题'
        if(e!=null){
            LASLog.e(LASQuestionListFragment.getLogTag(fragment), e);
            fragment.setEmptyText(ResourcesUtils.str("las_hc_msg_notFound"));
        }else{
            LASQuestionListFragment.setFaqItems(fragment, faqItems);
        }
    }
}

/*
 * Web chrome client for the question detail view; progress updates get only the default
 * WebChromeClient handling.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import as.leap.LASQuestionDetailFragment;

public class HelpWebChromeClient extends WebChromeClient{
    final LASQuestionDetailFragment fragment;

    public HelpWebChromeClient(LASQuestionDetailFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}

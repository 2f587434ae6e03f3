/*
 * Search task that sends its ApiRequest through the base task's requestObject and lets
 * FaqSearchListener handle the reply. parseFaqItems turns the doc object of each hit into an
 * LASFaqItem, keeping the order of the array.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FaqSearchTask extends BaseTask {

    ApiRequest request;
    LASCallback<List<LASFaqItem>> callback;

    FaqSearchTask (
        ApiRequest request, LASCallback<List<LASFaqItem>> callback
    ) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute () {
        requestObject(
            request,
            new FaqSearchListener( this ),
            callback
        );
    }

    /**
     * Builds one item per hit in array order. An empty array gives an empty list.
     */
    List<LASFaqItem> parseFaqItems (
        JSONArray results
    ) throws LASException {
        List<LASFaqItem> faqItems = new ArrayList<LASFaqItem>();

        for ( int i = 0, size = results.length(); i < size; i ++ )
            try {
                LASFaqItem faquItem =
                    LASFaqItem.create( LASFaqItem.class );

                // Each hit must contain a doc object, and the item is filled from that object
                // rather than from the hit itself.
                JSONObject doc =
                    results.getJSONObject( i ).getJSONObject( "doc" );

                faquItem.replaceFromJson( doc );

                faqItems.add( faquItem );
            } catch ( JSONException e ) {
                // The first malformed hit aborts the whole parse, so no partial list is returned.
                throw LASExceptionHandler.parseJsonError( e );
            }

        return faqItems;
    }
}

/*
 * Volley error listener that hands the error and the stored callback to the owning task's fail,
 * which converts the error and reports it.
 */
package unnamed;

import as.leap.callback.LASCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorCallbackListener implements Response.ErrorListener{

    final BaseTask owner;
    final LASCallback callback;

    ErrorCallbackListener(BaseTask owner,LASCallback callback){
        this.owner=owner;
        this.callback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        owner.fail(callback,volleyError);
    }
}

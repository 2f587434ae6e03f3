/*
 * Base class for network tasks. The constructor stamps a token and a start time. Subclasses send a
 * request through one of the request helpers. Replies go to the listener they pass, or, on a
 * Volley error, to an ErrorCallbackListener that calls fail. complete is the success exit: it
 * records timing and then notifies the callback.
 */
package unnamed;

import as.leap.ITask;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**基础异步执行任务*/
public abstract class BaseTask implements ITask{
    /**凭证*/
    TaskToken token;

    /**开始时间*/
    long startTime;

    BaseTask(){
        token=new TaskToken();
        // The clock starts at construction, so any delay before execute is counted in the timing
        // passed to recordTiming.
        startTime=System.currentTimeMillis();
    }

    public void prepare() {
        //默认为空
    }

    <T> void complete(LASCallback<T> cb, T t, LASException e, ApiRequest req) {
        recordTiming(token,startTime,e,req);
        // A null callback is allowed; timing is still recorded before this check.
        if(cb!=null){
            cb.internalDone(t, e);
        }
    }

    /**
     * LASExceptionHandler converts the Volley error here, and unlike complete this path skips
     * recordTiming.
     */
    void fail(LASCallback cb, VolleyError e) {
        if(cb!=null){
            LASException exception = LASExceptionHandler.volleyError(e);
            cb.internalDone(null, exception);
        }
    }

    public static void recordTiming(TaskToken token, long startTime, LASException e, ApiRequest req) {
    }

    /**出错时监听回调*/
    protected Response.ErrorListener errorListener(LASCallback cb) {
        return new ErrorCallbackListener(this,cb);
    }

    protected void requestArray(ApiRequest req,Response.Listener<JSONArray> listener,LASCallback cb) {
        getQueue().executeJsonArray(req,listener,errorListener(cb));
    }

    protected void requestObject(ApiRequest req,Response.Listener<JSONObject> listener,LASCallback cb) {
        getQueue().executeJsonObject(req, listener, errorListener(cb));
    }

    /**
     * Unlike requestObject, the caller supplies its own error listener, so fail is reached only if
     * that listener calls it.
     */
    protected void send(ApiRequest req, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        getQueue().executeJsonObject(req, listener, errorListener);
    }

    protected void requestVoid(ApiRequest req, Response.Listener<Void> listener, LASCallback cb) {
        getQueue().executeVoid(req, listener, errorListener(cb));
    }

    protected RequestManager getQueue() {
        return RequestManager.getInstance();
    }

}

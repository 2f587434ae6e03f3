/*
 * Process-wide singleton that turns ApiRequest objects into Volley requests, applies their timeout
 * and retry settings, and queues them. Each execute method runs the same flow: log the request,
 * build a Headered request bound to either the caller's listeners or a RequestFuture, queue it,
 * and when a future was used, block the calling thread and hand the result or the mapped error to
 * the caller's listeners. The queue is created once by initialize and shared by every request, and
 * RequestLogger writes URL, method and body with secrets masked.
 */
package unnamed;

import android.content.Context;

import as.leap.LASLog;
import as.leap.TestUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
	
	private static final String TAG = RequestManager.class.getName();
	
	/**
	 * Created eagerly; the package-private constructor still lets code in this package build other
	 * instances.
	 */
	private static final RequestManager INSTANCE = new RequestManager();
	
	private RequestQueue requestQueue;
	private RequestLogger logger;
	
	RequestManager() {
		logger = new RequestLogger();
	}
	
	public static RequestManager getInstance() {
		return INSTANCE;
    }

    /**
     * Builds the queue only on the first call; later calls, even with another Context, keep the
     * first queue.
     */
    void createQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Must run before any execute call, since addToQueue uses the queue field without checking it.
     */
    public static void initialize(Context context){
        getInstance().createQueue(context);
    }

    /**
     * timeout is the initial socket timeout in milliseconds and retries the maximum retry count;
     * Volley's default backoff multiplier grows the timeout on each retry.
     */
    private void applyRetryPolicy(Request<?> request, int timeout, int retries){
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * With dummy requests enabled the request is still built and logged but never sent.
     */
    private void addToQueue(Request<?> request) {
        if(!TestUtils.isDummyRequestEnabled()) {
            requestQueue.add(request);
        }
    }
    
	/**
	 * syncTimeout selects the mode: below zero the call returns at once and Volley calls the
	 * listeners later; zero blocks until the response arrives; a positive value blocks at most
	 * that many milliseconds, so 3000 gives up after three seconds and reports the timeout through
	 * deliverError. In blocking mode the listeners run on the calling thread. Every path returns
	 * true.
	 */
	public boolean executeJsonObject(final ApiRequest request, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener){
		logger.logRequest(request);
		JsonObjectRequest req = null;
        RequestFuture<JSONObject> future = null;

		if (request.getSyncTimeout() < 0) {
            req = newJsonObjectRequest(request,listener,errorListener);
        } else {
            future = RequestFuture.newFuture();
            // The future serves as both success and error listener, so a failed request surfaces
            // as an ExecutionException from get.
            req = newJsonObjectRequest(request,future,future);
        }

        // The retry policy is set before queueing so the first attempt already uses the request's
        // timeout.
        applyRetryPolicy(req,request.getTimeout(),request.getMaxRetries());
		addToQueue(req);
		
		if(future != null){
			if(request.getSyncTimeout() == 0){
				try {
					listener.onResponse(future.get());
				} catch (ExecutionException e) {
					deliverError(e, errorListener);
				} catch (InterruptedException e) {
					deliverError(e, errorListener);
				} 
			} else {
				try {
					listener.onResponse(future.get(request.getSyncTimeout(), TimeUnit.MILLISECONDS));
				} catch (ExecutionException e) {
					deliverError(e, errorListener);
				} catch (InterruptedException e) {
					deliverError(e, errorListener);
				}catch (TimeoutException e) {
					deliverError(e, errorListener);
				}
			}
		}
		return true;
	}
	
	/**
	 * Same flow as executeJsonObject, with the response parsed as a JSONArray.
	 */
	public boolean executeJsonArray(final ApiRequest request, final Response.Listener<JSONArray> listener, final Response.ErrorListener errorListener){
		logger.logRequest(request);
		JsonArrayRequest req = null;
        RequestFuture<JSONArray> future = null;
		
		if (request.getSyncTimeout() < 0) {
            req = newJsonArrayRequest(request,listener,errorListener);
        } else {
            future = RequestFuture.newFuture();
            req = newJsonArrayRequest(request,future,future);
        }
		
		applyRetryPolicy(req,request.getTimeout(),request.getMaxRetries());

		addToQueue(req);
		
		if(future != null){
			if(request.getSyncTimeout() == 0){
				try {
					listener.onResponse(future.get());
				} catch (ExecutionException e) {
					deliverError(e, errorListener);
				} catch (InterruptedException e) {
					deliverError(e, errorListener);
				} 
			} else {
				try {
					listener.onResponse(future.get(request.getSyncTimeout(), TimeUnit.MILLISECONDS));
				} catch (ExecutionException e) {
					deliverError(e, errorListener);
				} catch (InterruptedException e) {
					deliverError(e, errorListener);
				}catch (TimeoutException e) {
					deliverError(e, errorListener);
				}
			}
		}
		return true;
		
	}
	
	/**
	 * Same flow again; success carries a null Void and requires a 204 status.
	 */
	public boolean executeVoid(final ApiRequest request, final Response.Listener<Void> listener, final Response.ErrorListener errorListener){
		logger.logRequest(request);
		Request<Void> req = null;
		RequestFuture<Void> future = null;
		
		if (request.getSyncTimeout() < 0) {
			req = newVoidRequest(request, listener, errorListener);
		} else {
			future = RequestFuture.newFuture();
			req = newVoidRequest(request, future, future);
		}
		applyRetryPolicy(req, request.getTimeout(), request.getMaxRetries());

        addToQueue(req);
		
		if (future != null) {
			if (request.getSyncTimeout() == 0) {
				try {
					listener.onResponse(future.get());
				} catch (ExecutionException e) {
					deliverError(e, errorListener);
				} catch (InterruptedException e) {
					deliverError(e, errorListener);
				}
			} else {
				try {
					listener.onResponse(future.get(request.getSyncTimeout(), TimeUnit.MILLISECONDS));
				} catch (ExecutionException e) {
					deliverError(e, errorListener);
				} catch (InterruptedException e) {
					deliverError(e, errorListener);
				} catch (TimeoutException e) {
					deliverError(e, errorListener);
				}
			}
		}
		return true;
	}
	
	/**
	 * The ApiRequest is passed twice: once to supply method, URL and body, once to supply session
	 * headers.
	 */
	JsonArrayRequest newJsonArrayRequest(final ApiRequest request, final Response.Listener<JSONArray> listener, final Response.ErrorListener errorListener){
		return new HeaderedJsonArrayRequest(this, request, listener, errorListener, request);
	}
	
	JsonObjectRequest newJsonObjectRequest(ApiRequest request, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		return new HeaderedJsonObjectRequest(this, request, listener, errorListener, request);
	}
	
	Request<Void> newVoidRequest(ApiRequest request, Response.Listener<Void> listener, Response.ErrorListener errorListener){
		// Unlike the JSON factories, only method and URL are read here and no request body is set.
		return new HeaderedVoidRequest(this, request.getMode(), request.buildUrl(), errorListener, listener, request);
	}
	
	/**
	 * Maps the cause of the thrown exception to a VolleyError for errorListener: a ServerError is
	 * rewrapped around its network response, any other VolleyError passes unchanged, a
	 * TimeoutException cause becomes TimeoutError, and anything else wraps the exception itself.
	 * The test is on the cause, not the exception's own type, so an exception whose cause matches
	 * none of these goes to the last branch.
	 */
	private void deliverError(Exception e, Response.ErrorListener errorListener) {
		//get network response
		if(e.getCause() instanceof ServerError){
			ServerError error = (ServerError) e.getCause();
			if(error.networkResponse.data != null){
				NetworkResponse networkResponse = error.networkResponse;
				if(errorListener != null){
					errorListener.onErrorResponse(new VolleyError(networkResponse));
				}
			}
		} else if(e.getCause() instanceof VolleyError){
			if(errorListener != null){
				errorListener.onErrorResponse((VolleyError) e.getCause());
			}
		} else if(e.getCause() instanceof TimeoutException){
			if(errorListener != null){
				errorListener.onErrorResponse(new TimeoutError());
			}
		} else {
			errorListener.onErrorResponse(new VolleyError(e));
		}
	}
	
	/**
	 * Non-static inner request type; the Headered subclasses reach its constructor through
	 * manager.super.
	 */
	class JsonObjectRequest extends JsonRequest<JSONObject> {

        public JsonObjectRequest(int method, String url, String requestBody,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }
        
        public JsonObjectRequest(ApiRequest request, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        	this(request.getMode(), request.buildUrl(), request.buildBody(), listener, errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString =
                    new String(response.data, "UTF-8");
                return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
	}
	
	class JsonArrayRequest extends JsonRequest<JSONArray> {

        public JsonArrayRequest(int method, String url, String requestBody, Response.Listener<JSONArray> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }
        
        public JsonArrayRequest(ApiRequest request, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener){
        	this(request.getMode(), request.buildUrl(), request.buildBody(), listener, errorListener);
        }

        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString =
                    new String(response.data, "UTF-8");
                return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
	}
	
	/**
	 * Logs each request before it is built and queued.
	 */
	static class RequestLogger {
		
		private RequestLogger(){}
		
		void logRequest(ApiRequest request){
			// The URL goes through LASLog.logger.log, while method and params go through LASLog.d.
			LASLog.logger.log(TAG, "[Url] " + maskUrl(request.buildUrl()));
			LASLog.d(TAG, "[Method] " + describeMethod(request.getMode()));
			LASLog.d(TAG, "[Params] " + describeParams(request.buildBody()));
		}
		
		/**
		 * A null body, as for GET and DELETE user requests, logs Empty Params. The pattern matches
		 * a whole JSON string value including escaped quotes, so "password" : "a\"b" becomes
		 * "password":"***"; spacing around the colon is dropped.
		 */
		String describeParams(String body){
			if(body == null){
				return "Empty Params";
			}
			// keep passwords and keys out of the log
			return body.replaceAll("\"(password|masterKey)\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"", "\"$1\":\"***\"");
		}

		/**
		 * Masks everything after password= up to the next ampersand, so
		 * ...&password=abc&installationId=7 becomes ...&password=***&installationId=7; a null URL
		 * stays null.
		 */
		String maskUrl(String url){
			return url == null ? null : url.replaceAll("password=[^&]*", "password=***");
		}
		
		/**
		 * Maps Volley's method codes to names; any code other than the four listed, such as PATCH,
		 * yields Unexpected Method.
		 */
		String describeMethod(int method){
			String desc = "Unexpected Method";
			switch (method) {
			case Request.Method.GET:
				desc = "GET";
				break;
			case Request.Method.POST:
				desc = "POST";
				break;
			case Request.Method.PUT:
				desc = "PUT";
				break;
			case Request.Method.DELETE:
				desc = "DELETE";
				break;
			}
			
			return desc;
		}
	}
	
}

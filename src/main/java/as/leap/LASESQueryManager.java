/*
 * Static entry points that wrap an LASESQuery in an ESQueryRequest and execute it with the
 * caller's callback. The two methods differ only in the request type, COUNT or QUERY.
 */
package as.leap;

import as.leap.callback.CountCallback;
import as.leap.callback.FindCallback;

import unnamed.ApiRequest;
import unnamed.ESQueryRequest;

/**
 * 用于查询的管理类
 */
public final class LASESQueryManager {
	private LASESQueryManager() {
		// do nothing
	}

	/**
	 * 在后台根据给定的query对LASObject统计
	 * 
	 * @param esquery
	 * @param callback
	 */
	public static <T extends LASObject> void countInBackground(LASESQuery<T> esquery, final CountCallback callback) {
		ESQueryRequest<T> request = new ESQueryRequest<T>(ApiRequest.RequestType.COUNT, esquery);
		request.execute(callback);
	}

	/**
	 * 在后台根据给定的query对LASObject查询
	 * 
	 * @param esquery
	 * @param callback
	 */
	public static <T extends LASObject> void findAllInBackground(LASESQuery<T> esquery,
			final FindCallback<T> callback) {
		ESQueryRequest<T> request = new ESQueryRequest<T>(ApiRequest.RequestType.QUERY, esquery);
		request.execute(callback);
	}
}

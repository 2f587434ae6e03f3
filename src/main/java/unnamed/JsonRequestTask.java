/*
 * Task that sends a JSON API request and hands the response to a JsonResponseListener, with the
 * callback receiving the outcome.
 */
package unnamed;

import as.leap.callback.LASCallback;

class JsonRequestTask<T> extends BaseTask {

  ApiRequest request;
  LASCallback<T> callback;

  JsonRequestTask(ApiRequest request, LASCallback<T> callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void execute() {
    requestObject(request, new JsonResponseListener(this), callback);
  }
}

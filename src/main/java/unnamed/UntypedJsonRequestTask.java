/*
 * Task that sends an API request through requestObject and passes the response to
 * UntypedJsonResponseListener and the untyped callback.
 */
package unnamed;

import as.leap.callback.LASCallback;

class UntypedJsonRequestTask extends BaseTask {

  ApiRequest request;
  LASCallback callback;

  UntypedJsonRequestTask(ApiRequest request, LASCallback callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void execute() {
    requestObject(request, new UntypedJsonResponseListener(this), callback);
  }
}

/*
 * Builds the FAQ request in one of three forms chosen by the request type: a section list, a
 * full-text search, or a query over FAQ items. buildUrl picks the endpoint, and buildBody turns
 * the optional query into JSON with the device locale added. execute hands the request to a task
 * matching the callback's result type.
 */
package unnamed;

import as.leap.LASFaqItem;
import as.leap.LASFaqSection;
import as.leap.LASQuery;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.DeviceInfo;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqRequest extends ApiRequest {

  /**
   * Set only by the query constructor; when it is null, buildBody sends an empty JSON object.
   */
  private LASQuery<?> faqQuery;
  /**
   * Set only by the search constructor and appended to the URL exactly as given.
   */
  private String searchText;

  public FaqRequest(RequestType requestType,final LASQuery<?> faqQuery) {
    super(requestType);
    this.faqQuery = faqQuery;
    checkArgs();
  }

  /**
   * A full text search; searchText is the URL query after "q=".
   */
  public FaqRequest(RequestType requestType, String searchText) {
    super(requestType);
    this.searchText = searchText;
  }

  @Override
  String buildUrl() {
    String url = getBaseUrl() + "help/faq";
    // Search is checked before the section type; for example, searchText "reset" yields a URL
    // ending in help/faq/search?q=reset.
    if (isQuery()) {
      return url + "/search?q=" + searchText;
    }
    // Section listing goes to /section/app, and any other type uses the bare help/faq path.
    return isFaq()? url + "/section/app":url;
  }

  @Override
  int getMode() {
    return 1;
  }

  @Override
  String buildBody() {
    String bodyString = null;
    if (null == this.faqQuery) {
      bodyString = LASUtils.getString(new JSONObject());
    }else {
      try {
        // Only a limit of -1 is replaced, so a limit the caller set is kept even for a count.
        if (isCount() && faqQuery.getLimit() == -1) {
          faqQuery.setLimit(0);
        }//setting limit to 0 to avoid unnecessary transmission as we don't need any data other than count value.

        JSONObject jsonQuery = faqQuery.buildParams();

        if (isCount()) {
          try {
            jsonQuery.put("count", 1);
          } catch (JSONException e) {
            throw LASExceptionHandler.encodeJsonError("count", e);
          }
        }
        // langCode is added after the count flag, so every query body carries it, whether counted
        // or not.
        jsonQuery.put("langCode",DeviceInfo.getLocale());
        bodyString = LASUtils.getString(jsonQuery);
      } catch (JSONException e) {
        throw LASExceptionHandler.encodeJsonError("query", e);
      }
    }
    return bodyString;
  }

  @Override
  void handleResponse(JSONObject responseJson) throws LASException {

    error = Validator.validate(responseJson);

    if (error == null) {
      response = responseJson;
    }

    deliver(response, error);
  }


  void checkArgs() {

  }

  @Override
  @SuppressWarnings("unchecked")
  public void execute(LASCallback<?> callback) {
    // The unchecked casts rely on the caller passing a callback whose type fits the request type:
    // a section list for FAQ, and an item list for search and every other type.
    if (isFaq()) {
      (new FaqSectionListTask(this, (LASCallback<List<LASFaqSection>>) callback)).execute();
    } else if (isQuery()) {
      new FaqSearchTask(this, (LASCallback<List<LASFaqItem>>) callback).execute();
    } else {
      new FaqItemListTask<LASFaqItem>(this, (LASCallback<List<LASFaqItem>>) callback).execute();
    }
  }
}

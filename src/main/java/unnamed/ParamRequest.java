/*
 * Queries parameters of one version and locale: the body posts a where filter to the _Parameter
 * query endpoint, handleResponse validates the reply and delivers it, and execute hands the work
 * to a ParamListTask that calls back with a list of LASParam. The constructor runs validate, so
 * both filter values are checked before any URL or body is built.
 */
package unnamed;

import as.leap.LASParam;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.JSONDelegate;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.List;

import org.json.JSONObject;

/**
 * Looks up the app's params of one version and locale: a query on the "_Parameter" class whose
 * reply holds them under "results".
 */
public class ParamRequest extends ApiRequest {
    private String version;
    private String locale;

    public ParamRequest(RequestType type, String version, String locale) {
        super(type);
        this.version = version;
        this.locale = locale;
        validate();
    }

    void validate() {
        Validator.assertNotNull(version, "version");
        Validator.assertNotNull(locale, "locale");
    }

    @Override
    String buildUrl() {
        return getBaseUrl() + "classes/_Parameter/query";
    }

    @Override
    int getMode() {
        return 1;
    }

    @Override
    String buildBody() {
        // The filter is serialized to a string first, and that string is what goes under "where"
        // in the outer object.
        String where = new JSONDelegate().putIfNotNull("version", version).putIfNotNull("locale", locale).buildString();
        return LASUtils.getString(new JSONDelegate().putIfNotNull("where", where).build());
    }

    @Override
    void handleResponse(JSONObject response) throws LASException {
        // When validation reports an error, this.response keeps whatever it held before, and
        // deliver receives that value together with the error.
        error = Validator.validate(response);
        if (error == null) {
            this.response = response;
        }
        deliver(this.response, error);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute(LASCallback callback) {
        // When isObserver() is false, nothing is started and the callback is never called; the raw
        // callback is cast to a list callback of LASParam.
        if (isObserver()) {
            new ParamListTask<LASParam>("_Parameter", this, locale, (LASCallback<List<LASParam>>) callback).execute();
        }
    }
}

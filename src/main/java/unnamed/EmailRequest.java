/*
 * Sends an LASEmail to the mails/sendByProvider endpoint, using the email's own JSON as the body.
 * The constructor rejects an email with no template name, no sender or an empty recipient set.
 * SuccessCheckTask runs the call, and handleResponse validates the reply before passing it to
 * deliver.
 */
package unnamed;

import as.leap.LASEmail;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import org.json.JSONObject;

public class EmailRequest extends ApiRequest {
    private LASEmail email;

    public EmailRequest(LASEmail email) {
        super(RequestType.OTHER);
        this.email = email;
        validate();
    }

    @Override
    String buildUrl() {
        return getBaseUrl() + "mails/sendByProvider";
    }

    @Override
    int getMode() {
        return 1;
    }

    void validate() {
        Validator.assertNotNull(email.getTemplateName(), "templateName");
        Validator.assertNotNull(email.getFrom(), "from");
        // An empty recipient set fails construction with a NullPointerException, so no request
        // without recipients is ever sent.
        if (email.getToSet().isEmpty()) {
            throw new NullPointerException("to can not be empty.");
        }
    }

    @Override
    String buildBody() {
        return LASUtils.getString(email.toJson());
    }

    @Override
    void handleResponse(JSONObject response) throws LASException {
        // A validation error replaces the response; otherwise the reply is stored, and both fields
        // go to deliver.
        error = Validator.validate(response);
        if (error == null) {
            this.response = response;
        }
        deliver(this.response, error);
    }

    @Override
    public void execute(LASCallback callback) {
        new SuccessCheckTask(this, callback).execute();
    }
}

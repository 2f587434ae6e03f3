/*
 * Builds one of three help-center issue calls, chosen by the constructor used: a message query for
 * an issue, creating or updating an issue, or posting a message to an issue. The URL, mode and
 * body all check message first, then issue, then the query fields. The reply is validated, a new
 * objectId or creation time is written back onto the passed issue or message, and the result is
 * delivered. execute picks the task that runs the request.
 */
package unnamed;

import as.leap.LASIssue;
import as.leap.LASMessage;
import as.leap.callback.LASCallback;
import as.leap.exception.LASException;
import as.leap.exception.LASExceptionHandler;
import as.leap.utils.LASUtils;
import as.leap.utils.Validator;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the help center's support issues: find an issue (with only the messages newer than
 * a time), create an issue or save its status, and add a message to an issue.
 */
public class IssueRequest extends ApiRequest {
    private String issueId;
    private Date since;
    private LASIssue issue;
    private LASMessage message;

    public IssueRequest(String issueId, Date since) {
        super(RequestType.QUERY);
        this.issueId = issueId;
        this.since = since;
    }

    public IssueRequest(LASIssue issue) {
        super(RequestType.SAVE);
        this.issue = issue;
    }

    public IssueRequest(LASMessage message) {
        super(RequestType.OTHER);
        this.message = message;
    }

    /**
     * An issue that already has an objectId is treated as saved, so only its status is sent, to
     * that issue's own URL.
     */
    private boolean isStatusUpdate() {
        return issue != null && issue.getObjectId() != null;
    }

    @Override
    String buildUrl() {
        String url = getBaseUrl() + "help/issue";
        if (message != null) {
            return url + "/" + message.getIssueId() + "/messages";
        }
        if (issue != null) {
            return isStatusUpdate() ? url + "/" + issue.getObjectId() : url;
        }
        return url + "/query";
    }

    @Override
    int getMode() {
        // Returns 2 only for a status update and 1 for every other request, including queries and
        // messages.
        return isStatusUpdate() ? 2 : 1;
    }

    @Override
    String buildBody() {
        JSONObject body = new JSONObject();
        try {
            if (message != null) {
                // Only one of attachment and content is sent, and an attachment wins when both are
                // set.
                if (message.getAttachment() != null) {
                    body.put("attach", new JSONArray().put(message.getAttachment()));
                } else {
                    body.put("content", message.getContent());
                }
            } else if (isStatusUpdate()) {
                body.put("status", issue.getStatus().name());
            } else if (issue != null) {
                // putOpt skips keys whose value is null, so unset issue fields are left out of the
                // body.
                for (String key : new String[]{"title", "name", "email", "langCode", "status"}) {
                    body.putOpt(key, issue.getString(key));
                }
                List<String> attach = issue.getList("attach");
                if (attach != null) {
                    body.put("attach", new JSONArray(attach));
                }
            } else {
                // The query matches a single issue by id, and "since" is added only when a time
                // was given.
                body.put("where", new JSONObject().put("objectId", issueId));
                if (since != null) {
                    body.put("since", LASUtils.dateToString(since));
                }
            }
        } catch (JSONException e) {
            // JSON building errors are turned into the exception from LASExceptionHandler and
            // thrown to the caller.
            throw LASExceptionHandler.encodeJsonError("issue", e);
        }
        return LASUtils.getString(body);
    }

    /**
     * A new issue gets its objectId from the reply, a new message its creation time.
     */
    @Override
    void handleResponse(JSONObject responseJson) throws LASException {
        // deliver runs whether or not validation failed, passing either the response or the error.
        error = Validator.validate(responseJson);
        if (error == null) {
            response = responseJson;
            // Only a new issue takes the objectId from the reply; a status update keeps its
            // existing id.
            if (issue != null && issue.getObjectId() == null) {
                issue.setObjectId(responseJson.optString("objectId", null));
            }
            if (message != null && responseJson.has("createdAt")) {
                message.mCreatedAt = LASUtils.stringToDate(responseJson.optString("createdAt"));
            }
        }
        deliver(response, error);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute(LASCallback<?> callback) {
        // A non-null issueId, which only the query constructor sets, goes to the list task. Saves
        // and messages go to the success-check task.
        if (issueId != null) {
            new IssueListTask<LASIssue>(this, (LASCallback<List<LASIssue>>) callback).execute();
        } else {
            new SuccessCheckTask(this, callback).execute();
        }
    }
}

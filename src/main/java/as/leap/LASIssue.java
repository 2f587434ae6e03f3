package as.leap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A support issue of the help center: its title, the user's name and email, a status and the
 * messages exchanged with the support agents.
 */
@LASClassName("_Issue")
public class LASIssue extends LASObject {

    /**
     * Status of an issue. It travels in a Bundle as a Serializable.
     */
    public enum Status {
        CREATED, IN_PROGRESS, RESOLVED, REJECTED, CLOSE_BY_SYSTEM, CLOSE_BY_APP_USER
    }

    @Override
    boolean shouldUseDefaultACL() {
        return false;
    }

    /**
     * Null when the issue has no status.
     */
    public Status getStatus() {
        String status = getString("status");
        return status == null ? null : Status.valueOf(status);
    }

    public void setStatus(Status status) {
        put("status", status.name());
    }

    public String getLangCode() {
        return getString("langCode");
    }

    public void setLangCode(String langCode) {
        put("langCode", langCode);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    /**
     * Adds the URL of an uploaded file to the attachments.
     */
    public void addAttach(String url) {
        add("attach", url);
    }

    /**
     * The messages as maps of content, attach, createdAt and authorInfo. Empty when the issue has
     * none.
     */
    public List<Map<String, Object>> getMessages() {
        List<Map<String, Object>> messages = getList("messages");
        return messages == null ? new ArrayList<Map<String, Object>>() : messages;
    }
}

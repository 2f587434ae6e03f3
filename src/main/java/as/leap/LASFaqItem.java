package as.leap;

import java.util.List;
import java.util.Map;

/**
 * Publicly available <code>LASObject</code> that represents an item in a FAQ section.
 */
@LASClassName("_FaqItem")
public class LASFaqItem extends LASObject {

    /**
     * Objects of this class opt out of the default ACL.
     */
    @Override
    boolean shouldUseDefaultACL() {
        return false;
    }

    /**
     * Get data raw object of FAQ item.
     *
     * @return List of data in key-value pair format.
     */
    public List<Map<String, String>> getData() {
        // The stored list is returned as is; its elements are assumed to be string-to-string maps.
        return getList("data");
    }

    /**
     * Get title of FAQ item
     *
     * @return Title of FAQ item
     */
    public String getTitle() {
        // A missing title or content reads as an empty string, never null.
        return has("title") ? getString("title") : "";
    }

    /**
     * Get HTML content of FAQ item.
     *
     * @return HTML content of FAQ item
     */
    public String getContent() {
        return has("content") ? getString("content") : "";
    }

    /**
     * Unlike title and content, the template getters return null when the field is absent.
     */
    public String getUserTemplate() {
        return has("userTemplate") ? getString("userTemplate") : null;
    }

    public String getCurrentTemplate() {
        return has("currentTemplate") ? getString("currentTemplate") : null;
    }
}

package as.leap;

/**
 * Publicly available <code>LASObject</code> that represents a FAQ section.
 */
@LASClassName("_FaqSection")
public class LASFaqSection extends LASObject {

    @Override
    boolean shouldUseDefaultACL() {
        // FAQ sections opt out of the default ACL.
        return false;
    }

    /**
     * Get the title of this section.
     *
     * @return Title of this section
     */
    public String getTitle() {
        // A missing title reads as an empty string.
        return has("title") ? getString("title") : "";
    }
}

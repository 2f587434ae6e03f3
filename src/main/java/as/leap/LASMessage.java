/*
 * Represents one issue message, holding either text or a single attachment, built from an issue's
 * raw message maps. convertToMessages splits each raw map into at most one text message plus one
 * message per attachment entry. It copies the creation time and author side onto each through
 * applyMetadata, tags each with the issue's object id, and sorts the result with
 * MessageTimeComparator. Display code then reads getType, getCreatedAt and the cache fields to
 * choose how to draw each message and where its image comes from.
 */
package as.leap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import as.leap.utils.LASUtils;
import as.leap.utils.Md5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.MessageTimeComparator;

/**
 * IssueMessage wrapper object for LASIssue. A LASIssue object contains many messages.
 */
@LASClassName("_IssueMessage")
public class LASMessage extends LASObject {

    public static final int MESSAGE_TEXT = 0;
    public static final int MESSAGE_ATTACHMENT = 1;
    private Bitmap cachedBitmap;
    private String localCachedFileName;

    /**
     * Returns false for every instance of this class.
     */
    boolean isSaveable(){return false;};

    public boolean isVolleyCached() {
        return volleyCached;
    }

    public void setVolleyCached(boolean volleyCached) {
        this.volleyCached = volleyCached;
    }

    private boolean volleyCached;

    public void setLocalCachedFileName(String localCachedFileName) {
        this.localCachedFileName = localCachedFileName;
    }

    public String getLocalCachedFileName() {
        return localCachedFileName;
    }

    public void setIssueUpdatedAt(Date issueUpdatedAt) {
        this.issueUpdatedAt = issueUpdatedAt;
    }

    private Date issueUpdatedAt;

    /**
     * @return the MD5 key of the attachment, or the local cached file name when there is no attachment
     */
    public String getLocalPath() {
        // The Md5 digest of the attachment string wins over the cached file name, so a message
        // holding both returns the digest.
        if (mAttachment != null) {
            String key = Md5.encode(mAttachment);
            return key;
        }
        return localCachedFileName;
    }

    public boolean isCached() {
        // A null or empty cached file name both count as not cached.
        return !TextUtils.isEmpty(getLocalCachedFileName());
    }

    /**
     * @return {@link LASMessage#MESSAGE_TEXT} or {@link LASMessage#MESSAGE_ATTACHMENT}
     */
    public int getType() {
        // Text is chosen only when both the attachment and the cached file name are null. A
        // message with an empty cached name and no attachment therefore counts as an attachment
        // even though isCached returns false.
        return (mAttachment == null && localCachedFileName == null)? MESSAGE_TEXT: MESSAGE_ATTACHMENT;
    }

    public void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    @Override
    public String toString() {
       return "[issueId=issueId" +
               ", content=" + mContent +
               ", attachment=" + mAttachment +
               ", fromSelf=" + mFromSelf +
               ", createdAt=" + mCreatedAt + "]";
    }

    private String issueId;

    /**
     * Each LASMessage may contain {@link LASMessage#mContent} and {@link LASMessage#mAttachment}
     */
    public String mContent;
    public String mAttachment;
    public boolean mFromSelf;

    public Date mCreatedAt;
    public boolean mIsSending;


    /**
     * A raw map with content "hi" and an attach list of two strings yields three messages sharing
     * the same createdAt and mFromSelf. A map with neither yields nothing. issue.getMessages()
     * must not be null, or the loop throws.
     */
    public static List<LASMessage> convertToMessages(LASIssue issue) {
        List<Map<String, Object>> messagesMap = issue.getMessages();
        List<LASMessage> messages = new ArrayList<LASMessage>();

        for (Map<String, Object> msgMap : messagesMap) {

            if (hasNonEmptyString(msgMap, "content")) {
                LASMessage lp = new LASMessage();
                lp.mContent = (String) msgMap.get("content");
                lp.applyMetadata(msgMap);
                lp.setIssueId(issue.getObjectId());
                messages.add(lp);
            }

            if (hasNonEmptyList(msgMap, "attach")) {
                // The cast is unchecked, so each entry is assumed to be a String when it is read
                // in the loop.
                List<String> attach = (List<String>) msgMap.get("attach");
                for (String attachment : attach) {
                    LASMessage lp = new LASMessage();
                    lp.mAttachment = attachment;
                    lp.applyMetadata(msgMap);
                    lp.setIssueId(issue.getObjectId());
                    messages.add(lp);
                }
            }
        }

        Collections.sort(messages, new MessageTimeComparator());

        return  messages;
    }

    /**
     * createdAt is parsed only when the key is present and its value is non-null. authorInfo must
     * be a Map whose userType, turned into a string, parses as an int; a missing userType becomes
     * "null" and throws NumberFormatException. userType 0 sets mFromSelf, and any other value
     * leaves it at its default of false.
     */
    private void applyMetadata(Map<String, Object> msgMap) {
        if (msgMap.containsKey("createdAt")) {
            String createdAt = (String) msgMap.get("createdAt");
            if(createdAt!=null)mCreatedAt = LASUtils.stringToDate(createdAt);
        }

        if (msgMap.containsKey("authorInfo")) {
            Map originAuthor = (Map) msgMap.get("authorInfo");
            int userType = Integer.parseInt("" + originAuthor.get("userType"));
            if (userType == 0) mFromSelf = true;
        }
    }

    /**
     * Rejects both Java null and the JSONObject.NULL sentinel. A non-String value makes the cast
     * throw ClassCastException.
     */
    private static boolean hasNonEmptyString(Map<String, Object> map, String key) {
        return map.containsKey(key)
                && map.get(key) != null
                && map.get(key) != JSONObject.NULL
                && !TextUtils.isEmpty((String)map.get(key));
    }

    /**
     * The instanceof check lets a non-list value fall through as false rather than fail on the
     * cast.
     */
    private static boolean hasNonEmptyList(Map<String, Object> map, String key) {
        return map.containsKey(key)
                && map.get(key) != null
                && map.get(key) != JSONObject.NULL
                && map.get(key) instanceof List
                && ((List) map.get(key)).size() > 0;
    }

    /**
     * Falls back in order to the value set by applyMetadata, then the stored object's createdAt,
     * then the issue's updatedAt. The first non-null result is kept in mCreatedAt, so later calls
     * return it even if the other sources change. The result is null only when all three are null,
     * and MessageAdapter treats that as a failed send.
     */
    @Override
    public Date getCreatedAt() {
        if (mCreatedAt != null) return mCreatedAt;

        if (super.getCreatedAt() != null)
            mCreatedAt = super.getCreatedAt();

        if (mCreatedAt ==null)
            mCreatedAt = issueUpdatedAt;

        return mCreatedAt;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setAttachment(String attachment) {
        this.mAttachment = attachment;
    }

    public String getContent() {
        return mContent;
    }

    public String getAttachment() {
        return mAttachment;
    }

    public String getIssueId() {
        return issueId;
    }
}

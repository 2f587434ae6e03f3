/*
 * Static entry point for the help center. When the class loads it registers four LASObject
 * subclasses. It keeps per-user state in a preferences file of its own: the current issue id, the
 * new-message alert flag and the time of the last server message. It also reads and writes cached
 * files under an "hcfiles" subdirectory and launches the FAQ list and conversation screens.
 * getMessageCountInBackground sends the stored issue id and last message time to LASIssueManager,
 * so both values come from earlier calls to setCurrentIssue and saveLastMessageTime.
 */
package as.leap;

import android.content.Context;
import android.content.Intent;

import as.leap.callback.CountCallback;
import as.leap.utils.FileHandle;
import as.leap.utils.FileHandles;
import as.leap.utils.LASUtils;
import as.leap.utils.PreferencesUtils;

import java.util.Date;

import unnamed.MessageCountCallback;

final public class LASHelpCenter {

    static {
        // These run once, when the class is first initialized, so any call into the help center
        // registers all four types first.
        LASObject.registerSubclass(LASFaqSection.class);
        LASObject.registerSubclass(LASFaqItem.class);
        LASObject.registerSubclass(LASIssue.class);
        LASObject.registerSubclass(LASMessage.class);
    }

    // The help center keeps its state in a preferences file of its own, which setCurrentIssue(null)
    // clears without touching the SDK's other settings.
    private static final String PREFERENCES_NAME = "LASHelpCenter";

    /**
     * Held in a static field, so one callback is shared for the life of the process;
     * getOnScoreClickedCallback returns null until a callback is set.
     */
    private static LASDialogFragment.ClickScoreCallback clickScoreCallback;

    private LASHelpCenter(){}

    private static FileHandle getHcFileDirectory(){
        return LASConfig.getSubDir("hcfiles");
    }

    /**
     * Returns whatever tryReadBytes yields for name inside the hcfiles subdirectory;
     * LASImageDialogFragment treats a null result as "not cached" and shows nothing.
     */
    static byte[] readHcFile(String name){
        return FileHandles.absolute(getHcFileDirectory(), name).tryReadBytes();
    }

    static void writeHcFile(String name,byte[] data){
         FileHandles.absolute(getHcFileDirectory(), name).tryWriteBytes(data);
    }

    /**
     * The date is stored as a string via LASUtils.dateToString and parsed back by
     * getLastMessageTime, which returns null when nothing was saved.
     */
    static void saveLastMessageTime(Date lastMessageTime){
        PreferencesUtils.putString(LASConfig.getApplicationContext(),PREFERENCES_NAME, "lastMessageFromServer", LASUtils.dateToString(lastMessageTime));
    }

    static Date getLastMessageTime(){
        String lastMessageTime = PreferencesUtils.getString(LASConfig.getApplicationContext(),PREFERENCES_NAME,"lastMessageFromServer",null);
        Date result = null;
        if(lastMessageTime!=null){
            result = LASUtils.stringToDate(lastMessageTime);
        }
        return result;
    }

    public static void allowAlertNewMessage(boolean allowed){
        PreferencesUtils.putBoolean(LASConfig.getApplicationContext(), PREFERENCES_NAME, "alertNewMessage", allowed);
    }

    /**
     * Either stored value may be null, when no issue was set or no time saved; the result reaches
     * callback through the MessageCountCallback wrapper.
     */
    public static void getMessageCountInBackground(CountCallback callback){
        Date lastMessageTime = getLastMessageTime();
        LASIssueManager.findNewMessages(getIssueId()
                , lastMessageTime, new MessageCountCallback(callback));
    }

    /**
     * Defaults to true, so alerts are on until false is stored, and again after
     * setCurrentIssue(null) clears the file.
     */
    public static boolean isAlertNewMessage(){
        return PreferencesUtils.getBoolean(LASConfig.getApplicationContext(),PREFERENCES_NAME, "alertNewMessage",true);
    }

    /**
     * Both launchers build an explicit intent naming the target activity and start it from the
     * given context.
     */
    public static void openFaqs(Context context){
        Intent intent = new Intent();
        intent.setClass(context, LASFaqListActivity.class);
        context.startActivity(intent);
    }

    public static void openConversation(Context context){
        Intent intent = new Intent();
        intent.setClass(context, LASConversationActivity.class);
        context.startActivity(intent);
    }

    public static void setOnScoreClickedCallback(LASDialogFragment.ClickScoreCallback callback){
        LASHelpCenter.clickScoreCallback = callback;
    }

    static LASDialogFragment.ClickScoreCallback getOnScoreClickedCallback(){
        return LASHelpCenter.clickScoreCallback;
    }

    /**
     * A null issue clears the help center's whole preferences file, not just issueId, so the alert
     * flag and the last message time are reset too.
     */
    public static void setCurrentIssue(LASIssue issue){
        if(issue==null){
            PreferencesUtils.clear(LASConfig.getApplicationContext(), PREFERENCES_NAME);
        }else{
            PreferencesUtils.putString(LASConfig.getApplicationContext(), PREFERENCES_NAME, "issueId", issue.getObjectId());
        }
    }

    /**
     * Returns null until setCurrentIssue stores an issue, and again after setCurrentIssue(null).
     */
    static String getIssueId(){
        return PreferencesUtils.getString(LASConfig.getApplicationContext(), PREFERENCES_NAME, "issueId", null);
    }

}

// Stand-in: the engine's native half under Robolectric. GameDispatcher.postMsgFromJava is native and no engine library
// exists here, so this shadow of that one method receives what the app sends to the engine.
package start;

import com.bravavo.game.GameDispatcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(GameDispatcher.class)
public class ShadowGameDispatcher {

    /** Told of each message as the engine gets it. */
    public interface Listener {
        void onMessage(String id, String msg);
    }

    private static final List<String[]> sReceived = new ArrayList<String[]>();
    private static Listener sListener;

    @Implementation
    protected static void postMsgFromJava(String strMsgID, String strMsg) {
        Listener listener;
        synchronized (sReceived) {
            sReceived.add(new String[]{strMsgID, strMsg});
            listener = sListener;
        }
        if (listener != null) {
            listener.onMessage(strMsgID, strMsg);
        }
    }

    /** The messages the engine got so far, each {id, msg}. */
    public static List<String[]> received() {
        synchronized (sReceived) {
            return new ArrayList<String[]>(sReceived);
        }
    }

    /** The last message the engine got with this id, or null. */
    public static String last(String id) {
        List<String[]> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i)[0].equals(id)) {
                return all.get(i)[1];
            }
        }
        return null;
    }

    public static void setListener(Listener listener) {
        synchronized (sReceived) {
            sListener = listener;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sReceived) {
            sReceived.clear();
            sListener = null;
        }
    }
}

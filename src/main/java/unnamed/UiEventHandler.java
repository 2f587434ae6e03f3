/*
 * Handler on a given looper that receives the posted payload and listener set and calls onUIEvent
 * on each listener.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import as.leap.EventListener;

import java.util.Iterator;
import java.util.Set;

public final class UiEventHandler extends Handler {

    public UiEventHandler(final Looper looper)
    {
        super(looper);
    }

    @Override
    public void handleMessage(final Message message)
    {
        // Only message code 1 is known; any other code leaves the switch and throws
        // AssertionError.
        switch(message.what)
        {
            case 1 :
                // first is the payload and second the listener set, matching the Pair built in
                // EventDispatchTask.
                final Pair pair = (Pair)message.obj;
                final Iterator iterator = ((Set)pair.second).iterator();
                while(iterator.hasNext())
                {
                    final EventListener eventlistener = (EventListener)iterator.next();
                    eventlistener.onUIEvent(pair.first);
                }
                return ;
        }
        throw new AssertionError("unknown message");
    }
}

/*
 * Checks once a second until marketing is marked ready, then drains the pending message queue into
 * the marketing handler. A null from poll, which can happen if the queue empties between the check
 * and the poll, is skipped.
 */
package unnamed;

import android.os.Message;

import as.leap.LASMarketing;

public final class MessageQueueDispatcher implements Runnable {
    @Override
    public void run() {
        while (!LASMarketing.isReady()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
        }
        while (!LASMarketing.getPendingMessages().isEmpty()) {
            final Message message = (Message) LASMarketing.getPendingMessages().poll();
            if (message != null) {
                LASMarketing.getHandler().enqueueMessage(message);
            }
        }
    }
}

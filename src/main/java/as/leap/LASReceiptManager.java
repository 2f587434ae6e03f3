package as.leap;

import as.leap.callback.VerifyReceiptCallback;

import unnamed.ReceiptRequest;

/**
 * Verifies store receipts with the cloud.
 */
public final class LASReceiptManager {

    private LASReceiptManager() {
    }

    /**
     * Sends the receipt to the cloud; the callback gets null when the receipt is valid.
     */
    public static void verifyReceiptInBackground(LASReceipt receipt, VerifyReceiptCallback callback) {
        // Each call builds its own request from the receipt and hands it the callback.
        new ReceiptRequest(receipt).execute(callback);
    }
}

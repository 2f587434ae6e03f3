/*
 * Checks store receipt verification and role persistence against the test cloud. verify turns the
 * asynchronous receipt call into its error, or null on success. Receipts from both stores fail
 * with code 700 until UserRoutes registers them on the server. Roles are saved with
 * RoleSaveOpFactory and fetched back through a RoleRequest.
 */
package as.leap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.callback.VerifyReceiptCallback;
import as.leap.exception.LASException;
import cloudapi.CloudServer;
import cloudapi.UserRoutes;
import unnamed.ApiRequest;
import unnamed.RoleRequest;
import unnamed.RoleSaveOpFactory;

/** Store receipts verified by the cloud (refused until it knows them); roles saved and fetched. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptRoleTest {

    private static LASException verify(LASReceipt receipt) throws Exception {
        final CloudTestSupport.Result<Void> r = new CloudTestSupport.Result<Void>();
        LASReceiptManager.verifyReceiptInBackground(receipt, new VerifyReceiptCallback() {
            @Override
            public void done(LASException e) {
                r.set(null, e);
            }
        });
        // Only the error is returned; null means the receipt was accepted.
        return r.await().error;
    }

    @Test
    public void receiptsAreRefusedUntilTheCloudKnowsThem() throws Exception {
        CloudServer server = CloudTestSupport.initSdk();
        LASGooglePlayReceipt google = new LASGooglePlayReceipt();
        google.setToken("gp-token-c6");
        google.setOrderId("GPA.c6");
        google.setProductId("coins_100");
        google.setPurchaseTime(1400000000000L);
        LASAmazonReceipt amazon = new LASAmazonReceipt("amz-user", "amz-receipt-c6");

        assertEquals(700, verify(google).getCode());
        assertEquals(700, verify(amazon).getCode());
        // The Google Play receipt is registered by its token and the Amazon one by its receipt
        // string.
        UserRoutes.of(server).validReceipt("GooglePlay", "gp-token-c6").validReceipt("Amazon", "amz-receipt-c6");
        assertEquals(null, verify(google));
        assertEquals(null, verify(amazon));
    }

    @Test
    public void rolesAreSavedAndFetched() throws Exception {
        CloudTestSupport.initSdk();
        LASRole role = new LASRole();
        role.setName("c6admins");
        role.put("level", 9);
        final CloudTestSupport.Result<Void> saved = new CloudTestSupport.Result<Void>();
        // RoleSaveOpFactory is passed as the extra argument, and a successful save gives the role
        // an objectId.
        LASDataManager.saveInBackground(role, new SaveCallback() {
            @Override
            public void done(LASException e) {
                saved.set(null, e);
            }
        }, new RoleSaveOpFactory());
        saved.get();
        assertNotNull(role.getObjectId());

        final CloudTestSupport.Result<LASRole> fetched = new CloudTestSupport.Result<LASRole>();
        // The fetch fills this shell as well as passing a role to the callback, which is why the
        // level is read from the shell.
        LASRole shell = LASObject.createWithoutData(LASRole.class, role.getObjectId());
        new RoleRequest<LASRole>(ApiRequest.RequestType.FETCH, shell).execute(new GetCallback<LASRole>() {
            @Override
            public void done(LASRole r, LASException e) {
                fetched.set(r, e);
            }
        });
        assertEquals("c6admins", fetched.get().getName());
        assertEquals(9, shell.getInt("level"));
    }
}

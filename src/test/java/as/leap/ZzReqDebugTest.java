package as.leap;

import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzReqDebugTest {
    @Test
    public void debug() throws Exception {
        CloudTestSupport.initSdk();
        LASInstallation inst = LASInstallation.getCurrentInstallation();
        final CloudTestSupport.Result<Void> r = new CloudTestSupport.Result<Void>();
        LASInstallationManager.saveInBackground(inst, new SaveCallback() {
            public void done(LASException e) { r.set(null, e); }
        });
        r.get();
        System.out.println("DBG saved id=" + inst.getObjectId() + " iid=" + inst.getInstallationId());
        final CloudTestSupport.Result<LASInstallation> f = new CloudTestSupport.Result<LASInstallation>();
        LASInstallationManager.fetchInBackground(inst, new GetCallback<LASInstallation>() {
            public void done(LASInstallation o, LASException e) { f.set(o, e); }
        });
        System.out.println("DBG fetched " + f.get().getString("deviceType") + " " + f.value.getObjectId());
        final CloudTestSupport.Result<LASInstallation> g = new CloudTestSupport.Result<LASInstallation>();
        TestUtils.findByInstallationId(inst, new GetCallback<LASInstallation>() {
            public void done(LASInstallation o, LASException e) { g.set(o, e); }
        });
        System.out.println("DBG found " + g.get().getObjectId() + " " + g.value.getString("installationId") + " match=" + TestUtils.isInstallationIdMatchesDisk(inst));
    }
}

package unnamed;

import as.leap.CloudTestSupport;
import as.leap.LASUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchUsersTest {
    @Test
    public void t() throws Exception {
        CloudTestSupport.initSdk();
        LASUser.logOut();
        LASUser user = new LASUser();
        user.setUserName("x");
        user.setPassword("y");
        user.setEmail("e@x");
        UserRequest r = new UserRequest(ApiRequest.RequestType.SIGN_UP, user);
        System.out.println("URL " + r.buildUrl() + " mode " + r.getMode());
        System.out.println("BODY " + r.buildBody());
        System.out.println("HDR " + r.addSessionHeader(null));
    }
}

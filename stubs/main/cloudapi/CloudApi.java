/*
 * Stand-in: starts the cloud API replacement (CloudServer) on loopback with every area's REST calls registered.
 * Point the SDK at it with TestUtils.useRestServer(server.api()) (and useFileServer / useAnalyticsServer).
 */
package cloudapi;

public final class CloudApi {

    private CloudApi() {
    }

    /** Creates a server that accepts this app id and client key, registers each area's routes and starts it. */
    public static CloudServer start(String appId, String clientKey) throws Exception {
        CloudServer server = new CloudServer(appId, clientKey);
        // Before CoreRoutes: a password change goes to classes/_User/<id>, which the user routes answer.
        UserRoutes.register(server);
        CoreRoutes.register(server);
        FileRoutes.register(server);
        AdRoutes.register(server);
        HelpRoutes.register(server);
        return server.start();
    }
}

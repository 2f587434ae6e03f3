// Stand-in: the push service client (GCM). It hands out registration ids itself; a push arrives as
// the service's broadcast "com.google.android.c2dm.intent.RECEIVE" carrying the message's data as extras.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final Map<String, GoogleCloudMessaging> instances = new HashMap<String, GoogleCloudMessaging>();

    private final String packageName;
    private final Map<String, String> registrations = new HashMap<String, String>();

    private GoogleCloudMessaging(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        String packageName = context.getPackageName();
        GoogleCloudMessaging gcm = instances.get(packageName);
        if (gcm == null) {
            gcm = new GoogleCloudMessaging(packageName);
            instances.put(packageName, gcm);
        }
        return gcm;
    }

    /**
     * Registers this app for the given sender ids; registering again for the same senders gives the same id.
     */
    public synchronized String register(String... senderIds) throws IOException {
        // The real client blocks on the network and throws IOException on the main thread. This
        // one answers at once on any thread.
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder key = new StringBuilder();
        for (String senderId : senderIds) {
            key.append(senderId).append(',');
        }
        String id = registrations.get(key.toString());
        if (id == null) {
            id = "APA91" + UUID.nameUUIDFromBytes((packageName + ":" + key).getBytes("UTF-8")).toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            registrations.put(key.toString(), id);
        }
        return id;
    }

    /**
     * The type of a received message: the intent's "message_type" extra, a plain message when it has none.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}

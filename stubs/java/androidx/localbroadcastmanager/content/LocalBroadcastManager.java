// Stand-in for androidx LocalBroadcastManager: getInstance() gets it for the app and
// sendBroadcast() sends the intent as a broadcast limited to the app's own package.
package androidx.localbroadcastmanager.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        // A new manager on every call, unlike androidx, which keeps one per process.
        return new LocalBroadcastManager(context.getApplicationContext());
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }
}

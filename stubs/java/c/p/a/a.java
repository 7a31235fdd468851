// Stand-in for androidx LocalBroadcastManager (obfuscated c.p.a.a): b() gets it for the app and
// d() sends the intent as a broadcast limited to the app's own package.
package c.p.a;

import android.content.Context;
import android.content.Intent;

public class a {
    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a b(Context context) {
        return new a(context.getApplicationContext());
    }

    public void d(Intent intent) {
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }
}

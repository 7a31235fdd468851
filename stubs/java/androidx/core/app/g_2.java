// Stand-in for androidx NotificationCompat.Action: icon, title and the intent it fires.
package androidx.core.app;

import android.app.PendingIntent;

public class g_2 {
    final int icon;
    final CharSequence title;
    final PendingIntent intent;

    public g_2(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}

// Stand-in for androidx NotificationCompat.BigTextStyle: e() big content title, f() summary,
// d() big text.
package androidx.core.app;

import android.app.Notification;

public class i {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    public i e(CharSequence title) {
        style.setBigContentTitle(title);
        return this;
    }

    public i f(CharSequence summary) {
        style.setSummaryText(summary);
        return this;
    }

    public i d(CharSequence text) {
        style.bigText(text);
        return this;
    }
}

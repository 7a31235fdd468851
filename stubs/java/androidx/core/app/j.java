// Stand-in for androidx NotificationCompat.Builder (obfuscated names as called), built on
// android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public class j {
    private final Notification.Builder builder;
    public ArrayList<g_2> b = new ArrayList<>();

    public j(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    public j f(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public j q(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public j h(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public j g(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public j l(int argb, int onMs, int offMs) {
        builder.setLights(argb, onMs, offMs);
        return this;
    }

    public j s(i style) {
        builder.setStyle(style.style);
        return this;
    }

    public j c(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public j o(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public Notification a() {
        for (g_2 action : b) {
            builder.addAction(new Notification.Action.Builder(action.icon, action.title, action.intent).build());
        }
        return builder.build();
    }
}

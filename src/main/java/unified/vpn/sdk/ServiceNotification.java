/*
 * Builds the service's notification. It registers a low-importance channel with id "vpn", then
 * builds a notification on that channel from the title and message in the given data.
 */
package unified.vpn.sdk;

import android.app.*;
import android.content.*;

record ServiceNotification(Context context) {
  Notification create(NotificationData data) {
    context.getSystemService(NotificationManager.class).createNotificationChannel(
        new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
    return new Notification.Builder(context, "vpn").setContentTitle(data.title()).setContentText(data.message())
        .setSmallIcon(android.R.drawable.stat_sys_warning).build();
  }
}

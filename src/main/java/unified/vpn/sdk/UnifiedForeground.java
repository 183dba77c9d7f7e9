/*
 * Declares how to move the service into and out of the foreground with a notification.
 */
package unified.vpn.sdk;

import android.app.*;

public interface UnifiedForeground {
  void startForeground(Notification notification);
  void stopForeground(boolean removeNotification);
}

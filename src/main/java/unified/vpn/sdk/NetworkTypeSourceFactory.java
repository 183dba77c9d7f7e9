/*
 * Produces a NetworkTypeSource that reads the active network on each call and returns its type
 * name, or "none" when no network is active.
 */
package unified.vpn.sdk;

import android.content.*;
import java.util.concurrent.*;

public class NetworkTypeSourceFactory {
  private final ManagerProvider managerProvider;

  public NetworkTypeSourceFactory(Context context, ManagerProvider managerProvider,
      ConnectionObserverFactory connectionObserverFactory) {
    this.managerProvider = managerProvider;
  }

  public NetworkTypeSource create(ScheduledExecutorService executor) {
    return () -> ConnectionInfo.of(managerProvider.getConnectivityManager()).networkType();
  }
}

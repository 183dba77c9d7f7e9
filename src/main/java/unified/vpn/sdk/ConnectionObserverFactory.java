/*
 * Builds a ConnectionObserver; ReconnectService obtains this factory by the class name held in
 * ReconnectSettings.
 */
package unified.vpn.sdk;

import android.content.*;
import java.util.concurrent.*;

public class ConnectionObserverFactory {
  public ConnectionObserver create(Context context, ScheduledExecutorService executor) {
    return new ConnectionObserver(context, executor);
  }
}

/*
 * Watches connectivity broadcasts and calls the consumer on the given executor only when the
 * network snapshot actually changes. The returned subscription unregisters the receiver.
 */
package unified.vpn.sdk;

import android.content.*;
import android.net.*;
import java.util.concurrent.*;
import java.util.function.*;

public record ConnectionObserver(Context context, Executor executor) {
  public ConnectionSubscription start(String tag, Consumer<ConnectionInfo> consumer) {
    ConnectivityManager connectivityManager = new ManagerProvider(context).getConnectivityManager();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      // Seeded at registration, so a broadcast that arrives with an unchanged state does not fire
      // the consumer.
      private ConnectionInfo last = ConnectionInfo.of(connectivityManager);

      public void onReceive(Context context, Intent intent) {
        ConnectionInfo info = ConnectionInfo.of(connectivityManager);
        // Record equality compares type name and connected flag: WIFI/true followed by WIFI/true
        // is dropped, while WIFI/true followed by WIFI/false is delivered.
        if (!info.equals(last)) {
          last = info;
          executor.execute(() -> consumer.accept(info));
        }
      }
    };
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    return () -> context.unregisterReceiver(receiver);
  }
}

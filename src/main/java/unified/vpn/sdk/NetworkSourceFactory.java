/*
 * Returns a source bound to one ConnectivityManager whose getActiveNetwork is queried again on
 * every call.
 */
package unified.vpn.sdk;

import android.content.*;

public final class NetworkSourceFactory {
  public static NetworkSource create(Context context) {
    return new ManagerProvider(context).getConnectivityManager()::getActiveNetwork;
  }
}

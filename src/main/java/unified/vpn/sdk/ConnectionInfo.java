package unified.vpn.sdk;

import android.net.*;

/**
 * Snapshot of the active network's type name and connected flag.
 */
public record ConnectionInfo(String networkType, boolean connected) {
  public static ConnectionInfo of(ConnectivityManager connectivityManager) {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    // No active network maps to type "none" and not connected, so callers never get null.
    return info == null ? new ConnectionInfo("none", false) : new ConnectionInfo(info.getTypeName(), info.isConnected());
  }
}

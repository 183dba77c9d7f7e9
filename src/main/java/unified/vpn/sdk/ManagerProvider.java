/*
 * Looks up the system ConnectivityManager from the given context.
 */
package unified.vpn.sdk;

import android.content.*;
import android.net.*;

public record ManagerProvider(Context context) {
  public ConnectivityManager getConnectivityManager() {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }
}

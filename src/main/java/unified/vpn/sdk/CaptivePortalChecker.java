/*
 * Check run before credentials load; a thrown VpnException aborts the start.
 */
package unified.vpn.sdk;

import android.content.*;

public interface CaptivePortalChecker {
  void check(Context context, VpnRouter vpnRouter) throws VpnException;
}

/*
 * Declares how to get the system's VPN consent intent and whether always-on or lockdown mode is
 * set.
 */
package unified.vpn.sdk;

import android.content.*;

public interface SystemVpn {
  Intent prepareIntent(Context context);
  boolean isAlwaysOnCompat();
  boolean isLockdownEnabledCompat();
}

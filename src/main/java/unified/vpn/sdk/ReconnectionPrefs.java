/*
 * Persists the reconnection-scheduled flag in private SharedPreferences so it survives process
 * death; it reads false until it is set.
 */
package unified.vpn.sdk;

import android.content.*;

public record ReconnectionPrefs(SharedPreferences prefs) {
  public ReconnectionPrefs(Context context) {
    this(context.getSharedPreferences("unified.vpn.sdk.reconnection", Context.MODE_PRIVATE));
  }

  public boolean isReconnectionScheduled() { return prefs.getBoolean("scheduled", false); }
  /**
   * apply updates the in-memory value at once and writes to disk in the background.
   */
  public void setReconnectionScheduled(boolean scheduled) { prefs.edit().putBoolean("scheduled", scheduled).apply(); }
}

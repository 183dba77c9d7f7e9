/*
 * Turns changes in the config preferences into listener callbacks. Registering replays the current
 * values of four keys. After that, each changed key is matched by its name to a reconnect, captive
 * portal, notification or transport update. Classes named in the preferences are inflated with
 * ClassInflator, and inflation errors are logged instead of thrown.
 */
package unified.vpn.sdk;

import android.content.*;
import com.anchorfree.toolkit.clz.*;

public class VpnConfigController implements SharedPreferences.OnSharedPreferenceChangeListener {
  private static final Logger LOGGER = Logger.create("VpnConfigController");
  private final SharedPreferences prefs;
  private VpnConfigChangeListener listener;

  public VpnConfigController(Context context) {
    prefs = context.getSharedPreferences("unified.vpn.sdk.config", Context.MODE_PRIVATE);
  }

  public void registerChangeListener(VpnConfigChangeListener listener) {
    this.listener = listener;
    prefs.registerOnSharedPreferenceChangeListener(this);
    // Replaying gives a new listener the current config without waiting for a change. Reconnect
    // settings arrive first and the transport arrives last.
    for (String key : new String[]{"use_paused_state", "captive_portal_checker", "notification_title", "transport_factory"}) {
      onSharedPreferenceChanged(prefs, key);
    }
  }

  public void unregisterChangeListener() {
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    listener = null;
  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The field is copied first, so an unregister during this call does not leave it null partway
    // through.
    VpnConfigChangeListener listener = this.listener;
    try {
      // Android passes a null key when the preferences are cleared, and that produces no callback.
      if (listener == null || key == null) {
        return;
      } else if (key.equals("use_paused_state") || key.equals("connection_observer_factory")) {
        // Either key rebuilds both settings. Missing values default to the
        // ConnectionObserverFactory class name and false.
        listener.onReconnectionSettingChanged(new ReconnectSettings(prefs.getString("connection_observer_factory",
            ConnectionObserverFactory.class.getName()), prefs.getBoolean("use_paused_state", false)));
      } else if (key.equals("captive_portal_checker") && prefs.contains(key)) {
        listener.onCaptivePortalChanged(ClassInflator.inflate(prefs.getString(key, null)));
      } else if (key.startsWith("notification_")) {
        listener.update(new NotificationData(prefs.getString("notification_title", "VPN"),
            prefs.getString("notification_message", "Reconnecting")));
      } else if (key.endsWith("_factory") && prefs.contains("transport_factory")) {
        listener.onVpnTransportChanged(ClassInflator.inflate(prefs.getString("transport_factory", null)),
            ClassInflator.inflate(prefs.getString("network_probe_factory", NetworkProbeFactory.class.getName())));
      }
    } catch (ClassInflateException e) {
      // On a failed inflation the listener is not called and keeps its previous value.
      LOGGER.error(e);
    }
  }
}

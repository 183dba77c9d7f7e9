/*
 * Forwards every listener call to the wrapped listener as a task on the given executor. The caller
 * returns at once, and the wrapped listener runs on the executor's threads.
 */
package unified.vpn.sdk;

import java.util.concurrent.*;

public record VpnConfigChangeThreadWrapListener(Executor executor, VpnConfigChangeListener listener)
    implements VpnConfigChangeListener {
  public void onVpnTransportChanged(TransportFactory vpnTransportFactory, NetworkProbeFactory networkProbeFactory) {
    // Arguments are captured at call time. Calls keep their order only if the executor runs tasks
    // one at a time.
    executor.execute(() -> listener.onVpnTransportChanged(vpnTransportFactory, networkProbeFactory));
  }

  public void onReconnectionSettingChanged(ReconnectSettings reconnectSettings) {
    executor.execute(() -> listener.onReconnectionSettingChanged(reconnectSettings));
  }

  public void onCaptivePortalChanged(CaptivePortalChecker captivePortalChecker) {
    executor.execute(() -> listener.onCaptivePortalChanged(captivePortalChecker));
  }

  public void update(NotificationData connectingNotification) {
    executor.execute(() -> listener.update(connectingNotification));
  }
}

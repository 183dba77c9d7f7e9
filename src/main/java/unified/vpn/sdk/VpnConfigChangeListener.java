/*
 * Receives config changes: the transport and probe factories, reconnect settings, the captive
 * portal checker, and the connecting notification.
 */
package unified.vpn.sdk;

public interface VpnConfigChangeListener {
  void onVpnTransportChanged(TransportFactory vpnTransportFactory, NetworkProbeFactory networkProbeFactory);
  void onReconnectionSettingChanged(ReconnectSettings reconnectSettings);
  void onCaptivePortalChanged(CaptivePortalChecker captivePortalChecker);
  void update(NotificationData connectingNotification);
}

package unified.vpn.sdk;

interface IRemoteVpnStateListener {
  void vpnStateChanged(in VpnState state);
  void vpnError(in ExceptionContainer e);
}

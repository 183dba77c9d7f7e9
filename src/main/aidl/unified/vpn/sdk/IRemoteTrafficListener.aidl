package unified.vpn.sdk;

interface IRemoteTrafficListener {
  void onTrafficUpdate(long tx, long rx);
}

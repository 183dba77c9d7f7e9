package unified.vpn.sdk;

interface IRemoteServerMessageListener {
  void onServerMessage(String message);
}

package unified.vpn.sdk;

interface IRemoteCompletableCallback {
  void onComplete();
  void onError(in ExceptionContainer e);
}

package unified.vpn.sdk;

import android.os.Bundle;

interface IVpnControlService {
  void startVpn(String virtualLocation, String reason, in AppPolicy appPolicy, in Bundle extra, IRemoteCompletableCallback callback);
  void stopVpn(String reason, IRemoteCompletableCallback callback);
  void updateConfig(String virtualLocation, String reason, in Bundle extra, IRemoteCompletableCallback callback);
  void requestVpnPermission(IRemoteCompletableCallback callback);
  void startVpnAlwaysOn();
  void performReconnection();
  VpnState getState();
  long getStartVpnTimestamp();
  TrafficStats getTrafficStats();
  ConnectionStatus getConnectionStatus();
  VpnServiceCredentials getLastStartCredentials();
  String getLogDump();
  int getScannedConnectionsCount(String fileName);
  int getSessionScannedConnectionsCount();
  void resetScannedConnectionsCount();
  void enableS2Channel();
  boolean protect(int socket);
  void setServerNameReported(String name);
  void callVoidOperation(int opType, in Bundle params);
  Bundle callBundleOperation(int opType, in Bundle params);
  void startPerformanceTest(String ip, String config);
  void abortPerformanceTest();
  void crashVpn();
  void listenVpnState(IRemoteVpnStateListener listener);
  void removeVpnStateListener(IRemoteVpnStateListener listener);
  void listenTraffic(IRemoteTrafficListener listener);
  void removeTrafficListener(IRemoteTrafficListener listener);
  void listenMessages(IRemoteServerMessageListener listener);
  void removeMessageListener(IRemoteServerMessageListener listener);
  void listenVpnCallback(IRemoteVpnDataCallback callback);
  void removeVpnCallback(IRemoteVpnDataCallback callback);
}

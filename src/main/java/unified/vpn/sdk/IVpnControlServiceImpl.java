/*
 * Binder stub that client processes call; it turns each AIDL call into a call on UnifiedVpn or the
 * listener registry. Start, stop, config update, permission request, always-on start and
 * reconnection are queued on the executor, so the binder thread returns at once and results come
 * back through the remote callback. Queries and listener registration run directly on the calling
 * binder thread. toCallback adapts a remote callback to the internal CompletableCallback.
 */
package unified.vpn.sdk;

import android.os.*;
import java.util.concurrent.*;

class IVpnControlServiceImpl extends IVpnControlService.Stub {
  private final UnifiedVpn unifiedVpn;
  private final VpnRouter vpnRouter;
  private final UnifiedVpnListener unifiedVpnListener;
  private final Executor executor;
  private final Logger logger;

  IVpnControlServiceImpl(UnifiedVpn unifiedVpn, VpnRouter vpnRouter, UnifiedVpnListener unifiedVpnListener,
      Executor executor, Logger logger) {
    this.unifiedVpn = unifiedVpn;
    this.vpnRouter = vpnRouter;
    this.unifiedVpnListener = unifiedVpnListener;
    this.executor = executor;
    this.logger = logger;
  }

  public void startVpn(String virtualLocation, String reason, AppPolicy appPolicy, Bundle extra, IRemoteCompletableCallback callback) {
    // Passes false as the from-reconnect argument, unlike AFVpnService.startVpn, which passes
    // true.
    executor.execute(() -> unifiedVpn.start(virtualLocation, reason, false, appPolicy, extra, toCallback(callback, logger)));
  }

  public void stopVpn(String reason, IRemoteCompletableCallback callback) {
    // No cause is given for a client-requested stop.
    executor.execute(() -> unifiedVpn.stopVpn(reason, toCallback(callback, logger), null));
  }

  public void updateConfig(String virtualLocation, String reason, Bundle extra, IRemoteCompletableCallback callback) {
    // The remote callback is passed on unconverted.
    executor.execute(() -> unifiedVpn.updateConfig(virtualLocation, reason, extra, callback));
  }

  public void requestVpnPermission(IRemoteCompletableCallback callback) {
    executor.execute(() -> unifiedVpn.requestVpnPermission(callback));
  }

  public void startVpnAlwaysOn() { executor.execute(unifiedVpn::performStartVpnAlwaysOn); }
  public void performReconnection() { executor.execute(unifiedVpn::performReconnection); }
  /**
   * Read directly on the binder thread rather than queued, so it may report a state while a queued
   * start or stop is still pending.
   */
  public VpnState getState() { return unifiedVpn.getState(); }
  public long getStartVpnTimestamp() { return unifiedVpn.getStartVpnTimestamp(); }
  public TrafficStats getTrafficStats() { return unifiedVpn.getTrafficStats(); }
  public ConnectionStatus getConnectionStatus() { return unifiedVpn.getConnectionStatus(); }
  public VpnServiceCredentials getLastStartCredentials() { return unifiedVpn.getLastStartCredentials(); }
  public String getLogDump() { return unifiedVpn.getLogDump(); }
  public int getScannedConnectionsCount(String fileName) { return unifiedVpn.getScannedConnectionsCount(fileName); }
  public int getSessionScannedConnectionsCount() { return unifiedVpn.getSessionScannedConnectionsCount(); }
  public void resetScannedConnectionsCount() { unifiedVpn.resetScannedConnectionsCount(); }
  public void enableS2Channel() { unifiedVpn.enableS2Channel(); }
  /**
   * Lets a client ask the service's router to keep a socket out of the tunnel.
   */
  public boolean protect(int socket) { return vpnRouter.bypassSocket(socket); }
  public void setServerNameReported(String name) { unifiedVpn.setServerNameReported(name); }
  public void callVoidOperation(int opType, Bundle params) { unifiedVpn.callVoidOperation(opType, params); }
  public Bundle callBundleOperation(int opType, Bundle params) { return unifiedVpn.callBundleOperation(opType, params); }
  public void startPerformanceTest(String ip, String config) { unifiedVpn.startPerformanceTest(ip, config); }
  public void abortPerformanceTest() { unifiedVpn.abortPerformanceTest(); }
  public void crashVpn() { unifiedVpn.crashVpn(); }
  /**
   * Listener registration calls are forwarded synchronously on the binder thread.
   */
  public void listenVpnState(IRemoteVpnStateListener listener) { unifiedVpnListener.listenVpnState(listener); }
  public void removeVpnStateListener(IRemoteVpnStateListener listener) { unifiedVpnListener.removeVpnStateListener(listener); }
  public void listenTraffic(IRemoteTrafficListener listener) { unifiedVpnListener.listenTraffic(listener); }
  public void removeTrafficListener(IRemoteTrafficListener listener) { unifiedVpnListener.removeTrafficListener(listener); }
  public void listenMessages(IRemoteServerMessageListener listener) { unifiedVpnListener.listenMessages(listener); }
  public void removeMessageListener(IRemoteServerMessageListener listener) { unifiedVpnListener.removeMessageListener(listener); }
  public void listenVpnCallback(IRemoteVpnDataCallback listener) { unifiedVpnListener.listenVpnCallback(listener); }
  public void removeVpnCallback(IRemoteVpnDataCallback listener) { unifiedVpnListener.removeVpnCallback(listener); }

  /**
   * Adapter so internal code can report results without handling RemoteException; a failed
   * delivery, such as to a dead client process, is logged and dropped.
   */
  static CompletableCallback toCallback(IRemoteCompletableCallback callback, Logger logger) {
    return new CompletableCallback() {
      public void complete() {
        try {
          callback.onComplete();
        } catch (RemoteException e) {
          logger.error(e);
        }
      }

      public void error(VpnException e) {
        try {
          // Wrapped in ExceptionContainer because a VpnException cannot be written to a parcel
          // directly.
          callback.onError(new ExceptionContainer(e));
        } catch (RemoteException re) {
          logger.error(re);
        }
      }
    };
  }
}

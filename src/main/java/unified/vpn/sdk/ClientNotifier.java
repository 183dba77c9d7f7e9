/*
 * Fans VPN events out to remote listeners in other processes. Four RemoteCallbackLists hold state,
 * traffic, server-message and data-call listeners, and every notify method goes through one
 * synchronized broadcast. Traffic figures are also stored in StateHolder. A new state listener
 * gets the current state at once instead of waiting for the next change.
 */
package unified.vpn.sdk;

import android.os.*;

public class ClientNotifier {
  /**
   * Lets a single broadcast loop call any listener method that may throw RemoteException.
   */
  private interface Call<T> {
    void call(T listener) throws RemoteException;
  }

  private final Logger logger;
  private final StateHolder stateHolder;
  private final RemoteCallbackList<IRemoteVpnStateListener> stateListeners = new RemoteCallbackList<>();
  private final RemoteCallbackList<IRemoteTrafficListener> trafficListeners = new RemoteCallbackList<>();
  private final RemoteCallbackList<IRemoteServerMessageListener> messageListeners = new RemoteCallbackList<>();
  private final RemoteCallbackList<IRemoteVpnDataCallback> vpnCallbacks = new RemoteCallbackList<>();

  public ClientNotifier(Logger logger, StateHolder stateHolder) {
    this.logger = logger;
    this.stateHolder = stateHolder;
  }

  void listenVpnState(IRemoteVpnStateListener listener) {
    stateListeners.register(listener);
    try {
      // Sends the current state right away so a late subscriber starts in sync; a RemoteException
      // here is only logged.
      listener.vpnStateChanged(stateHolder.getState());
    } catch (RemoteException e) {
      logger.error(e);
    }
  }

  void listenTraffic(IRemoteTrafficListener listener) { trafficListeners.register(listener); }
  void listenMessages(IRemoteServerMessageListener listener) { messageListeners.register(listener); }
  void listenVpnCallback(IRemoteVpnDataCallback callback) { vpnCallbacks.register(callback); }
  void removeVpnStateListener(IRemoteVpnStateListener listener) { stateListeners.unregister(listener); }
  void removeTrafficListener(IRemoteTrafficListener listener) { trafficListeners.unregister(listener); }
  void removeMessageListener(IRemoteServerMessageListener listener) { messageListeners.unregister(listener); }
  void removeVpnCallback(IRemoteVpnDataCallback callback) { vpnCallbacks.unregister(callback); }

  public void notifyVpnStateChanged(VpnState state) {
    broadcast(stateListeners, listener -> listener.vpnStateChanged(state));
  }

  public void notifyVpnError(VpnException e) {
    broadcast(stateListeners, listener -> listener.vpnError(new ExceptionContainer(e)));
  }

  public void notifyTraffic(long tx, long rx) {
    TrafficStats stats = new TrafficStats();
    stats.bytesTx = tx;
    stats.bytesRx = rx;
    // Stored before broadcasting, so callers that poll StateHolder see the same numbers the
    // listeners receive.
    stateHolder.setTrafficStats(stats);
    broadcast(trafficListeners, listener -> listener.onTrafficUpdate(tx, rx));
  }

  public void notifyServerMessage(String message) {
    broadcast(messageListeners, listener -> listener.onServerMessage(message));
  }

  public void notifyVpnCall(Bundle params) { broadcast(vpnCallbacks, listener -> listener.onVpnCall(params)); }

  /**
   * Synchronized because a RemoteCallbackList allows only one beginBroadcast at a time, and a
   * second concurrent one throws IllegalStateException.
   */
  private synchronized <T extends IInterface> void broadcast(RemoteCallbackList<T> listeners, Call<T> call) {
    // Walks from the last index down to 0; a RemoteException from one listener is logged and the
    // remaining listeners are still called.
    for (int i = listeners.beginBroadcast() - 1; i >= 0; i--) {
      try {
        call.call(listeners.getBroadcastItem(i));
      } catch (RemoteException e) {
        logger.error(e);
      }
    }
    // finishBroadcast must follow every beginBroadcast, even when listeners failed, or the next
    // broadcast on that list fails.
    listeners.finishBroadcast();
  }
}

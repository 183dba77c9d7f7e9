/*
 * Runs the VPN connection state machine on one executor. start moves through
 * CONNECTING_PERMISSIONS, CONNECTING_CREDENTIALS and CONNECTING_VPN to CONNECTED, and any failure
 * goes through disconnect, which closes the tunnel descriptor, returns to IDLE and reports the
 * error. Every state change reaches StateHolder, the remote listeners and the reporter. When the
 * current transport drops while connected, the reconnect manager resumes with the last start
 * arguments; otherwise the session ends. The transport and reconnect manager are set after
 * construction, and start fails until a transport is present.
 */
package unified.vpn.sdk;

import android.content.*;
import android.os.*;
import com.anchorfree.toolkit.utils.*;
import java.util.concurrent.*;
import bolts.*;

public class ServiceControl implements TransportErrorCollector.Processor {
  public interface ControlListener {
    ParcelFileDescriptor establish(VpnTunParams vpnTunParams) throws VpnException;
    void closeFileDescriptor();
  }

  private final ServiceCredentials serviceCredentials;
  private final Logger logger;
  private final StateHolder stateHolder;
  private final ClientNotifier clientNotifier;
  private final ServiceReporter serviceReporter;
  private final ControlListener controlListener;
  private final StartArgumentsHelper startArgumentsHelper;
  private final ServicePermissions servicePermissions;
  private final Executor executor;
  private ReconnectService reconnectManager;
  private VpnTransport vpnTransport;
  private volatile VpnServiceCredentials lastStartCredentials;
  /**
   * Starts as an already completed task, so stopTaskRef returns a task even before the first stop.
   */
  private Task<Void> stopTask = Task.forResult(null);

  ServiceControl(Context context, ServiceCredentials serviceCredentials, Logger logger, StateHolder stateHolder,
      TransportErrorCollector transportErrorCollector, ClientNotifier clientNotifier, ServiceReporter serviceReporter,
      VpnTunFactory vpnTunFactory, ControlListener controlListener, StartArgumentsHelper startArgumentsHelper,
      ServicePermissions servicePermissions, Executor executor, ScheduledExecutorService scheduledExecutor,
      VpnRouter probeVpnRouter, VpnRouter cpVpnRouter) {
    this.serviceCredentials = serviceCredentials;
    this.logger = logger;
    this.stateHolder = stateHolder;
    this.clientNotifier = clientNotifier;
    this.serviceReporter = serviceReporter;
    this.controlListener = controlListener;
    this.startArgumentsHelper = startArgumentsHelper;
    this.servicePermissions = servicePermissions;
    this.executor = executor;
  }

  void start(String virtualLocation, String reason, boolean fromReconnect, AppPolicy appPolicy, Bundle extra,
      CompletableCallback callback) {
    executor.execute(() -> {
      try {
        // Read once into a local so the whole attempt uses one transport, even if setVpnTransport
        // runs meanwhile.
        VpnTransport transport = vpnTransport;
        if (transport == null) {
          throw new WrongStateException("No vpn transport");
        }
        // A start that is not from reconnection cancels a pending reconnection and stops its
        // connection; the reconnect path passes true so its own start is not cancelled.
        if (!fromReconnect && reconnectManager != null) {
          reconnectManager.interruptionReconnection(true);
        }
        // Marks a new attempt in StateHolder before any state is published.
        stateHolder.newConnectionAttempt();
        changeVpnState(VpnState.CONNECTING_PERMISSIONS, true);
        if (!servicePermissions.hasVpnPermissions()) {
          throw new VpnPermissionNotGrantedExeption();
        }
        changeVpnState(VpnState.CONNECTING_CREDENTIALS, true);
        VpnStartArguments startArguments = new VpnStartArguments(virtualLocation, reason, appPolicy, extra);
        // Saved so ReconnectService.restoreState can reload them later.
        startArgumentsHelper.saveStartArguments(startArguments);
        VpnServiceCredentials credentials = serviceCredentials.load(startArguments);
        // Stored before connecting, so onVpnDisconnected and updateConfig can reuse these start
        // arguments.
        lastStartCredentials = credentials;
        changeVpnState(VpnState.CONNECTING_VPN, true);
        transport.startVpn(credentials, controlListener);
        changeVpnState(VpnState.CONNECTED, true);
        callback.complete();
      } catch (Exception e) {
        // Any exception, checked or runtime, is converted with VpnException.cast and passed
        // through disconnect. The client then gets it twice: through the state listeners' vpnError
        // and through callback.error.
        callback.error(disconnect(VpnException.cast(e)));
      }
    });
  }

  void stop(String reason, CompletableCallback callback, Exception cause) {
    // Replaces stopTask on each call, so stopTaskRef returns the latest one; if the state is
    // already IDLE, only the callback is completed.
    stopTask = Task.call(() -> {
      if (stateHolder.getState() != VpnState.IDLE) {
        if (reconnectManager != null) {
          reconnectManager.interruptionReconnection(true);
        }
        changeVpnState(VpnState.DISCONNECTING, true);
        if (vpnTransport != null) {
          vpnTransport.stopVpn();
        }
        // The descriptor is closed after the transport stops and before IDLE is published.
        controlListener.closeFileDescriptor();
        changeVpnState(VpnState.IDLE, true);
      }
      callback.complete();
      return null;
    }, executor);
  }

  Task<Void> stopTaskRef() { return stopTask; }

  void updateConfig(String virtualLocation, String reason, Bundle extra, IRemoteCompletableCallback callback) {
    CompletableCallback done = IVpnControlServiceImpl.toCallback(callback, logger);
    executor.execute(() -> {
      try {
        // Config updates are allowed only while CONNECTED.
        if (stateHolder.getState() != VpnState.CONNECTED) {
          throw new WrongStateException("Not connected");
        }
        // The app policy comes from the last start, because updateConfig does not receive one.
        AppPolicy appPolicy = ObjectHelper.requireNonNull(lastStartCredentials).startArguments.appPolicy();
        ObjectHelper.requireNonNull(vpnTransport).updateConfig(
            serviceCredentials.load(new VpnStartArguments(virtualLocation, reason, appPolicy, extra)));
        done.complete();
      } catch (Exception e) {
        done.error(VpnException.cast(e));
      }
    });
  }

  /**
   * Called when a transport reports the tunnel dropped; the handling runs on the executor.
   */
  public void onVpnDisconnected(VpnException e, VpnTransport source) {
    executor.execute(() -> {
      VpnTransport transport = vpnTransport;
      // Ignored when there is no transport, when the report comes from a transport other than the
      // current one, or when the state is not CONNECTED; a null source skips the identity check.
      if (transport == null || (source != null && source != transport) || stateHolder.getState() != VpnState.CONNECTED) {
        return;
      }
      transport.stopVpn();
      ReconnectService reconnect = reconnectManager;
      VpnServiceCredentials credentials = lastStartCredentials;
      // A revoked permission is never retried; the session also ends when there is no reconnect
      // manager or no stored credentials.
      if (!(e instanceof VpnPermissionRevokedException) && reconnect != null && credentials != null) {
        // Example: with usePausedState true, listeners see PAUSED; with false, they see
        // CONNECTING_VPN while waiting for the network.
        changeVpnState(reconnect.usePausedState() ? VpnState.PAUSED : VpnState.CONNECTING_VPN, true);
        reconnect.scheduleVpnStartOnNetworkChange(credentials.startArguments, "a_reconnect");
      } else {
        disconnect(e);
      }
    });
  }

  /**
   * Returns the same exception so the caller can also pass it to its callback.
   */
  private VpnException disconnect(VpnException e) {
    controlListener.closeFileDescriptor();
    changeVpnState(VpnState.IDLE, true);
    clientNotifier.notifyVpnError(e);
    return e;
  }

  /**
   * With report false, the reporter is skipped while StateHolder and the listeners are still
   * updated.
   */
  void changeVpnState(VpnState state, boolean report) {
    stateHolder.setState(state);
    clientNotifier.notifyVpnStateChanged(state);
    if (report) {
      serviceReporter.onStateChanged(state);
    }
  }

  void setReconnectManager(ReconnectService reconnectManager) { this.reconnectManager = reconnectManager; }

  void setVpnTransport(VpnTransport vpnTransport) {
    // The transport gets the notifier before it becomes current, so its events already have
    // somewhere to go.
    vpnTransport.clientNotifier = clientNotifier;
    this.vpnTransport = vpnTransport;
  }

  void enableS2Channel() { ObjectHelper.requireNonNull(vpnTransport).enableS2Channel(); }

  VpnServiceCredentials getLastStartCredentials() { return lastStartCredentials; }
}

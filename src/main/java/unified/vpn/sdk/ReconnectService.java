/*
 * Drives automatic reconnection after the tunnel drops. scheduleVpnStartOnNetworkChange persists a
 * scheduled flag, then asks ReconnectVpnService to start the VPN whenever a connectivity change
 * reports a connected network. A successful start cancels the subscription, clears the flag and
 * calls stopConnection. The flag lives in SharedPreferences, so restoreState on a new instance can
 * reload saved start arguments and resume waiting. Scheduling and interruption are synchronized on
 * the instance because both replace the shared subscription.
 */
package unified.vpn.sdk;

import android.content.*;
import com.anchorfree.toolkit.clz.*;
import java.util.concurrent.*;

public class ReconnectService {
  /**
   * Operations the reconnect logic performs on its owner: starting and stopping a connection, and
   * managing the tunnel file descriptor.
   */
  public interface ReconnectAction {
    void startConnection(VpnStartArguments startArguments);
    void stopConnection();
    void closeFileDescriptor();
    boolean establishVpnService() throws VpnException;
    int getExistingFd() throws WrongStateException;
  }

  private static final Logger LOGGER = Logger.create("ReconnectService");
  private final ReconnectVpnService reconnectVpnService;
  private final ReconnectAction action;
  private final StartArgumentsHelper startArgumentsHelper;
  private final ReconnectSettings settings;
  private final ReconnectionPrefs reconnectionPrefs;
  private final ConnectionObserver connectionObserver;
  private ConnectionSubscription subscription;
  /**
   * Volatile because restoreState and the setter replace it while other threads read it.
   */
  private volatile NotificationData connectingNotification = new NotificationData("VPN", "Reconnecting");

  private ReconnectService(ReconnectVpnService reconnectVpnService, ReconnectAction action,
      StartArgumentsHelper startArgumentsHelper, ReconnectSettings settings, ReconnectionPrefs reconnectionPrefs,
      ConnectionObserver connectionObserver) {
    this.reconnectVpnService = reconnectVpnService;
    this.action = action;
    this.startArgumentsHelper = startArgumentsHelper;
    this.settings = settings;
    this.reconnectionPrefs = reconnectionPrefs;
    this.connectionObserver = connectionObserver;
  }

  static ReconnectService create(Context context, ReconnectVpnService reconnectVpnService, ReconnectAction action,
      StartArgumentsHelper startArgumentsHelper, ScheduledExecutorService executor, ReconnectSettings settings,
      ReconnectionPrefs reconnectionPrefs) throws ClassInflateException {
    // The observer factory class is inflated from the name held in settings; a bad name fails here
    // with ClassInflateException.
    ConnectionObserverFactory factory = ClassInflator.inflate(settings.connectionObserverFactory());
    return new ReconnectService(reconnectVpnService, action, startArgumentsHelper, settings, reconnectionPrefs,
        factory.create(context, executor));
  }

  boolean isReconnectionScheduled() { return reconnectionPrefs.isReconnectionScheduled(); }
  boolean usePausedState() { return settings.usePausedState(); }

  synchronized void scheduleVpnStartOnNetworkChange(VpnStartArguments startArguments, String reason) {
    // Persisted first, so the flag is already stored for restoreState even if the rest of
    // scheduling never completes.
    reconnectionPrefs.setReconnectionScheduled(true);
    action.startConnection(startArguments);
    // With kill switch enabled, an existing tunnel descriptor is kept; only when none exists
    // (WrongStateException) is the VPN interface established again, and a failure there is logged
    // while scheduling continues.
    if (startArguments.isKillSwitchEnabled()) {
      try {
        action.getExistingFd();
      } catch (WrongStateException e) {
        try {
          action.establishVpnService();
        } catch (VpnException ve) {
          LOGGER.error(ve);
        }
      }
    }
    // Cancels any earlier subscription without stopping the connection, so repeated scheduling
    // leaves at most one receiver registered.
    interruptionReconnection(false);
    // Every change to a connected network triggers a start attempt; after a failed attempt the
    // subscription stays, so the next change tries again.
    subscription = connectionObserver.start("ReconnectService", info -> {
      if (info.connected()) {
        startVpn(startArguments, reason);
      }
    });
    // The observer fires only on changes, so if the network is already connected the start is
    // attempted at once.
    if (ConnectionInfo.of(new ManagerProvider(connectionObserver.context()).getConnectivityManager()).connected()) {
      startVpn(startArguments, reason);
    }
  }

  private void startVpn(VpnStartArguments startArguments, String reason) {
    reconnectVpnService.startVpn(startArguments, reason, new CompletableCallback() {
      // Success ends reconnection: it unsubscribes, clears the persisted flag and calls
      // stopConnection.
      public void complete() { interruptionReconnection(true); }
      // Only logged, and the subscription stays active so a later network change retries.
      public void error(VpnException e) { LOGGER.warning("Reconnection failed: %s", e); }
    });
  }

  /**
   * With false, only the network subscription is dropped; with true, the persisted flag is also
   * cleared and the connection stopped.
   */
  synchronized void interruptionReconnection(boolean stopConnection) {
    if (subscription != null) {
      subscription.cancel();
      subscription = null;
    }
    if (stopConnection) {
      reconnectionPrefs.setReconnectionScheduled(false);
      action.stopConnection();
    }
  }

  /**
   * Carries the notification over from the previous instance. Returns null when nothing is
   * scheduled, otherwise a Runnable that loads the saved start arguments and schedules again.
   */
  Runnable restoreState(ReconnectService previous) {
    if (previous != null) {
      connectingNotification = previous.getConnectingNotification();
    }
    return !isReconnectionScheduled() ? null : () -> startArgumentsHelper.loadStartArgumentsTask().onSuccess(task -> {
      // The flag is checked again because it may have been cleared while the arguments loaded;
      // missing arguments do nothing.
      if (task.getResult() != null && isReconnectionScheduled()) {
        scheduleVpnStartOnNetworkChange(task.getResult(), "a_reconnect");
      }
      return null;
    });
  }

  /**
   * Starts directly, without setting the flag or subscribing to network changes.
   */
  void handleVPNAlwaysON(VpnStartArguments startArguments) { startVpn(startArguments, "a_reconnect"); }
  NotificationData getConnectingNotification() { return connectingNotification; }
  void setConnectingNotification(NotificationData notification) { connectingNotification = notification; }
}

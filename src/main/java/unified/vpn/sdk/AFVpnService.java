/*
 * Runs the Android VPN service by handing every lifecycle callback to one UnifiedVpn built in
 * onCreate. The service passes itself in for each role that object needs: tunnel builder,
 * foreground notifier, system VPN queries, permission checks, socket routing and reconnect
 * starter. The reconnection-scheduled flag is read from persistent preferences at creation and
 * handed to UnifiedVpn. onStartCommand returns START_STICKY so the system recreates the service
 * after killing it.
 */
package unified.vpn.sdk;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import java.util.concurrent.*;

public class AFVpnService extends VpnService implements VpnTunFactory, UnifiedForeground, SystemVpn,
    ServicePermissions, VpnRouter, ReconnectVpnService {
  private UnifiedVpn unifiedVpn;

  @Override
  public void onCreate() {
    super.onCreate();
    ReconnectionPrefs reconnectionPrefs = new ReconnectionPrefs(this);
    // Both executors are single-threaded, so tasks on each one run one at a time in submission
    // order.
    unifiedVpn = new UnifiedVpn(this, Executors.newSingleThreadExecutor(), Executors.newSingleThreadScheduledExecutor(),
        this, this, this, this, new VpnConfigController(this), this, reconnectionPrefs, this,
        reconnectionPrefs.isReconnectionScheduled());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    unifiedVpn.onStartCommand(intent, flags, startId);
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binds that carry the platform VPN action go to the base VpnService binder, which the system
    // uses; every other bind gets the SDK binder from UnifiedVpn.
    if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
      return super.onBind(intent);
    }
    return unifiedVpn.getBinder(intent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    unifiedVpn.onUnbind(intent);
    return super.onUnbind(intent);
  }

  @Override
  public void onRevoke() { unifiedVpn.onRevoke(); }

  @Override
  public void onDestroy() {
    unifiedVpn.onDestroy();
    super.onDestroy();
  }

  public VpnTunParams createVpnTunParams(VpnServiceCredentials credentials) {
    // Only the app allow or deny list is applied to the VpnService.Builder before it is wrapped.
    Builder builder = new Builder();
    unifiedVpn.applyAllowedOrDisallowedApps(credentials.startArguments.appPolicy(), builder);
    return new VpnTunParams(builder);
  }

  public void startForeground(Notification notification) { startForeground(1, notification); }
  public Intent prepareIntent(Context context) { return VpnService.prepare(context); }
  /**
   * isAlwaysOn and isLockdownEnabled exist only from API 29 (Q), so older releases report false
   * without calling them.
   */
  public boolean isAlwaysOnCompat() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isAlwaysOn(); }
  public boolean isLockdownEnabledCompat() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isLockdownEnabled(); }
  /**
   * VpnService.prepare returns null once the user has granted VPN consent, so null means
   * permission is held.
   */
  public boolean hasVpnPermissions() { return prepareIntent(this) == null; }
  /**
   * protect keeps this socket's traffic outside the tunnel and returns false if that fails.
   */
  public boolean bypassSocket(int socket) { return protect(socket); }

  public void startVpn(VpnStartArguments startArguments, String reason, CompletableCallback callback) {
    // Passes true as the from-reconnect argument, while the binder path in IVpnControlServiceImpl
    // passes false.
    unifiedVpn.start(startArguments.virtualLocation(), reason, true, startArguments.appPolicy(), startArguments.extra(), callback);
  }
}

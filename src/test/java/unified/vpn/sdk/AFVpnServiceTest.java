/*
 * Runs the VPN service end to end under Robolectric through its bound interface. Callbacks are
 * added to a shared events list, and await polls that list while draining the main looper. The
 * test is denied consent, then granted it and starts. It then changes location, drops and restores
 * the network to force a reconnect, and stops. Finally it checks that the tun was closed, what the
 * log dump contains, and that receivers were unregistered.
 */
package unified.vpn.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

@RunWith(RobolectricTestRunner.class)
public class AFVpnServiceTest {
  final List<Object> events = new CopyOnWriteArrayList<>();
  final Application app = RuntimeEnvironment.getApplication();

  void await(Object event) throws Exception {
    // remove takes out one matching event, so each await uses up its event. At most 300 tries of
    // 10 ms gives about 3 seconds before the assertion fails.
    for (int i = 0; !events.remove(event); i++) {
      assertTrue(i < 300);
      // Running the main looper delivers the broadcasts and callbacks posted to the main thread.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  void network(boolean connected) {
    // Type 1 is TYPE_WIFI and the subtype is 0. The network is available, and the argument decides
    // whether it is connected.
    NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, connected);
    ReflectionHelpers.setField(info, "mTypeName", "WIFI");
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Test
  public void startsUpdatesReconnectsAndStops() throws Exception {
    // commit writes synchronously, so the service sees the transport factory as soon as it is
    // created.
    app.getSharedPreferences("unified.vpn.sdk.config", 0).edit()
        .putString("transport_factory", StubTransportFactory.class.getName()).commit();
    network(true);
    AFVpnService service = Robolectric.setupService(AFVpnService.class);
    IVpnControlService vpn = IVpnControlService.Stub.asInterface(service.onBind(null));
    class Listener extends IRemoteCompletableCallback.Stub implements IRemoteVpnStateListener {
      public void onComplete() { events.add("done"); }
      public void onError(ExceptionContainer e) { events.add(e.exception().getClass()); }
      public void vpnStateChanged(VpnState state) { events.add(state); }
      public void vpnError(ExceptionContainer e) { }
    }
    Listener listener = new Listener();
    vpn.listenVpnState(listener);
    Thread.sleep(1000);
    AppPolicy policy = new AppPolicy(2, List.of("unified.vpn.sdk"));
    vpn.startVpn("de", "m_ui", policy, new Bundle(), listener);
    // The first start is expected to fail with the not-granted error. A null prepare result then
    // tells prepare that consent is held.
    await(VpnPermissionNotGrantedExeption.class);
    ShadowVpnService.setPrepareResult(null);
    vpn.startVpn("de", "m_ui", policy, new Bundle(), listener);
    await("done");
    // The listed package must end up in the disallowed list of the builder that established the
    // tun.
    assertEquals(policy.getAppList(), ShadowVpnServiceBuilder.established.disallowed);
    assertTrue(vpn.getStartVpnTimestamp() > 0);
    vpn.updateConfig("us", "m_ui", new Bundle(), listener);
    await("done");
    assertEquals("us", vpn.getConnectionStatus().extras().get("location"));
    // Clearing stops earlier state events from satisfying the next awaits.
    events.clear();
    // Losing connectivity should move the service to CONNECTING_VPN, and restoring it should bring
    // CONNECTED back.
    network(false);
    await(VpnState.CONNECTING_VPN);
    Thread.sleep(200);
    network(true);
    await(VpnState.CONNECTED);
    vpn.stopVpn("m_ui", listener);
    await("done");
    assertFalse(ShadowVpnServiceBuilder.established.tun.getFileDescriptor().valid());
    // The connection_end report from ServiceReporter must appear in the log dump.
    assertTrue(Files.readString(Path.of(vpn.getLogDump())).contains("connection_end attempt: "));
    service.onDestroy();
    // After onDestroy no broadcast receiver may be registered.
    assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
  }
}

package unified.vpn.sdk;

import static org.junit.Assert.*;

import android.content.*;
import android.os.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AFVpnServiceTest {
  final List<Object> events = new CopyOnWriteArrayList<>();

  void await(Object event) throws Exception {
    for (int i = 0; !events.remove(event); i++) {
      assertTrue(i < 300);
      Thread.sleep(10);
    }
  }

  @Test
  public void startsUpdatesAndStops() throws Exception {
    RuntimeEnvironment.getApplication().getSharedPreferences("unified.vpn.sdk.config", 0).edit()
        .putString("transport_factory", StubTransportFactory.class.getName()).commit();
    IVpnControlService vpn = IVpnControlService.Stub.asInterface(Robolectric.setupService(AFVpnService.class).onBind(null));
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
    await(VpnPermissionNotGrantedExeption.class);
    ShadowVpnService.setPrepareResult(null);
    vpn.startVpn("de", "m_ui", policy, new Bundle(), listener);
    await("done");
    assertEquals(policy.getAppList(), ShadowVpnServiceBuilder.established.disallowed);
    vpn.updateConfig("us", "m_ui", new Bundle(), listener);
    await("done");
    assertEquals("us", vpn.getConnectionStatus().extras().get("location"));
    await(VpnState.CONNECTED);
    vpn.stopVpn("m_ui", listener);
    await("done");
    assertFalse(ShadowVpnServiceBuilder.established.tun.getFileDescriptor().valid());
  }
}

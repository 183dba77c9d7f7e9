/* Stand-in for the native transports. */
package unified.vpn.sdk;

import android.content.*;
import android.os.*;
import java.util.*;

public class StubTransportFactory implements TransportFactory {
  public VpnTransport create(Context context, SocketProtector socketProtector, VpnRouter transportVpnRouter,
      VpnRouter probeVpnRouter, NetworkTypeSource networkTypeSource, VpnTunFactory vpnTunFactory,
      TransportErrorCollector transportErrorCollector) {
    return new VpnTransport() {
      String location;
      int connections;

      public void startVpn(VpnServiceCredentials credentials, ServiceControl.ControlListener controlListener)
          throws VpnException {
        socketProtector.protect(controlListener.establish(vpnTunFactory.createVpnTunParams(credentials)).getFd());
        connections++;
        updateConfig(credentials);
      }

      public void updateConfig(VpnServiceCredentials credentials) { location = credentials.startArguments.virtualLocation(); }
      public void stopVpn() { location = null; }
      public void enableS2Channel() { clientNotifier.notifyServerMessage("s2"); }
      public boolean isSupportsPersistTun() { return true; }
      public List<NetworkProbe> getTransportSpecificProbes() { return List.of(() -> "stub " + connections); }
      public int getScannedConnectionsCount(String fileName) { return connections; }
      public int getSessionScannedConnectionsCount() { return connections; }
      public void resetScannedConnectionsCount() { connections = 0; }
      public void startPerformanceTest(String ip, String config) { clientNotifier.notifyServerMessage(ip + config); }
      public void abortPerformanceTest() { clientNotifier.notifyServerMessage("abort"); }

      public void performVoidOperation(int opType, Bundle params) {
        if (opType == 1) {
          clientNotifier.notifyTraffic(params.getLong("tx"), params.getLong("rx"));
        } else {
          clientNotifier.notifyVpnCall(params);
        }
      }

      public Bundle performBundleOperation(int opType, Bundle params) {
        params.putInt("op", opType);
        return params;
      }
      public void crashVpn() { transportErrorCollector.process(new VpnException("crash"), this); }

      public ConnectionStatus getConnectionStatus() {
        Bundle extras = new Bundle();
        extras.putString("location", location);
        return ConnectionStatus.empty().addExtras(extras);
      }
    };
  }
}

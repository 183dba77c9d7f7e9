/*
 * Base class for a VPN transport. The caller starts it with credentials and a control listener,
 * updates its config, and stops it. It can also query status, probes and scanned connection
 * counts, and run generic operations picked by an int type with Bundle parameters. Subclasses
 * report events through the protected clientNotifier.
 */
package unified.vpn.sdk;

import android.os.*;
import java.util.*;

public abstract class VpnTransport {
  protected ClientNotifier clientNotifier;
  /**
   * Failures are signalled with VpnException.
   */
  public abstract void startVpn(VpnServiceCredentials credentials, ServiceControl.ControlListener controlListener) throws VpnException;
  public abstract void updateConfig(VpnServiceCredentials credentials) throws VpnException;
  public abstract void stopVpn();
  public abstract void enableS2Channel();
  public abstract boolean isSupportsPersistTun();
  public abstract List<NetworkProbe> getTransportSpecificProbes();
  public abstract ConnectionStatus getConnectionStatus();
  public abstract int getScannedConnectionsCount(String fileName);
  public abstract int getSessionScannedConnectionsCount();
  public abstract void resetScannedConnectionsCount();
  public abstract void performVoidOperation(int opType, Bundle params);
  public abstract Bundle performBundleOperation(int opType, Bundle params);
  public abstract void startPerformanceTest(String ip, String config);
  public abstract void abortPerformanceTest();
  public abstract void crashVpn();
}

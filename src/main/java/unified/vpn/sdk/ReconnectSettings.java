/*
 * Holds the class name of the ConnectionObserverFactory to inflate and whether a dropped tunnel
 * shows PAUSED instead of CONNECTING_VPN.
 */
package unified.vpn.sdk;

import com.anchorfree.toolkit.clz.*;

public record ReconnectSettings(String connectionObserverFactory, boolean usePausedState) {
  public ConnectionObserverFactory inflateConnectionObserverFactory() {
    try {
      return ClassInflator.inflate(connectionObserverFactory);
    } catch (ClassInflateException e) {
      // An inflation failure is rethrown unchecked.
      throw new IllegalArgumentException(e);
    }
  }
}

/*
 * Supplies the current Network object.
 */
package unified.vpn.sdk;

import android.net.*;

public interface NetworkSource {
  Network getNetwork();
}

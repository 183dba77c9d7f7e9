/* Stand-in for the device VPN: a VpnService.Builder shadow. */
package unified.vpn.sdk;

import android.content.pm.PackageManager.NameNotFoundException;
import android.net.VpnService.Builder;
import android.os.ParcelFileDescriptor;
import java.io.IOException;
import java.util.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;

@Implements(Builder.class)
public class ShadowVpnServiceBuilder {
  public static ShadowVpnServiceBuilder established;
  public final List<String> allowed = new ArrayList<>();
  public final List<String> disallowed = new ArrayList<>();
  public ParcelFileDescriptor tun;
  @RealObject private Builder builder;

  /**
   * Ignores its arguments, unlike Android, which rejects an invalid address or prefix.
   */
  @Implementation
  protected Builder addAddress(String address, int prefixLength) { return builder; }

  @Implementation
  protected Builder addAllowedApplication(String app) throws NameNotFoundException { return add(allowed, app); }

  @Implementation
  protected Builder addDisallowedApplication(String app) throws NameNotFoundException { return add(disallowed, app); }

  private Builder add(List<String> apps, String app) throws NameNotFoundException {
    RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(app, 0);
    apps.add(app);
    return builder;
  }

  /**
   * Returns a pipe's read end instead of a tun interface.
   */
  @Implementation
  protected ParcelFileDescriptor establish() throws IOException {
    ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
    pipe[1].close();
    tun = pipe[0];
    established = this;
    return tun;
  }
}

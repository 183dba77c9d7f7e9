/*
 * Lists the allowed reason strings. SOURCE retention means they are checked at compile time only.
 */
package unified.vpn.sdk;

import androidx.annotation.*;
import java.lang.annotation.*;

public final class TrackingConstants {
  @StringDef({"a_reconnect", "a_network"})
  @Retention(RetentionPolicy.SOURCE)
  public @interface GprReason {
  }
}

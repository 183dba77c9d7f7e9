package unified.vpn.sdk;

import androidx.annotation.*;
import java.lang.annotation.*;

public final class TrackingConstants {
  @StringDef({"m_ui", "a_reconnect", "a_network"})
  @Retention(RetentionPolicy.SOURCE)
  public @interface GprReason {
  }
}

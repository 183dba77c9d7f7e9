/*
 * Start arguments that can cross processes as a Parcelable: virtual location, reason, app policy
 * and an extras bundle.
 */
package unified.vpn.sdk;

import android.os.*;

public record VpnStartArguments(String virtualLocation, String reason, AppPolicy appPolicy, Bundle extra)
    implements Parcelable {
  /**
   * Needs a non-null extra. A missing key gives false.
   */
  public boolean isKillSwitchEnabled() { return extra.getBoolean("extra:kill-switch"); }

  public static final Creator<VpnStartArguments> CREATOR = new Creator<>() {
    public VpnStartArguments createFromParcel(Parcel in) {
      // Java evaluates these arguments left to right, so the read order matches the write order in
      // writeToParcel. Both must change together.
      return new VpnStartArguments(in.readString(), in.readString(), AppPolicy.CREATOR.createFromParcel(in),
          in.readBundle(VpnStartArguments.class.getClassLoader()));
    }

    public VpnStartArguments[] newArray(int size) { return new VpnStartArguments[size]; }
  };

  public int describeContents() { return 0; }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(virtualLocation);
    dest.writeString(reason);
    appPolicy.writeToParcel(dest, flags);
    dest.writeBundle(extra);
  }
}

/*
 * Connection states, written to a parcel as their ordinal.
 */
package unified.vpn.sdk;

import android.os.*;

public enum VpnState implements Parcelable {
  /**
   * Inserting or reordering constants changes the ordinals, so both sides of a parcel must use the
   * same order.
   */
  IDLE, CONNECTING_PERMISSIONS, CONNECTING_CREDENTIALS, CONNECTING_VPN, CONNECTED, PAUSED, DISCONNECTING;

  public static final Creator<VpnState> CREATOR = new Creator<>() {
    // An int outside 0 to 6 throws ArrayIndexOutOfBoundsException.
    public VpnState createFromParcel(Parcel in) { return values()[in.readInt()]; }
    public VpnState[] newArray(int size) { return new VpnState[size]; }
  };

  public int describeContents() { return 0; }
  public void writeToParcel(Parcel dest, int flags) { dest.writeInt(ordinal()); }
}

package unified.vpn.sdk;

import android.os.*;

public record VpnServiceCredentials(VpnStartArguments startArguments) implements Parcelable {
  public static final Creator<VpnServiceCredentials> CREATOR = new Creator<>() {
    public VpnServiceCredentials createFromParcel(Parcel in) {
      return new VpnServiceCredentials(VpnStartArguments.CREATOR.createFromParcel(in));
    }

    public VpnServiceCredentials[] newArray(int size) { return new VpnServiceCredentials[size]; }
  };

  public int describeContents() { return 0; }
  public void writeToParcel(Parcel dest, int flags) { startArguments.writeToParcel(dest, flags); }
}

package unified.vpn.sdk;

import android.os.*;

public record TrafficStats(long bytesTx, long bytesRx) implements Parcelable {
  public static final Creator<TrafficStats> CREATOR = new Creator<>() {
    public TrafficStats createFromParcel(Parcel in) { return new TrafficStats(in.readLong(), in.readLong()); }
    public TrafficStats[] newArray(int size) { return new TrafficStats[size]; }
  };

  public int describeContents() { return 0; }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(bytesTx);
    dest.writeLong(bytesRx);
  }
}

/*
 * Parcelable record of a connection attempt id plus a Bundle of extra details.
 */
package unified.vpn.sdk;

import android.os.*;

public record ConnectionStatus(String attemptId, Bundle extras) implements Parcelable {
  /**
   * Empty attempt id with a fresh bundle, used before any attempt exists.
   */
  public static ConnectionStatus empty() { return new ConnectionStatus("", new Bundle()); }
  /**
   * Copies the bundle, so extras added to the new status do not change this one.
   */
  public ConnectionStatus with(String attemptId) { return new ConnectionStatus(attemptId, new Bundle(extras)); }

  public ConnectionStatus addExtras(Bundle extras) {
    // Changes this instance's bundle in place and returns the same object, so every holder of it
    // sees the added keys.
    this.extras.putAll(extras);
    return this;
  }

  public static final Creator<ConnectionStatus> CREATOR = new Creator<>() {
    public ConnectionStatus createFromParcel(Parcel in) {
      // The class loader is passed so Parcelable values inside the bundle can be rebuilt.
      return new ConnectionStatus(in.readString(), in.readBundle(ConnectionStatus.class.getClassLoader()));
    }

    public ConnectionStatus[] newArray(int size) { return new ConnectionStatus[size]; }
  };

  public int describeContents() { return 0; }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(attemptId);
    dest.writeBundle(extras);
  }
}

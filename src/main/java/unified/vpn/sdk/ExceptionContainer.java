/*
 * Carries a VpnException across Binder using Java serialization, so the exception and all its
 * fields must stay Serializable.
 */
package unified.vpn.sdk;

import android.os.*;

public record ExceptionContainer(VpnException exception) implements Parcelable {
  public static final Creator<ExceptionContainer> CREATOR = new Creator<>() {
    public ExceptionContainer createFromParcel(Parcel in) {
      // Reads back what writeToParcel stored with writeSerializable.
      return new ExceptionContainer((VpnException) in.readSerializable());
    }

    public ExceptionContainer[] newArray(int size) { return new ExceptionContainer[size]; }
  };

  public int describeContents() { return 0; }
  public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(exception); }
}

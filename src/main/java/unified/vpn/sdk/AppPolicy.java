/*
 * Parcelable record that pairs an integer policy with a list of package names, so a per-app filter
 * can cross process boundaries.
 */
package unified.vpn.sdk;

import android.os.*;
import java.util.*;

public record AppPolicy(int policy, List<String> appList) implements Parcelable {
  public int getPolicy() { return policy; }
  public List<String> getAppList() { return appList; }

  public static final Creator<AppPolicy> CREATOR = new Creator<>() {
    // Reads the fields in the same order writeToParcel writes them, so the two methods must change
    // together.
    public AppPolicy createFromParcel(Parcel in) { return new AppPolicy(in.readInt(), in.createStringArrayList()); }
    public AppPolicy[] newArray(int size) { return new AppPolicy[size]; }
  };

  public int describeContents() { return 0; }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(policy);
    dest.writeStringList(appList);
  }
}

/*
 * Stores the last start arguments in private preferences as Base64 text of their Parcel bytes, and
 * reads them back on a background task.
 */
package unified.vpn.sdk;

import android.content.*;
import android.os.*;
import android.util.*;
import bolts.*;

record StartArgumentsHelper(SharedPreferences prefs) {
  StartArgumentsHelper(Context context) {
    this(context.getSharedPreferences("unified.vpn.sdk.start", Context.MODE_PRIVATE));
  }

  void saveStartArguments(VpnStartArguments startArguments) {
    Parcel parcel = Parcel.obtain();
    startArguments.writeToParcel(parcel, 0);
    // NO_WRAP keeps the text on one line. apply writes asynchronously.
    prefs.edit().putString("arguments", Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
    parcel.recycle();
  }

  Task<VpnStartArguments> loadStartArgumentsTask() {
    return Task.call(() -> {
      byte[] bytes = Base64.decode(prefs.getString("arguments", ""), Base64.NO_WRAP);
      // A missing key decodes to zero bytes, so the task's result is null.
      if (bytes.length == 0) {
        return null;
      }
      Parcel parcel = Parcel.obtain();
      parcel.unmarshall(bytes, 0, bytes.length);
      // The read position is reset to the start after unmarshall, so createFromParcel reads from
      // the first field.
      parcel.setDataPosition(0);
      VpnStartArguments startArguments = VpnStartArguments.CREATOR.createFromParcel(parcel);
      parcel.recycle();
      return startArguments;
    });
  }
}

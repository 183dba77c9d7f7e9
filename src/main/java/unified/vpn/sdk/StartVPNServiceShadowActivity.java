/*
 * Gets the user's VPN consent through a short-lived activity. start finishes at once if consent is
 * already held. Otherwise it stores a completion source in a static field and launches this
 * activity. The activity shows the system consent screen and completes the stored source from the
 * result.
 */
package unified.vpn.sdk;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import bolts.*;

public class StartVPNServiceShadowActivity extends Activity {
  /**
   * Holds only the latest request, because each start overwrites it.
   */
  private static TaskCompletionSource<Void> request;

  public static Task<Void> start(Context context, CancellationToken token) {
    if (VpnService.prepare(context) == null) {
      return Task.forResult(null);
    }
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    request = source;
    // Cancelling the token cancels the task. The try methods make a later result or error have no
    // effect.
    token.register(source::trySetCancelled);
    // NEW_TASK allows the launch from a context that is not an activity.
    context.startActivity(new Intent(context, StartVPNServiceShadowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    return source.getTask();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent prepare = VpnService.prepare(this);
    if (prepare == null) {
      // If consent was granted between start and onCreate, this succeeds without showing the
      // screen.
      onActivityResult(0, RESULT_OK, null);
    } else {
      startActivityForResult(prepare, 0);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (request != null) {
      if (resultCode == RESULT_OK) {
        request.trySetResult(null);
      } else {
        request.trySetError(new VpnPermissionNotGrantedExeption());
      }
    }
    finish();
  }
}

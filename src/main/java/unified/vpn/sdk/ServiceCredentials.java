/*
 * Produces VpnServiceCredentials for one start. It first runs the optional captive-portal check
 * through cpRouter, whose VpnException aborts the load, and then wraps the start arguments.
 */
package unified.vpn.sdk;

import android.content.*;

class ServiceCredentials {
  private final Context context;
  private final VpnRouter cpRouter;
  private volatile CaptivePortalChecker captivePortalChecker;

  ServiceCredentials(Context context, VpnRouter cpRouter) {
    this.context = context;
    this.cpRouter = cpRouter;
  }

  void setCaptivePortal(CaptivePortalChecker captivePortalChecker) { this.captivePortalChecker = captivePortalChecker; }

  VpnServiceCredentials load(VpnStartArguments startArguments) throws VpnException {
    // The volatile field is read once, so the null test and the check use the same checker.
    CaptivePortalChecker checker = captivePortalChecker;
    if (checker != null) {
      checker.check(context, cpRouter);
    }
    VpnServiceCredentials credentials = new VpnServiceCredentials();
    credentials.startArguments = startArguments;
    return credentials;
  }
}

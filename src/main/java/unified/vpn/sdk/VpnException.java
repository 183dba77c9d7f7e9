/*
 * Base exception for VPN failures. cast returns a VpnException unchanged and wraps any other
 * throwable as the cause.
 */
package unified.vpn.sdk;

public class VpnException extends Exception {
  public VpnException(String message) { super(message); }
  public VpnException(Throwable cause) { super(cause); }
  public static VpnException fromReason(String reason) { return new VpnException(reason); }

  public static VpnException cast(Throwable e) {
    return e instanceof VpnException ? (VpnException) e : new VpnException(e);
  }
}

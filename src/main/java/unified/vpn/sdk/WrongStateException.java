/*
 * Raised for an operation attempted in the wrong state.
 */
package unified.vpn.sdk;

public class WrongStateException extends VpnException {
  public WrongStateException(String message) { super(message); }
}

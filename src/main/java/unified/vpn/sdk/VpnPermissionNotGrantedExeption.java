/*
 * Raised when the user does not grant VPN consent.
 */
package unified.vpn.sdk;

public class VpnPermissionNotGrantedExeption extends VpnException {
  public VpnPermissionNotGrantedExeption() { super("VPN permission not granted"); }
}

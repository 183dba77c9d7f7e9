/*
 * Reports that VPN permission was revoked.
 */
package unified.vpn.sdk;

public class VpnPermissionRevokedException extends VpnException {
  public VpnPermissionRevokedException() { super("VPN permission revoked"); }
}

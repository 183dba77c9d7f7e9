/*
 * A single check whose text result is appended to NetworkFullProbe's report.
 */
package unified.vpn.sdk;

public interface NetworkProbe {
  String probe();
}

/*
 * Holds the service's shared state in volatile fields: the current state, when it last became
 * connected, traffic stats, and the id of the current connection attempt.
 */
package unified.vpn.sdk;

import java.util.*;

public class StateHolder {
  private volatile VpnState state;
  private volatile long startVpnTimestamp;
  private volatile TrafficStats trafficStats = new TrafficStats();
  /**
   * Stays empty until newConnectionAttempt is first called.
   */
  private volatile String connectionAttemptId = "";

  public StateHolder(VpnState state) { this.state = state; }
  public VpnState getState() { return state; }

  /**
   * A CONNECTED state stamps the current time and IDLE clears it. Every other state keeps the
   * previous value, so a PAUSED service still reports its last connect time.
   */
  public void setState(VpnState state) {
    this.state = state;
    if (state == VpnState.CONNECTED) {
      startVpnTimestamp = System.currentTimeMillis();
    } else if (state == VpnState.IDLE) {
      startVpnTimestamp = 0;
    }
  }

  public long getStartVpnTimestamp() { return startVpnTimestamp; }
  public TrafficStats getTrafficStats() { return trafficStats; }
  public void setTrafficStats(TrafficStats trafficStats) { this.trafficStats = trafficStats; }
  public String getConnectionAttemptId() { return connectionAttemptId; }
  public void newConnectionAttempt() { connectionAttemptId = UUID.randomUUID().toString(); }
}

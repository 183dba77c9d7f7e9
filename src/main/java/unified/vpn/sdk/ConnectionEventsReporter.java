/*
 * Logs one connection event with its attempt id, the current network type, the connection status
 * extras and a probe string.
 */
package unified.vpn.sdk;

import bolts.*;

record ConnectionEventsReporter(NetworkTypeSource networkTypeSource, ConnectionStatusSource statusSource) {
  interface ConnectionStatusSource {
    Task<ConnectionStatus> getConnectionStatusTask();
  }

  private static final Logger LOGGER = Logger.create("ConnectionEventsReporter");

  void report(String event, String attemptId, String probe) throws InterruptedException {
    Task<ConnectionStatus> status = statusSource.getConnectionStatusTask();
    // Blocks the calling thread until the status task finishes; an interruption propagates as
    // InterruptedException.
    status.waitForCompletion();
    LOGGER.info("%s attempt: %s network: %s extras: %s probe: %s", event, attemptId,
        networkTypeSource.getNetworkType(), status.getResult().extras(), probe);
  }
}

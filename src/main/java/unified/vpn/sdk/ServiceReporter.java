/*
 * Reports when a connection starts and ends. onTransportChanged installs the probe and a new
 * events reporter. Each onStateChanged then compares the new state with the previous one and sends
 * a report only when the service enters or leaves CONNECTED. Reports run on the executor, and
 * their exceptions go to the exception handler.
 */
package unified.vpn.sdk;

import java.util.concurrent.*;

class ServiceReporter {
  private final StateHolder stateHolder;
  private final ScheduledExecutorService executor;
  private final ReportingExceptionHandlerImpl exceptionHandler;
  private volatile NetworkFullProbe networkFullProbe;
  private volatile ConnectionEventsReporter eventsReporter;
  private boolean connected;

  ServiceReporter(StateHolder stateHolder, ScheduledExecutorService executor, ServiceCredentials serviceCredentials,
      ReportingExceptionHandlerImpl exceptionHandler) {
    this.stateHolder = stateHolder;
    this.executor = executor;
    this.exceptionHandler = exceptionHandler;
  }

  void onTransportChanged(NetworkFullProbe networkFullProbe, NetworkTypeSource networkTypeSource,
      ConnectionEventsReporter.ConnectionStatusSource statusSource) {
    this.networkFullProbe = networkFullProbe;
    this.eventsReporter = new ConnectionEventsReporter(networkTypeSource, statusSource);
  }

  void onStateChanged(VpnState state) {
    // Volatile fields are copied into locals, so the queued task keeps the reporter and probe that
    // were current at this change even if the transport changes later.
    ConnectionEventsReporter reporter = eventsReporter;
    NetworkFullProbe probe = networkFullProbe;
    String attemptId = stateHolder.getConnectionAttemptId();
    // end is true when the service was connected before this change. CONNECTED to PAUSED gives end
    // true and connected false, which sends "connection_end" with a probe result. CONNECTING_VPN
    // to DISCONNECTING leaves both false and sends nothing.
    boolean end = connected;
    connected = state == VpnState.CONNECTED;
    // Before the first onTransportChanged the reporter is null, so the change is recorded in
    // connected but not reported.
    if (reporter != null && connected != end) {
      executor.execute(() -> {
        try {
          reporter.report(end ? "connection_end" : "connection_start", attemptId, end ? probe.probe() : "");
        } catch (Exception e) {
          exceptionHandler.uncaughtException(Thread.currentThread(), e);
        }
      });
    }
  }
}

/*
 * Passes transport disconnect errors to every registered processor, each as a separate task on the
 * executor.
 */
package unified.vpn.sdk;

import java.util.*;
import java.util.concurrent.*;

public class TransportErrorCollector {
  public interface Processor {
    void onVpnDisconnected(VpnException e, VpnTransport source);
  }

  private final ScheduledExecutorService executor;
  /**
   * Copy-on-write means a processor added during process does not disturb the loop. The new
   * processor receives only later errors.
   */
  private final List<Processor> processors = new CopyOnWriteArrayList<>();

  public TransportErrorCollector(ScheduledExecutorService executor) { this.executor = executor; }
  public void addProcessor(Processor processor) { processors.add(processor); }

  public void process(VpnException e, VpnTransport source) {
    for (Processor processor : processors) {
      // Processors do not wait on one another, and their run order depends on the executor.
      executor.execute(() -> processor.onVpnDisconnected(e, source));
    }
  }
}

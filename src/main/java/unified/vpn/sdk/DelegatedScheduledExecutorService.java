/*
 * Executor that runs tasks on a scheduled executor and logs any Throwable a task throws, so
 * nothing propagates out of the wrapped task.
 */
package unified.vpn.sdk;

import java.util.concurrent.*;

public record DelegatedScheduledExecutorService(ScheduledExecutorService delegate, Logger logger) implements Executor {
  public void execute(Runnable command) {
    delegate.execute(() -> {
      try {
        command.run();
      } catch (Throwable e) {
        logger.error(e);
      }
    });
  }
}

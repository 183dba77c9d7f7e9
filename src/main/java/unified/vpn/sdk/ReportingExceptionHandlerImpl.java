/*
 * Uncaught-exception handler that only logs the throwable with its stack trace.
 */
package unified.vpn.sdk;

public class ReportingExceptionHandlerImpl implements Thread.UncaughtExceptionHandler {
  private static final Logger LOGGER = Logger.create("ReportingExceptionHandler");

  public void uncaughtException(Thread thread, Throwable e) { LOGGER.error(e); }
}

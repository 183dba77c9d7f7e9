/*
 * Handle returned by ConnectionObserver.start; cancel stops further callbacks.
 */
package unified.vpn.sdk;

public interface ConnectionSubscription {
  void cancel();
}

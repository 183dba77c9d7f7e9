/*
 * Title and text pair for the notification held by ReconnectService while reconnecting.
 */
package unified.vpn.sdk;

public record NotificationData(String title, String message) {
}

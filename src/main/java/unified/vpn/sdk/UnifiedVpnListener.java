/*
 * Thin facade that hands the registration and removal of remote state, traffic, server-message and
 * data-callback listeners to a ClientNotifier. UnifiedVpn builds it with the same notifier that
 * ServiceControl reports through, so listeners added here receive that service's events.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class UnifiedVpnListener {

    /**
     * Shared notifier; each method here forwards its argument unchanged, and duplicate or
     * unknown-listener handling is left to the notifier.
     */
    @NonNull
    private final ClientNotifier clientNotifier;

    public UnifiedVpnListener(@NonNull ClientNotifier clientNotifier) {
        this.clientNotifier = clientNotifier;
    }

    void listenVpnState(@NonNull IRemoteVpnStateListener stateListener) {
        clientNotifier.listenVpnState(stateListener);
    }

    void listenTraffic(@NonNull IRemoteTrafficListener trafficListener) {
        clientNotifier.listenTraffic(trafficListener);
    }

    void listenMessages(@NonNull IRemoteServerMessageListener messageListener) {
        clientNotifier.listenMessages(messageListener);
    }

    void listenVpnCallback(@NonNull IRemoteVpnDataCallback vpnCallback) {
        clientNotifier.listenVpnCallback(vpnCallback);
    }

    void removeVpnStateListener(@NonNull IRemoteVpnStateListener stateListener) {
        clientNotifier.removeVpnStateListener(stateListener);
    }

    void removeTrafficListener(@NonNull IRemoteTrafficListener trafficListener) {
        clientNotifier.removeTrafficListener(trafficListener);
    }

    void removeMessageListener(@NonNull IRemoteServerMessageListener messageListener) {
        clientNotifier.removeMessageListener(messageListener);
    }

    void removeVpnCallback(@NonNull IRemoteVpnDataCallback vpnCallback) {
        clientNotifier.removeVpnCallback(vpnCallback);
    }

}

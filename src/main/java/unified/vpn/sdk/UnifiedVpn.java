/*
 * Coordinates a VPN service: the constructor wires one StateHolder, ServiceCredentials,
 * ServiceReporter, ServiceControl and the IPC binder, and then registers for configuration
 * changes. The change callbacks rebuild pieces at run time. onReconnectionSettingChanged replaces
 * the reconnect service and the network observer, and onVpnTransportChanged stops the VPN and
 * creates a new transport. ServiceControl drives start and stop, and it calls back here through
 * ControlListener to start a connection or close the tunnel descriptor. establish and
 * establishVpnService open the tun through VpnService.Builder. Transport-dependent methods require
 * onVpnTransportChanged to have finished, and that in turn needs networkTypeSource from an earlier
 * reconnection-settings change.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.anchorfree.toolkit.clz.ClassInflateException;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class UnifiedVpn implements
        ServiceControl.ControlListener,
        VpnConfigChangeListener,
        ConnectionEventsReporter.ConnectionStatusSource,
        ReconnectService.ReconnectAction {

    /**
     * Dummy tun address passed to {@link VpnService.Builder#addAddress(String, int)} when the VPN service is established.
     */
    @NonNull
    private static final String FAKE_ADDRESS_IP = "10.1.1.1";

    @NonNull
    private final Context context;
    @NonNull
    public final Executor executor;
    @NonNull
    public final ScheduledExecutorService scheduledExecutor;
    @NonNull
    private final Logger logger = Logger.create("AFVpnService");
    @NonNull
    private final StartArgumentsHelper startArgumentsHelper;
    @NonNull
    private final ServiceNotification serviceNotification;
    @NonNull
    private final VpnConfigController vpnConfigController;
    @Nullable
    private NetworkTypeSource networkTypeSource;
    @NonNull
    private final VpnRouter vpnRouter;
    /**
     * Router wrapper labelled "probe"; ServiceControl and every transport and network probe
     * created in finishTransportChange receive this same instance.
     */
    @NonNull
    private final ControlableVpnRouter probeVpnRouter;

    private final ReconnectionPrefs reconnectionPrefs;

    @NonNull
    private final ServiceCredentials serviceCredentials;
    @NonNull
    private final StateHolder stateHolder;
    /**
     * Null until the first onReconnectionSettingChanged; later calls replace it with a new
     * instance that restores the previous one's state.
     */
    @Nullable
    private ReconnectService reconnectService;
    /**
     * Null until finishTransportChange runs; the getters and operations below that call
     * requireNonNull on it throw before then.
     */
    @Nullable
    private VpnTransport vpnTransport;
    /**
     * The open tun descriptor. establish sets it, and closeFileDescriptor closes and clears it;
     * startConnection and onRevoke reach it through closeFileDescriptor.
     */
    @Nullable
    private ParcelFileDescriptor fileDescriptor;
    @NonNull
    private final TransportErrorCollector transportErrorCollector;
    @NonNull
    private final IVpnControlService.Stub binder;
    @Nullable
    private ConnectionSubscription connectivityChangeSubscription;
    @NonNull
    private final ServiceReporter serviceReporter;
    @NonNull
    private final ServiceControl serviceControl;

    @NonNull
    private final VpnTunFactory vpnTunFactory;
    /**
     * Completed with the reconnect service once onReconnectionSettingChanged runs, so always-on
     * and reconnection requests that arrive earlier wait on it rather than failing.
     */
    @NonNull
    TaskCompletionSource<ReconnectService> reconnectManagerTask = new TaskCompletionSource<>();
    /**
     * Recomputed on every onStartCommand and cleared by onRevoke; it is reported as
     * "extra:always-on" in the connection status.
     */
    boolean isAlwaysOn;
    @NonNull
    final UnifiedVpnListener unifiedVpnListener;
    @NonNull
    final ReconnectVpnService reconnectVpnService;
    @NonNull
    final UnifiedForeground unifiedForeground;
    @NonNull
    final SystemVpn systemVpn;
    /**
     * Reported as "extra:server-name" in every status from getConnectionStatus, and empty until
     * setServerNameReported is called.
     */
    @NonNull
    String serverNameReported = "";

    /**
     * The action is scoped to the app's package, so a package "a.b" yields
     * "a.b.vpn.always.on.action"; performVpnAlwaysOn broadcasts exactly this string.
     */
    public static @NonNull String vpnAlwaysOnAction(@NonNull Context context) {
        return String.format("%s.vpn.always.on.action", context.getPackageName());
    }

    public UnifiedVpn(@NonNull Context context,
                      @NonNull Executor executor,
                      @NonNull ScheduledExecutorService scheduledExecutor,
                      @NonNull VpnRouter vpnRouter,
                      @NonNull ReconnectVpnService reconnectService,
                      @NonNull VpnTunFactory vpnTunFactory,
                      @NonNull UnifiedForeground unifiedForeground,
                      @NonNull VpnConfigController vpnConfigController,
                      @NonNull ServicePermissions servicePermissions,
                      @NonNull ReconnectionPrefs reconnectionPrefs,
                      @NonNull SystemVpn systemVpn,
                      boolean serviceRestoring) {
        this.context = context;
        this.executor = executor;
        this.scheduledExecutor = scheduledExecutor;
        this.startArgumentsHelper = new StartArgumentsHelper(context);
        this.serviceNotification = new ServiceNotification(context);
        this.vpnRouter = vpnRouter;
        this.systemVpn = systemVpn;
        this.reconnectVpnService = reconnectService;
        this.vpnTunFactory = vpnTunFactory;
        this.unifiedForeground = unifiedForeground;
        this.vpnConfigController = vpnConfigController;
        this.transportErrorCollector = new TransportErrorCollector(scheduledExecutor);
        // Each ControlableVpnRouter wraps the same vpnRouter under its own label ("probe" here,
        // "captive-portal" below), which keeps the probing, captive-portal and transport traffic
        // on separate wrappers.
        this.probeVpnRouter = new ControlableVpnRouter(true, vpnRouter, "probe");
        this.reconnectionPrefs = reconnectionPrefs;
        final ControlableVpnRouter cpVpnRouter = new ControlableVpnRouter(true, vpnRouter, "captive-portal");
        this.serviceCredentials = new ServiceCredentials(context, cpVpnRouter);
        // A service being restored starts in PAUSED instead of IDLE, so the first reported state
        // reflects an interrupted session rather than a fresh one.
        this.stateHolder = new StateHolder(serviceRestoring ? VpnState.PAUSED : VpnState.IDLE);

        // The same ClientNotifier goes to the listener facade and to ServiceControl, so clients
        // registered through the binder see the events that ServiceControl emits.
        final ClientNotifier clientNotifier = new ClientNotifier(logger, stateHolder);
        this.unifiedVpnListener = new UnifiedVpnListener(clientNotifier);
        this.binder = new IVpnControlServiceImpl(
                this,
                vpnRouter,
                unifiedVpnListener,
                new DelegatedScheduledExecutorService(scheduledExecutor, logger),
                logger);
        this.serviceReporter = new ServiceReporter(
                stateHolder,
                scheduledExecutor,
                serviceCredentials,
                new ReportingExceptionHandlerImpl());

        this.serviceControl = new ServiceControl(
                context,
                serviceCredentials,
                logger,
                stateHolder,
                transportErrorCollector,
                clientNotifier,
                serviceReporter,
                vpnTunFactory,
                this,
                startArgumentsHelper,
                servicePermissions,
                executor,
                scheduledExecutor,
                probeVpnRouter,
                cpVpnRouter
        );

        // This is done after every final field is assigned, because the change callbacks in this
        // class use serviceControl, serviceReporter and the executors.
        vpnConfigController.registerChangeListener(new VpnConfigChangeThreadWrapListener(executor, this));
        // Transport errors, including the synthetic "a_network" error from onNetworkChanged, reach
        // ServiceControl through this processor.
        transportErrorCollector.addProcessor(serviceControl);
    }

    public void onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Only an intent whose action is VpnService.SERVICE_INTERFACE counts as an OS start; a
        // null intent or any other action leaves isAlwaysOn false.
        isAlwaysOn = intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction());
        if (isAlwaysOn) {
            // Implicitly started by Android OS (always-on or lockdown).
            logger.debug("Start on VPN always on feature");
            performVpnAlwaysOn();
        }
        logger.debug("Start on VPN always on %s", intent);
    }

    private void performVpnAlwaysOn() {
        logger.debug("Last arguments loaded, starting");
        // Signals the always-on start by a broadcast on the package-scoped action, not by starting
        // the connection directly.
        context.sendBroadcast(new Intent(vpnAlwaysOnAction(context)));
    }

    /**
     * Reports a network change as a transport error while the VPN is connected.
     *
     * @param connectionInfo the new network info
     */
    private void onNetworkChanged(@NonNull ConnectionInfo connectionInfo) {
        // Runs on the executor, and it turns a network change into a transport error only while
        // the state is CONNECTED; in any other state the change is only logged.
        executor.execute(() -> {
            logger.debug("onNetworkChange network: %s, state: %s", connectionInfo, stateHolder.getState());
            if (stateHolder.getState() == VpnState.CONNECTED) {
                transportErrorCollector.process(VpnException.fromReason("a_network"), null);
            }
        });
    }

    public void onReconnectionSettingChanged(@NonNull ReconnectSettings reconnectSettings) {
        logger.debug("onReconnectionSettingChanged");
        // The old service's pending reconnection is interrupted before it is replaced, so two
        // services never both reconnect; the old instance is still passed to restoreState below.
        final ReconnectService previousReconnectService = this.reconnectService;
        if (previousReconnectService != null) {
            previousReconnectService.interruptionReconnection(false);
        }
        try {
            this.reconnectService = ReconnectService.create(
                    context,
                    reconnectVpnService,
                    this,
                    startArgumentsHelper,
                    scheduledExecutor,
                    reconnectSettings,
                    reconnectionPrefs);

        } catch (ClassInflateException e) {
            // The checked inflate failure is rethrown unchecked, so an invalid reconnect settings
            // object aborts the whole change.
            throw new RuntimeException(e);
        }

        // restoreState may return a runnable or null. A runnable is deferred to the executor until
        // after ServiceControl has been given the new service.
        final Runnable reconnectRunnable = this.reconnectService.restoreState(previousReconnectService);

        // If the restored service still has a reconnection pending and wants the paused state, the
        // reported state moves to PAUSED without waiting for the runnable.
        if (this.reconnectService.isReconnectionScheduled() && this.reconnectService.usePausedState()) {
            serviceControl.changeVpnState(VpnState.PAUSED, false);
        }

        // The previous network subscription is cancelled first so that only one observer feeds
        // onNetworkChanged at a time.
        if (connectivityChangeSubscription != null) {
            connectivityChangeSubscription.cancel();
            connectivityChangeSubscription = null;
        }

        final ConnectionObserverFactory connectionObserverFactory = reconnectSettings.inflateConnectionObserverFactory();
        final ConnectionObserver connectionObserver = connectionObserverFactory.create(context, scheduledExecutor);
        final NetworkTypeSourceFactory networkTypeSourceFactory = new NetworkTypeSourceFactory(
                context,
                new ManagerProvider(context),
                connectionObserverFactory
        );

        // networkTypeSource is first set here, and finishTransportChange requires it to be
        // non-null.
        networkTypeSource = networkTypeSourceFactory.create(scheduledExecutor);
        connectivityChangeSubscription = connectionObserver.start("AFVpnService", this::onNetworkChanged);
        this.serviceControl.setReconnectManager(this.reconnectService);
        if (reconnectRunnable != null) {
            executor.execute(reconnectRunnable);
        }
        // trySetResult fails when the task was already completed by an earlier change. A new,
        // already-completed source is then swapped in, so later waiters get the newest service,
        // while earlier waiters kept the old one.
        if (!this.reconnectManagerTask.trySetResult(this.reconnectService)) {
            this.reconnectManagerTask = new TaskCompletionSource<>();
            this.reconnectManagerTask.setResult(this.reconnectService);
        }
    }

    public void onCaptivePortalChanged(@NonNull CaptivePortalChecker captivePortalChecker) {
        logger.debug("onCaptivePortalChanged");
        serviceCredentials.setCaptivePortal(captivePortalChecker);
    }

    /**
     * Builds the transport with its own "transport" router and a SocketProtector, passes it to
     * ServiceControl, and then gives the reporter a full probe that also includes the transport's
     * own probes.
     */
    private void finishTransportChange(@NonNull TransportFactory vpnTransportFactory, @NonNull NetworkProbeFactory networkProbeFactory) {
        final NetworkSource networkSource = NetworkSourceFactory.create(context);
        final ControlableVpnRouter transportVpnRouter = new ControlableVpnRouter(true, vpnRouter, "transport");
        final SocketProtector socketProtector = new SocketProtector(transportVpnRouter, networkSource);
        // requireNonNull on networkTypeSource throws if no reconnection settings have been applied
        // yet.
        vpnTransport = vpnTransportFactory.create(
                context,
                socketProtector,
                transportVpnRouter,
                probeVpnRouter,
                ObjectHelper.requireNonNull(networkTypeSource),
                vpnTunFactory,
                transportErrorCollector);
        logger.debug("new vpn transport = " + vpnTransport);

        serviceControl.setVpnTransport(vpnTransport);
        final NetworkFullProbe networkFullProbe = networkProbeFactory.createNetworkFullProbe(
                context,
                probeVpnRouter,
                ObjectHelper.requireNonNull(networkTypeSource)
        );
        networkFullProbe.addNetworkProbes(vpnTransport.getTransportSpecificProbes());
        serviceReporter.onTransportChanged(
                networkFullProbe,
                ObjectHelper.requireNonNull(networkTypeSource),
                this
        );
    }

    public void onVpnTransportChanged(@NonNull TransportFactory vpnTransportFactory, @NonNull NetworkProbeFactory networkProbeFactory) {
        logger.debug("onVpnTransportChanged, transportFactory = " + vpnTransportFactory);
        // The running connection is stopped with reason "a_reconnect" before the transport is
        // swapped. On a stop error the swap still happens, but only after ServiceControl's stop
        // task finishes, because continueWith runs whatever that task's outcome.
        stopVpn("a_reconnect", new CompletableCallback() {
            @Override
            public void complete() {
                finishTransportChange(vpnTransportFactory, networkProbeFactory);
            }

            @Override
            public void error(@NonNull VpnException e) {
                serviceControl.stopTaskRef().continueWith(t -> {
                    finishTransportChange(vpnTransportFactory, networkProbeFactory);
                    return null;
                });
            }
        }, null);
    }

    public void start(@NonNull String virtualLocation, @NonNull String reason, boolean fromReconnect, @NonNull AppPolicy appPolicy, @NonNull Bundle extra, @NonNull CompletableCallback callback) {
        serviceControl.start(virtualLocation, reason, fromReconnect, appPolicy, extra, callback);
    }

    @Override
    public void stopConnection() {
        // Called by ServiceControl as a ControlListener; it only removes the foreground
        // notification and does not touch the tunnel descriptor.
        unifiedForeground.stopForeground(true);
    }

    void enableS2Channel() {
        serviceControl.enableS2Channel();
    }

    @Override
    public void closeFileDescriptor() {
        // Safe to call with no open tunnel; a close failure is logged, and the field is cleared in
        // every case so that establish opens a fresh descriptor next time.
        if (fileDescriptor != null) {
            logger.debug("Vpn Tunnel FD is about to be closed.");
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                logger.error(e);
            }
        }
        fileDescriptor = null;
    }

    /**
     * Adds always-on, lockdown and server name extras to the connection status.
     *
     * @return a connection status enriched with the extras
     */
    @AnyThread
    @NonNull
    ConnectionStatus getConnectionStatus() {
        // Both the OS always-on and lockdown flags and this service's own isAlwaysOn flag are
        // reported, because an OS start is only one of the ways always-on can be detected.
        final Bundle extras = new Bundle();
        extras.putBoolean("extra:always-on", isAlwaysOn);
        extras.putBoolean("android:extra:isAlwaysOn", systemVpn.isAlwaysOnCompat());
        extras.putBoolean("android:extra:isLockdownEnabled", systemVpn.isLockdownEnabledCompat());
        extras.putString("extra:server-name", serverNameReported);
        // Without a transport an empty status is still returned with the extras attached; with a
        // transport the status is also tagged with the current connection attempt id.
        if (vpnTransport != null) {
            return vpnTransport.getConnectionStatus()
                    .with(stateHolder.getConnectionAttemptId())
                    .addExtras(extras);
        } else {
            return ConnectionStatus.empty().addExtras(extras);
        }
    }

    @NonNull
    public Task<ConnectionStatus> getConnectionStatusTask() {
        // The status is built on the executor, the same thread the change callbacks use, rather
        // than on the caller's thread.
        return Task.call(this::getConnectionStatus, executor);
    }

    /**
     * Sets the server name reported in {@link ConnectionStatus} built on {@link #getConnectionStatusTask} call.
     *
     * @param name - the name of the server provider
     */
    public void setServerNameReported(@NonNull String name) {
        serverNameReported = name;
    }

    void requestVpnPermission(@NonNull IRemoteCompletableCallback callback) {
        final CancellationTokenSource startVpnTokenSource = new CancellationTokenSource();
        final CancellationToken token = startVpnTokenSource.getToken();

        // On failure the callback gets onError and the error is rethrown, so the onSuccess step is
        // skipped and onComplete fires only after the permission activity succeeds.
        StartVPNServiceShadowActivity.start(context, token)
                .continueWith(task -> {
                    if (task.isFaulted()) {
                        callback.onError(new ExceptionContainer(VpnException.cast(task.getError())));
                        throw task.getError();
                    }
                    return task;
                }).onSuccess(task -> {
            callback.onComplete();
            return null;
        });
    }

    public void onDestroy() {
        logger.debug("onDestroy");
        vpnConfigController.unregisterChangeListener();
        if (connectivityChangeSubscription != null) {
            connectivityChangeSubscription.cancel();
        }
    }

    public void onRevoke() {
        logger.warning("connection was revoked by the system, file descriptor should be closed");
        // The descriptor is closed first because the system has already revoked the tunnel.
        // Always-on is then cleared, and ServiceControl is told of the disconnection with a
        // permission-revoked cause.
        closeFileDescriptor();
        isAlwaysOn = false;
        serviceControl.onVpnDisconnected(new VpnPermissionRevokedException(), null);
    }

    /**
     * Applies app policy: 1 allows only the listed apps, 2 excludes the listed apps.
     */
    void applyAllowedOrDisallowedApps(@NonNull AppPolicy appPolicy, @NonNull VpnService.Builder builder) {
        // Any policy value other than 1 or 2 leaves the builder unchanged, so all apps go through
        // the VPN. A package the builder rejects is logged and skipped, and the rest of the list
        // is still applied.
        switch (appPolicy.getPolicy()) {
            case 1: {
                for (String allowedApp : appPolicy.getAppList()) {
                    try {
                        builder.addAllowedApplication(allowedApp);
                    } catch (PackageManager.NameNotFoundException e) {
                        logger.debug("Error on add allowed app %s", e);
                    }
                }
            }
            break;
            case 2: {
                for (String disallowedApp : appPolicy.getAppList()) {
                    try {
                        builder.addDisallowedApplication(disallowedApp);
                    } catch (Exception e) {
                        logger.debug("Error on add disallowed app %s", e);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @AnyThread
    @NonNull
    VpnState getState() {
        return stateHolder.getState();
    }

    @AnyThread
    long getStartVpnTimestamp() {
        return stateHolder.getStartVpnTimestamp();
    }

    @AnyThread
    @NonNull
    TrafficStats getTrafficStats() {
        return stateHolder.getTrafficStats();
    }

    @AnyThread
    int getScannedConnectionsCount(@NonNull String fileName) {
        // Throws if no transport has been created yet; the same holds for the other
        // transport-backed getters and operations below.
        return ObjectHelper.requireNonNull(vpnTransport).getScannedConnectionsCount(fileName);
    }

    @AnyThread
    int getSessionScannedConnectionsCount() {
        return ObjectHelper.requireNonNull(vpnTransport).getSessionScannedConnectionsCount();
    }

    @AnyThread
    @NonNull
    String getLogDump() {
        // Returns an empty string instead of null when the logger produced no dump file in the
        // cache directory.
        final File res = logger.getLogDump(context.getCacheDir());
        if (res != null) {
            return res.getAbsolutePath();
        }
        return "";
    }

    /**
     * Returns the credentials stored on the last start.
     *
     * @return last start credentials
     */
    @AnyThread
    @Nullable
    VpnServiceCredentials getLastStartCredentials() {
        logger.debug("Start on VPN always on onCreate");
        return serviceControl.getLastStartCredentials();
    }

    void resetScannedConnectionsCount() {
        ObjectHelper.requireNonNull(vpnTransport).resetScannedConnectionsCount();
    }

    /**
     * Loads the saved start arguments and does nothing when none are stored. Otherwise it waits on
     * the reconnect-manager task as it was when the arguments loaded, and hands the arguments to
     * that service's always-on handler; errors while scheduling are logged, not thrown.
     */
    public void performStartVpnAlwaysOn() {
        startArgumentsHelper.loadStartArgumentsTask().onSuccess(res -> {
            try {
                final VpnStartArguments vpnStartArguments = res.getResult();
                if (vpnStartArguments != null) {
                    logger.debug("Got start arguments %s", vpnStartArguments);
                    reconnectManagerTask.getTask().continueWith(manager -> {
                        ObjectHelper.requireNonNull(manager.getResult()).handleVPNAlwaysON(vpnStartArguments);
                        return null;
                    });
                } else {
                    logger.debug("No start arguments for vpn always on");
                }
            } catch (Throwable e) {
                logger.error(e);
            }
            return null;
        });
    }

    public void update(@NonNull NotificationData connectingNotification) {
        // Requires onReconnectionSettingChanged to have run; otherwise requireNonNull throws.
        ObjectHelper.requireNonNull(reconnectService).setConnectingNotification(connectingNotification);
    }

    public void callVoidOperation(int opType, @NonNull Bundle params) {
        ObjectHelper.requireNonNull(vpnTransport).performVoidOperation(opType, params);
    }

    public @NonNull Bundle callBundleOperation(int opType, @NonNull Bundle params) {
        return ObjectHelper.requireNonNull(vpnTransport).performBundleOperation(opType, params);
    }

    public void startPerformanceTest(@NonNull String ip, @NonNull String config) {
        ObjectHelper.requireNonNull(vpnTransport).startPerformanceTest(ip, config);
    }

    public void abortPerformanceTest() {
        ObjectHelper.requireNonNull(vpnTransport).abortPerformanceTest();
    }

    public void crashVpn() {
        ObjectHelper.requireNonNull(vpnTransport).crashVpn();
    }

    @Override
    public void startConnection(@NonNull VpnStartArguments startArguments) {
        // With a reconnection pending and the kill switch on, the tunnel is kept so traffic stays
        // blocked. With a reconnection pending and no kill switch, a foreground connecting
        // notification is shown and the tunnel is closed. With no reconnection pending, nothing
        // happens.
        final boolean isReconnecting = ObjectHelper.requireNonNull(reconnectService).isReconnectionScheduled();
        final boolean isKillSwitchActivated = isReconnecting && startArguments.isKillSwitchEnabled();
        if (isKillSwitchActivated) {
            logger.info("tunnel will survive on reconnect");
        }

        if (isReconnecting && !isKillSwitchActivated) {
            unifiedForeground.startForeground(
                    serviceNotification.create(
                            ObjectHelper.requireNonNull(this.reconnectService).getConnectingNotification()
                    )
            );
            closeFileDescriptor();
        }
    }

    void updateConfig(@NonNull String virtualLocation, @NonNull String reason, @NonNull Bundle extra, @NonNull IRemoteCompletableCallback callback) {
        serviceControl.updateConfig(virtualLocation, reason, extra, callback);
    }

    void stopVpn(@TrackingConstants.GprReason @NonNull String reason, @NonNull CompletableCallback callback, @Nullable Exception cause) {
        serviceControl.stop(reason, callback, cause);
    }

    /**
     * Every bind gets the same binder instance whatever the intent.
     */
    public @NonNull IBinder getBinder(@Nullable Intent intent) {
        logger.debug("onBind %s", intent);
        return binder;
    }

    @NonNull
    IVpnControlService.Stub getBinder() {
        return binder;
    }

    public void onUnbind(@Nullable Intent intent) {
        logger.debug("onUnbind %s", intent);
    }

    /**
     * Establish TUN interface.
     *
     * @return {@link ParcelFileDescriptor}
     * @throws VpnException if establish has been failed on Android
     */
    @Nullable
    public ParcelFileDescriptor establish(@NonNull VpnTunParams vpnTunParams) throws VpnException {
        // When a tunnel is already open and the transport supports persistent tun, the existing
        // descriptor is returned and the new params are ignored. Otherwise the builder is
        // established, and a null result is reported as a missing permission.
        final boolean supportsPersistTun = ObjectHelper.requireNonNull(vpnTransport).isSupportsPersistTun();
        if (fileDescriptor != null && supportsPersistTun) {
            logger.debug("Vpn tun is already open. Vpn tunnel params was ignored and FD for existing tunnel was returned.");
        } else {
            fileDescriptor = vpnTunParams.getBuilder().establish();
            if (fileDescriptor == null) {
                throw new VpnPermissionNotGrantedExeption();
            } else {
                logger.debug("Vpn Tunnel FD is opened");
            }
        }
        // Turn off foreground as soon as interface is created.
        unifiedForeground.stopForeground(true);
        return fileDescriptor;
    }

    public int getExistingFd() throws WrongStateException {
        if (fileDescriptor != null) {
            // Returns the raw integer descriptor of the open tunnel, and throws
            // WrongStateException when none is open.
            return fileDescriptor.getFd();
        }
        throw new WrongStateException("Vpn tunnel doen't exist");
    }

    public boolean establishVpnService() throws VpnException {
        logger.debug("establishVpnService");

        // Requires stored last-start credentials; requireNonNull throws when nothing has been
        // started before.
        final VpnTunParams vpnTunParams = vpnTunFactory.createVpnTunParams(ObjectHelper.requireNonNull(serviceControl.getLastStartCredentials()));
        Intent prepare = systemVpn.prepareIntent(context);
        // The tunnel is established only when prepareIntent returns null; any non-null intent
        // leads to VpnPermissionRevokedException. Together with the throws below, this means the
        // method returns true or throws and never returns false.
        if (prepare == null) {
            // Adds the placeholder address with a /30 prefix before establishing.
            vpnTunParams.addAddress(FAKE_ADDRESS_IP, 30);
            establish(vpnTunParams);
            logger.debug("VPNService Established");
            return true;
        }
        throw new VpnPermissionRevokedException();
    }

    private void clearCache() {
        try {
            // Deletes only cache-directory files whose names start with one of three prefixes. A
            // failed delete is logged and the loop continues, and any throwable is caught so cache
            // cleanup never breaks a reconnection.
            final File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith("categ_cache")) {
                        if (!file.delete()) {
                            logger.error("Failed to delete %s", file.getName());
                        }
                    } else if (file.getName().startsWith("rnd")) {
                        if (!file.delete()) {
                            logger.error("Failed to delete %s", file.getName());
                        }
                    } else if (file.getName().startsWith("sd_cur")) {
                        if (!file.delete()) {
                            logger.error("Failed to delete %s", file.getName());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    /**
     * Works like performStartVpnAlwaysOn, except that it first clears the cache files and then
     * asks the reconnect service to start the VPN on the next network change with reason
     * "a_reconnect".
     */
    public void performReconnection() {
        startArgumentsHelper.loadStartArgumentsTask().onSuccess(res -> {
            try {
                final VpnStartArguments vpnStartArguments = res.getResult();
                if (vpnStartArguments != null) {
                    logger.debug("Got start arguments %s", vpnStartArguments);
                    clearCache();
                    reconnectManagerTask.getTask().continueWith(manager -> {
                        ObjectHelper.requireNonNull(manager.getResult()).scheduleVpnStartOnNetworkChange(vpnStartArguments, "a_reconnect");
                        return null;
                    });
                } else {
                    logger.debug("No start arguments for vpn always on");
                }
            } catch (Throwable e) {
                logger.error(e);
            }
            return null;
        });
    }
}

/*
 * A Dagger-style factory gathers seven provider fields and hands their values to
 * ClientModule.provideClient to produce a q2_2. create and the constructor only store the
 * providers, so nothing is resolved until get(). Each get() asks every provider for a value, in
 * the same order as provideClient's parameters. It then goes through the static provideClient, so
 * code that already holds the seven values can skip the providers entirely.
 */
package inappmessaging;

import com.google.firebase.FirebaseApp;
import app.analytics.q2_2;

import java.util.concurrent.Executor;

/**
 * Builds the client from seven injected sources. Nothing is cached here: every call to get() reads all
 * seven sources again and builds a new result through ClientModule.provideClient.
 */
public final class ClientServiceFactory implements yb.b_2<q2_2> {
    /**
     * The order of these fields matches the order of both the constructor and provideClient
     * parameters. Swapping two providers of the same type would compile but wire the wrong value.
     */
    private final gg.a_2<FirebaseApp> firebaseAppProvider;
    private final gg.a_2<p4.i_2> installationsProvider;
    private final gg.a_2<u9.a_2> analyticsProvider;
    private final gg.a_2<lc.e_2> settingsProvider;
    private final gg.a_2<ic.a_2> clientProvider;
    private final gg.a_2<fc.s_2> schedulerProvider;
    private final gg.a_2<Executor> executorProvider;

    public ClientServiceFactory(
            gg.a_2<FirebaseApp> firebaseAppProvider,
            gg.a_2<p4.i_2> installationsProvider,
            gg.a_2<u9.a_2> analyticsProvider,
            gg.a_2<lc.e_2> settingsProvider,
            gg.a_2<ic.a_2> clientProvider,
            gg.a_2<fc.s_2> schedulerProvider,
            gg.a_2<Executor> executorProvider
    ) {
        this.firebaseAppProvider = firebaseAppProvider;
        this.installationsProvider = installationsProvider;
        this.analyticsProvider = analyticsProvider;
        this.settingsProvider = settingsProvider;
        this.clientProvider = clientProvider;
        this.schedulerProvider = schedulerProvider;
        this.executorProvider = executorProvider;
    }

    /**
     * Same as the constructor: it stores the providers and resolves none of them.
     */
    public static ClientServiceFactory create(
            gg.a_2<FirebaseApp> firebaseAppProvider,
            gg.a_2<p4.i_2> installationsProvider,
            gg.a_2<u9.a_2> analyticsProvider,
            gg.a_2<lc.e_2> settingsProvider,
            gg.a_2<ic.a_2> clientProvider,
            gg.a_2<fc.s_2> schedulerProvider,
            gg.a_2<Executor> executorProvider
    ) {
        return new ClientServiceFactory(
                firebaseAppProvider,
                installationsProvider,
                analyticsProvider,
                settingsProvider,
                clientProvider,
                schedulerProvider,
                executorProvider
        );
    }

    /**
     * Static form of the module call, so it can be used without a factory instance. The module's
     * result is passed through Preconditions.checkNotNullFromProvides before it is returned.
     */
    public static q2_2 provideClient(
            FirebaseApp firebaseApp,
            p4.i_2 firebaseInstallationsApi,
            u9.a_2 analyticsClient,
            lc.e_2 settingsProvider,
            ic.a_2 clientProvider,
            fc.s_2 schedulers,
            Executor lifecycleExecutor
    ) {
        return yb.d_2.e(ClientModule.provideClient(
                firebaseApp,
                firebaseInstallationsApi,
                analyticsClient,
                settingsProvider,
                clientProvider,
                schedulers,
                lifecycleExecutor
        ));
    }

    @Override
    public q2_2 get() {
        // Each provider's get() is called once per call here. Any caching therefore has to come
        // from the providers themselves.
        return provideClient(
                this.firebaseAppProvider.get(),
                this.installationsProvider.get(),
                this.analyticsProvider.get(),
                this.settingsProvider.get(),
                this.clientProvider.get(),
                this.schedulerProvider.get(),
                this.executorProvider.get()
        );
    }
}

/*
 * Hand-built Dagger Hilt dependency graph made of nested components: an application component that
 * holds lazily created singletons, a retained component, an activity component and a view-model
 * component. Callers start with builder().applicationModule(...).build(). They then call
 * retainedComponentBuilder(), then activityComponentBuilder() on the retained component, and the
 * activity component hands out a ViewModelCBuilder through getHiltInternalFactoryFactory. Each
 * child keeps references to its parents and reads their provider fields directly, so the sync
 * worker factory and both view models share singletons such as FlightsRepository, OkHttpClient and
 * the application CoroutineScope. Bindings are chosen by integer ids inside switch-based
 * providers, not by one class per binding.
 */
package com.alnetra.visionplus;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.mibelio.litchipilot.data.AppBuildRepository;
import com.mibelio.litchipilot.data.FlightDataStore;
import com.mibelio.litchipilot.data.FlightPreferences;
import com.mibelio.litchipilot.data.FlightsLocalDataSource;
import com.mibelio.litchipilot.data.FlightsNetworkDataSourceImpl;
import com.mibelio.litchipilot.data.FlightsRepository;
import com.mibelio.litchipilot.data.sync.FlightsSyncWorker;
import com.mibelio.litchipilot.data.sync.SyncStatusMonitor;
import com.mibelio.litchipilot.ui.activity.FlightChooserActivity;
import com.mibelio.litchipilot.ui.activity.FlightChooserBindings;
import com.mibelio.litchipilot.ui.viewmodel.ChooserViewModelFlags;
import com.mibelio.litchipilot.ui.viewmodel.ConnectivityFlagKey;
import com.mibelio.litchipilot.ui.viewmodel.FlightChooserViewModel;
import com.mibelio.litchipilot.ui.viewmodel.FlightChooserViewModelKey;
import com.mibelio.litchipilot.ui.viewmodel.FlightChooserViewModelRef;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModel;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModelFlags;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModelRef;
import com.google.common.collect.ImmutableMap;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import dispatchers.ApplicationScopeProvider;
import dispatchers.ScopeDispatcherProvider;
import dispatchers.WorkerDispatcherProvider;

import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

/**
 * Holder for the static builder() entry point and for the nested component classes.
 */
public abstract class AppComponent {

    /**
     * Returns a fresh Builder on each call; the Builder constructor is private, so only code
     * inside AppComponent can create one.
     */
    public static AppComponent.Builder builder() {
        return new AppComponent.Builder();
    }

    public static final class Builder {
        /**
         * Stays null until applicationModule() is called, and build() refuses to proceed without
         * it.
         */
        private ApplicationContextModule applicationModule;

        /**
         * checkNotNull rejects a null module here, so the failure shows at this call rather than
         * later at build().
         */
        public AppComponent.Builder applicationModule(ApplicationContextModule applicationModule) {
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        /**
         * Declared to return the MissionEventAdapter supertype of AppComponentImpl. Each call
         * creates a new, independent graph with its own singletons, so two calls would yield two
         * separate FlightsRepository instances.
         */
        public MissionEventAdapter build() {
            Preconditions.checkBuilderRequirement(this.applicationModule, ApplicationContextModule.class);
            return new AppComponentImpl(this.applicationModule);
        }

        private Builder() {
        }
    }

    /**
     * Builder for the activity-level component. It is created by
     * RetainedComponentImpl.activityComponentBuilder, which ties the result to that retained
     * component and to the application component.
     */
    private static final class ActivityCBuilder implements ActivityComponentBuilder {
        private final AppComponentImpl componentImpl;
        private final RetainedComponentImpl retainedComponentImpl;
        private Activity activity;

        @Override
        public AppComponent.ActivityCBuilder activity(Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        /**
         * Fails if activity() was not called first; both parent components are passed on
         * unchanged.
         */
        @Override
        public ActivityBase build() {
            Preconditions.checkBuilderRequirement(this.activity, Activity.class);
            return new AppComponent.ActivityComponentImpl(this.componentImpl, this.retainedComponentImpl, activity);
        }

        private ActivityCBuilder(AppComponent.AppComponentImpl componentImpl, AppComponent.RetainedComponentImpl retainedComponentImpl) {
            this.componentImpl = componentImpl;
            this.retainedComponentImpl = retainedComponentImpl;
        }
    }

    /**
     * Application-scoped component: every binding is a Provider field filled in by initialize()
     * and read both by its SwitchingProvider and by the child components.
     */
    private static final class AppComponentImpl extends MissionEventAdapter {
        private final ApplicationContextModule applicationModule;
        /**
         * Self-reference handed to each SwitchingProvider so that get() can reach sibling provider
         * fields.
         */
        private final AppComponent.AppComponentImpl component = this;

        Provider applicationScope;
        /**
         * Yields the FlightPreferences built in case 5; FlightsRepository and
         * FlightChooserViewModel read it through this field.
         */
        Provider appBuildDataSource;
        /**
         * Yields the AppBuildRepository from case 8, which MainViewModel reads.
         */
        Provider appBuildRepository;
        Provider connectivityManager;
        Provider flightsLocalDataSource;
        /**
         * Yields a FlightsNetworkDataSourceImpl, which the repository receives cast to
         * FlightDataStore.
         */
        Provider flightsNetworkDataSource;
        Provider flightsRepository;
        /**
         * The only application binding wrapped in SingleCheck rather than DoubleCheck.
         */
        Provider flightsSyncWorkerFactory;
        Provider okHttpClient;
        Provider workManager;

        AppComponentImpl(ApplicationContextModule applicationModule) {
            this.applicationModule = applicationModule;
            initialize(applicationModule);
        }

        /**
         * DoubleCheck makes each binding lazy and memoized: the SwitchingProvider's get() runs
         * once, under a lock, on first access, and later calls return the same instance. The order
         * of assignment here does not matter, because nothing calls get() until construction has
         * finished. The id, not the line position, selects the case, so ids and the switch cases
         * must stay in step.
         */
        private void initialize(ApplicationContextModule applicationModuleParam) {
            this.applicationScope = DoubleCheck.provider(new SwitchingProvider(this.component, 3));
            this.flightsLocalDataSource = DoubleCheck.provider(new SwitchingProvider(this.component, 2));
            this.flightsNetworkDataSource = DoubleCheck.provider(new SwitchingProvider(this.component, 4));
            this.appBuildDataSource = DoubleCheck.provider(new SwitchingProvider(this.component, 5));
            this.okHttpClient = DoubleCheck.provider(new SwitchingProvider(this.component, 6));
            this.workManager = DoubleCheck.provider(new SwitchingProvider(this.component, 7));
            this.flightsRepository = DoubleCheck.provider(new SwitchingProvider(this.component, 1));
            // SingleCheck also caches the first result but does not lock, so concurrent first
            // calls could each build a factory. Every copy still reads the same memoized
            // repository.
            this.flightsSyncWorkerFactory = SingleCheck.provider(new SwitchingProvider(this.component, 0));
            this.appBuildRepository = DoubleCheck.provider(new SwitchingProvider(this.component, 8));
            this.connectivityManager = DoubleCheck.provider(new SwitchingProvider(this.component, 9));
        }

        /**
         * Member-injection entry point for Litchi: hands it a freshly built worker factory through
         * WorkerFactoryInjector.
         */
        @Override
        public void onLitchiReady(Litchi litchi) {
            injectLitchi(litchi);
        }

        /**
         * Returns a new builder on each call; every retained component it builds shares this
         * component's singletons.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new AppComponent.RetainedComponentBuilder(this.component);

        }

        private Litchi injectLitchi(Litchi litchi) {
            WorkerFactoryInjector.injectWorkerFactory(litchi, this.workerFactory());
            return litchi;
        }

        /**
         * Builds a new HiltWorkerFactory on each call from the worker map below.
         */
        HiltWorkerFactory workerFactory() {
            return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(this.workerFactoryMap());
        }

        /**
         * Maps the worker's fully qualified class name to its assisted-factory provider, and the
         * lookup is by that string. Renaming or moving FlightsSyncWorker therefore requires
         * updating the key.
         */
        Map workerFactoryMap() {
            return ImmutableMap.of("com.mibelio.litchipilot.data.sync.FlightsSyncWorker", this.flightsSyncWorkerFactory);
        }

        /**
         * One class serves every application binding. Dependencies are fetched from
         * componentImpl's fields when get() runs, not when the provider is created, so a provider
         * never sees a field that is still unset.
         */
        private static final class SwitchingProvider implements Provider {
            SwitchingProvider(AppComponent.AppComponentImpl componentImpl, int id) {
                this.componentImpl = componentImpl;
                this.providerId = id;
            }

            private final AppComponent.AppComponentImpl componentImpl;

            private final int providerId;

            @Override
            public Object get() {
                switch (this.providerId) {
                    // Built once because of SingleCheck. Each create() call builds a new worker,
                    // reuses the singleton repository and asks WorkerDispatcherProvider for a
                    // dispatcher again.
                    case 0:
                        return new WorkerAssistedFactory<FlightsSyncWorker>() {
                            @Override
                            public FlightsSyncWorker create(Context appContext,
                                                            WorkerParameters params) {
                                return new FlightsSyncWorker(
                                        appContext,
                                        params,
                                        (FlightsRepository)componentImpl.flightsRepository.get(),
                                        WorkerDispatcherProvider.provide()
                                );
                            }
                        };
                    // Pulls cases 2, 4, 5, 6, 7 and 3, so the first access to the repository
                    // creates whichever of those do not exist yet. For example, case 2 itself
                    // first forces case 3.
                    case 1:
                        return new FlightsRepository(
                                (FlightsLocalDataSource)componentImpl.flightsLocalDataSource.get(),
                                (FlightDataStore)componentImpl.flightsNetworkDataSource.get(),
                                (FlightPreferences)componentImpl.appBuildDataSource.get(),
                                (OkHttpClient)componentImpl.okHttpClient.get(),
                                (WorkManager)componentImpl.workManager.get(),
                                (CoroutineScope)componentImpl.applicationScope.get()
                        );

                    // Depends on the application scope from case 3, which is created first if
                    // needed.
                    case 2:
                        return new FlightsLocalDataSource((CoroutineScope)componentImpl.applicationScope.get());

                    // Application-wide CoroutineScope built on the dispatcher from
                    // ScopeDispatcherProvider. The local data source, the repository,
                    // AppBuildRepository and MainViewModel all receive this one instance.
                    case 3:
                        return ApplicationScopeProvider.provide(ScopeDispatcherProvider.provide());

                    case 4:
                        return new FlightsNetworkDataSourceImpl();

                    // Built from the application Context taken out of the module.
                    case 5:
                        return new FlightPreferences(
                                ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.applicationModule));

                    // DoubleCheck caches the returned client, so the repository and MainViewModel
                    // get the same OkHttpClient instance.
                    case 6:
                        return OkHttpClientProvider.getHttpClient();

                    // Takes the Application object rather than a plain Context.
                    case 7:
                        return WorkManagerProvider.getWorkManager(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.applicationModule));

                    case 8:
                        return new com.mibelio.litchipilot.data.AppBuildRepository(
                                (CoroutineScope) componentImpl.applicationScope.get());

                    // Also takes the Application object; the resulting ConnectivityManager is read
                    // by MainViewModel.
                    case 9:
                        return ConnectivityProvider.getConnectivityManager(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(componentImpl.applicationModule));

                    // Reached only for an id outside 0 to 9, and initialize() never passes such an
                    // id.
                    default:
                        throw new AssertionError(this.providerId);

                }

            }

        }
    }

    /**
     * Builds one retained component; savedStateHandleHolder must be set before build().
     */
    private static final class RetainedComponentBuilder implements ActivityRetainedComponentBuilder {
        private final AppComponent.AppComponentImpl componentImpl;
        private SavedStateHandleHolder savedStateHandleHolder;

        @Override
        public AppComponent.RetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
            this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
            return this;
        }

        /**
         * Fails if the holder was not set; each call returns a new retained component, typed as
         * its MapEventAdapter supertype.
         */
        @Override
        public MapEventAdapter build() {
            Preconditions.checkBuilderRequirement(this.savedStateHandleHolder, SavedStateHandleHolder.class);
            return new AppComponent.RetainedComponentImpl(this.componentImpl, this.savedStateHandleHolder);
        }

        private RetainedComponentBuilder(AppComponent.AppComponentImpl componentImpl) {
            this.componentImpl = componentImpl;
        }
    }

    /**
     * Sits between the application component and the activity and view-model components, and owns
     * one memoized ActivityRetainedLifecycle.
     */
    private static final class RetainedComponentImpl extends MapEventAdapter {
        private final AppComponent.AppComponentImpl componentImpl;
        private final AppComponent.RetainedComponentImpl component = this;
        /**
         * Wrapped in DoubleCheck, so this component always hands out the same lifecycle object.
         */
        Provider retainedProvider;

        RetainedComponentImpl(AppComponent.AppComponentImpl componentImpl, SavedStateHandleHolder savedStateHandleHolder) {
            this.componentImpl = componentImpl;
            initialize(savedStateHandleHolder);
        }

        private void initialize(SavedStateHandleHolder savedStateHandleHolder) {
            this.retainedProvider = DoubleCheck.provider(new AppComponent.RetainedComponentImpl.RetainedProvider(this.componentImpl, this.component, 0));
        }

        /**
         * Each call returns a new builder bound to the application component and to this retained
         * component.
         */
        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new AppComponent.ActivityCBuilder(this.componentImpl, this.component);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) retainedProvider.get();
        }

        /**
         * Binds only id 0, which asks Hilt's lifecycle module for a new ActivityRetainedLifecycle;
         * DoubleCheck then caches that result.
         */
        private static final class RetainedProvider implements Provider {
            private final AppComponent.AppComponentImpl componentImpl;
            private final AppComponent.RetainedComponentImpl retainedComponentImpl;
            private final int providerId;

            RetainedProvider(AppComponent.AppComponentImpl componentImpl, AppComponent.RetainedComponentImpl retainedComponentImpl, int providerId) {
                this.componentImpl = componentImpl;
                this.retainedComponentImpl = retainedComponentImpl;
                this.providerId = providerId;
            }

            @Override
            public Object get() {
                if (this.providerId == 0) {
                    return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
                }
                throw new AssertionError(this.providerId);
            }
        }
    }

    /**
     * Collects the two inputs a view-model component needs.
     * ActivityComponentImpl.getHiltInternalFactoryFactory constructs it with the same parent
     * components as that activity.
     */
    private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
        private final AppComponent.AppComponentImpl componentImpl;
        private final AppComponent.RetainedComponentImpl retainedComponentImpl;
        private SavedStateHandle savedStateHandle;
        private ViewModelLifecycle viewModelLifecycleOwner;

        @Override
        public AppComponent.ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public AppComponent.ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
            this.viewModelLifecycleOwner = Preconditions.checkNotNull(lifecycle);
            return this;
        }

        /**
         * Both setters must have been called, otherwise the build fails here. Each build returns a
         * new ViewModelComponentImpl.
         */
        @Override
        public WaypointEventAdapter build() {
            Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(this.viewModelLifecycleOwner, ViewModelLifecycle.class);
            return new AppComponent.ViewModelComponentImpl(this.componentImpl, this.retainedComponentImpl, this.savedStateHandle, this.viewModelLifecycleOwner);
        }

        private ViewModelCBuilder(AppComponent.AppComponentImpl componentImpl, AppComponent.RetainedComponentImpl retainedComponentImpl) {
            this.componentImpl = componentImpl;
            this.retainedComponentImpl = retainedComponentImpl;
        }

    }

    /**
     * Activity-level component: it keeps references to its parents and creates no providers of its
     * own.
     */
    private static final class ActivityComponentImpl extends ActivityBase {
        private final AppComponent.AppComponentImpl componentImpl;
        private final AppComponent.RetainedComponentImpl retainedComponentImpl;
        private final AppComponent.ActivityComponentImpl component = this;

        ActivityComponentImpl(AppComponent.AppComponentImpl componentImpl, AppComponent.RetainedComponentImpl retainedComponentImpl, Activity editActivity) {
            this.componentImpl = componentImpl;
            this.retainedComponentImpl = retainedComponentImpl;


        }

        /**
         * Gives FlightChooserActivity a new SyncStatusMonitor on every injection, so that monitor
         * is not shared with MainViewModel.
         */
        private FlightChooserActivity injectFlightChooser(FlightChooserActivity activity) {
            FlightChooserBindings.setSyncStatus(activity, syncManager());
            return activity;
        }

        /**
         * Combines the flag map with a new ViewModelCBuilder bound to this activity's parent
         * components.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(featureFlagMap(), new AppComponent.ViewModelCBuilder(this.componentImpl, this.retainedComponentImpl));
        }

        @Override
        public void injectActivity(FlightChooserActivity activity) {
            injectFlightChooser(activity);
        }

        /**
         * Two entries, keyed by FlightChooserViewModelKey.flightChooserViewModelClassName and
         * ConnectivityFlagKey.mainViewModelClassName. The values are read from the two flag
         * methods each time the map is built.
         */
        public Map featureFlagMap() {
            return LazyClassKeyMap.of(ImmutableMap.of(FlightChooserViewModelKey.flightChooserViewModelClassName, ChooserViewModelFlags.isChooserEnabled(), ConnectivityFlagKey.mainViewModelClassName, MainViewModelFlags.isMainEnabled()));
        }

        /**
         * VisionPlusActivity receives no injected members here.
         */
        @Override
        public void attachActivity(VisionPlusActivity visionPlusActivity) {

        }

        /**
         * Not memoized: each call returns a new monitor built from the application Context.
         */
        SyncStatusMonitor syncManager() {
            return new SyncStatusMonitor(
                    ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.applicationModule)   );
        }
    }

    /**
     * View-model component, one per ViewModelCBuilder.build(); its two providers create view
     * models from the application singletons.
     */
    private static final class ViewModelComponentImpl extends WaypointEventAdapter {
        private final AppComponent.AppComponentImpl componentImpl;
        private final AppComponent.RetainedComponentImpl retainedComponentImpl;
        private final AppComponent.ViewModelComponentImpl component = this;
        /**
         * Neither provider is wrapped in DoubleCheck, so each get() constructs a new view model.
         */
        Provider flightChooserViewModelProvider;
        Provider mainViewModelProvider;

        ViewModelComponentImpl(
            AppComponent.AppComponentImpl componentImpl,
            AppComponent.RetainedComponentImpl retainedComponentImpl,
            SavedStateHandle savedStateHandleParam,
            ViewModelLifecycle viewModelLifecycleOwnerParam) {
            this.componentImpl = componentImpl;
            this.retainedComponentImpl = retainedComponentImpl;
            initialize(savedStateHandleParam, viewModelLifecycleOwnerParam);
        }

        private void initialize(SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
            this.flightChooserViewModelProvider = new ViewModelProvider2(this.componentImpl, this.retainedComponentImpl, this.component, 0);
            this.mainViewModelProvider = new ViewModelProvider2(this.componentImpl, this.retainedComponentImpl, this.component, 1);
        }


        /**
         * Maps the constants FlightChooserViewModelRef.flightChooserViewModelName and
         * MainViewModelRef.mainViewModelName to their providers. LazyClassKeyMap matches these
         * string keys against Class keys on lookup.
         */
        @Override
        public Map getHiltViewModelMap() {
            return LazyClassKeyMap.of(ImmutableMap.of(FlightChooserViewModelRef.flightChooserViewModelName, this.flightChooserViewModelProvider, MainViewModelRef.mainViewModelName, this.mainViewModelProvider));
        }

        /**
         * Empty, because no view model here is created through assisted injection.
         */
        @Override
        public Map getHiltViewModelAssistedMap() {
            return ImmutableMap.of();
        }

        /**
         * Returns a new SyncStatusMonitor on each call, so each MainViewModel gets its own
         * monitor.
         */
        SyncStatusMonitor syncManager() {
            return new SyncStatusMonitor(
                    ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.applicationModule)   );

        }

        /**
         * Switch provider for view models. It reads the application component's memoized providers
         * on each get(), so view models share the repository, the OkHttpClient and the scope.
         */
        private static final class ViewModelProvider2 implements Provider {
            private final AppComponent.AppComponentImpl componentImpl;
            private final AppComponent.RetainedComponentImpl retainedComponentImpl;
            private final AppComponent.ViewModelComponentImpl component;
            private final int providerId;

            ViewModelProvider2(AppComponent.AppComponentImpl componentImpl, AppComponent.RetainedComponentImpl retainedComponentImpl, AppComponent.ViewModelComponentImpl viewModelComponentImplParam, int providerId) {
                this.componentImpl = componentImpl;
                this.retainedComponentImpl = retainedComponentImpl;
                this.component = viewModelComponentImplParam;
                this.providerId = providerId;
            }

            @Override
            public Object get() {
                switch (this.providerId) {
                    // Receives the shared FlightsRepository and FlightPreferences plus the
                    // application Context.
                    case 0:
                        return new FlightChooserViewModel(
                                (FlightsRepository)componentImpl.flightsRepository.get(),
                                (FlightPreferences)componentImpl.appBuildDataSource.get(),
                                ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.applicationModule)
                        );
                    // Reads five application singletons and the application Context, and takes a
                    // new SyncStatusMonitor from this view-model component.
                    case 1:
                        return new MainViewModel(
                                (FlightsRepository)componentImpl.flightsRepository.get(),
                                (AppBuildRepository)componentImpl.appBuildRepository.get(),
                                (ConnectivityManager)componentImpl.connectivityManager.get(),
                                (OkHttpClient)componentImpl.okHttpClient.get(),
                                this.component.syncManager(),
                                ApplicationContextModule_ProvideContextFactory.provideContext(componentImpl.applicationModule),
                                (CoroutineScope)componentImpl.applicationScope.get()

                        );
                    // initialize() creates providers with only ids 0 and 1.
                    default:
                        throw new AssertionError(this.providerId);
                }
            }

        }
    }


}

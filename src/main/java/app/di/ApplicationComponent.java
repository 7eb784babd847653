/*
 * Builds the app's dependency graph by hand in four nested scopes: SingletonComponent at the root,
 * ActivityRetainedComponent below it, then ActivityComponent and ViewModelComponent, each holding
 * references to its parents. Control enters through builder(), which needs an
 * ApplicationContextModule and yields the root. The root hands out retained builders, those hand
 * out activity builders, and activity components hand out view model builders. Root values are
 * cached per component, while view models, most use cases and Preferences objects are built fresh
 * on each request. Each Provider class dispatches on an integer id through a switch, so every id
 * must match a case.
 */
package app.di;

import android.app.Activity;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.interactors.AssetDetailRepositoryFactory;
import app.interactors.AssetDetailSecondaryRepositoryFactory;
import app.interactors.AssetListByIdUseCase;
import app.interactors.AssetListRepositoryFactory;
import app.interactors.AssetListSecondaryRepositoryFactory;
import app.interactors.ForgotPasswordUseCase;
import app.interactors.GetAssetByIdUseCase;
import app.interactors.GetAssetListUseCase;
import app.interactors.GetEventUseCase;
import app.interactors.GetUserTokenUseCase;
import app.interactors.RepositoryFieldInjector;
import app.interactors.RepositoryProvider;
import app.interactors.SignInPrimaryRepositoryFactory;
import app.interactors.SignInSecondaryRepositoryFactory;
import app.interactors.TokenRefresher;
import app.interactors.UserIdentityUseCase;

import com.callador.atidriver.application.FleetLocateTrailerApplication;
import com.callador.atidriver.assetlist.viewmodel.AssetListViewModel;
import com.callador.atidriver.core.base.BaseActivity;
import com.callador.atidriver.core.base.BaseActivityMembersInjector;
import com.callador.atidriver.core.data.api.AtsAvsServiceAPI;
import com.callador.atidriver.core.data.api.IdentityServiceApi;
import com.callador.atidriver.core.data.api.NSpireApiService;
import com.callador.atidriver.core.network.utils.NetworkUtils;
import com.callador.atidriver.details.viewmodel.AssetDetailViewModel;
import com.callador.atidriver.forgotpassword.viewmodel.ForgotPasswordViewModel;
import com.callador.atidriver.signin.activity.AtiDriverActivity;
import com.callador.atidriver.signin.viewmodel.SignInViewModel;
import com.callador.atidriver.splash.viewmodel.SplashScreenViewModel;

import app.details.AssetDetailViewModelModule;
import app.forgotpassword.ForgotPasswordViewModelModule;
import app.signin.SignInViewModelModule;
import app.splashscreen.SplashViewModelModule;
import app.assetlist.AssetListViewModelModule;

import app.executor.ExecutorProvider;

import dagger.hilt.android.ActivityRetainedLifecycle;

import analytics.AnalyticsManager;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import java.util.Collections;

import app.module.ExecutorFactory;
import app.module.AppModule;
import app.module.NSpireClientProvider;
import app.module.IdentityClientProvider;
import app.module.AtsAvsClientProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import dagger.internal.SetBuilder;

import javax.inject.Provider;

import app.interceptors.AuthInterceptor;
import app.interceptors.RefreshInterceptor;

import app.config.SplashHelper;

import storage.Preferences;

import java.util.Map;
import java.util.Set;

public final class ApplicationComponent {
  /**
   * Starts construction; setApplicationModule must be called before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    /**
     * No setter exists for this field, so build always fills it with a new default AppModule.
     */
    private AppModule appModule;

    private Builder() {
    }

    public Builder setApplicationModule(
        ApplicationContextModule applicationModule) {
      // Rejects null here, at the call, instead of later in build.
      this.applicationContextModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public SingletonInjectorBase build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      // Returns the root as its abstract SingletonInjectorBase type; the application reaches it
      // through that type and ApplicationInjector.
      return new app.di.ApplicationComponent.SingletonComponent(applicationContextModule, appModule);
    }
  }

  /**
   * Each build returns a new retained component that shares this builder's root and its cached
   * providers.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final SingletonComponent singletonComponent;

    @Override
    public ActivityRetainedInjectorBase build() {
      return new ActivityRetainedComponent(singletonComponent);
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
      return this;
    }

    private ActivityRetainedComponentBuilder(SingletonComponent singletonComponent) {
      this.singletonComponent = singletonComponent;
    }
  }

  /**
   * Created by a retained component; every ActivityComponent it builds shares that retained
   * component and the root, and only the activity argument changes per build.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final SingletonComponent singletonComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private Activity activity;

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * activity must be called before build, or checkBuilderRequirement rejects it.
     */
    @Override
    public ActivityInjectorBase build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponent(singletonComponent, activityRetainedComponent, activity);
    }

    private ActivityComponentBuilder(SingletonComponent singletonComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }

  /**
   * Handed to the activity component's view model factory; every build gives a new
   * ViewModelComponent on the same root and retained parents, so view models from different builds
   * share cached root services.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final SingletonComponent singletonComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private SavedStateHandle savedStateHandle;

    /**
     * A SavedStateHandle is required, so a view model component cannot be built without
     * savedStateHandle.
     */
    @Override
    public ViewModelInjectorBase build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelComponent(singletonComponent, activityRetainedComponent, savedStateHandle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
      // Rejects null immediately; build separately rejects a builder on which this was never
      // called.
      this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      return this;
    }

    private ViewModelComponentBuilder(SingletonComponent singletonComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }
  }

  /**
   * Serves the five view models listed in getHiltViewModelMap. Its providers are plain, not
   * DoubleCheck-wrapped, so each get() constructs a new view model with new use cases and a new
   * Preferences, while analytics, network utilities, the token refresher, the API clients and
   * SplashHelper come from the root's cached providers.
   */
  private static final class ViewModelComponent extends ViewModelInjectorBase {
    private final SingletonComponent singletonComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    /**
     * Self reference given to each ViewModelProvider so the static nested provider class can reach
     * this component's private create methods.
     */
    private final ViewModelComponent viewModelComponent = this;

    private Provider<AssetDetailViewModel> assetDetailViewModelProvider;

    private Provider<AssetListViewModel> assetListViewModelProvider;

    private Provider<ForgotPasswordViewModel> forgotPasswordViewModelProvider;

    private Provider<SignInViewModel> signInViewModelProvider;

    private Provider<SplashScreenViewModel> splashScreenViewModelProvider;

    private ViewModelComponent(SingletonComponent singletonComponent,
        ActivityRetainedComponent activityRetainedComponentParam, SavedStateHandle savedStateHandle) {
      this.singletonComponent = singletonComponent;
      this.activityRetainedComponent = activityRetainedComponentParam;
      // Providers are assigned during construction, so getHiltViewModelMap never reads an unset
      // field.
      initialize(savedStateHandle);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandle) {
      // Ids 0 to 4 pick the cases in ViewModelProvider.get; a field paired with the wrong id would
      // receive another view model type through the unchecked cast, and an id with no case throws
      // AssertionError.
      this.assetDetailViewModelProvider = new ViewModelProvider<>(singletonComponent, activityRetainedComponent, viewModelComponent, 0);
      this.assetListViewModelProvider = new ViewModelProvider<>(singletonComponent, activityRetainedComponent, viewModelComponent, 1);
      this.forgotPasswordViewModelProvider = new ViewModelProvider<>(singletonComponent, activityRetainedComponent, viewModelComponent, 2);
      this.signInViewModelProvider = new ViewModelProvider<>(singletonComponent, activityRetainedComponent, viewModelComponent, 3);
      this.splashScreenViewModelProvider = new ViewModelProvider<>(singletonComponent, activityRetainedComponent, viewModelComponent, 4);
    }

    /**
     * Takes a newly created use case and fills its five repository fields from the root: network
     * utilities, token refresher and three API clients. The root providers are cached, so every
     * use case built here shares the same client and refresher instances; the five sibling methods
     * below do the same for other use case types.
     */
    private GetAssetByIdUseCase injectAssetDetailFields(
        GetAssetByIdUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, singletonComponent.networkUtils.get());
      // If not yet built, this get() also builds the identity client, its refresh interceptor, the
      // analytics manager and the executor, because case 2 of the root provider needs them.
      RepositoryFieldInjector.injectTokenRefresher(instance, singletonComponent.tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, singletonComponent.calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, singletonComponent.identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, singletonComponent.atsAvsApi.get());
      return instance;
    }

    private GetAssetListUseCase injectAssetListFields(
        GetAssetListUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, singletonComponent.networkUtils.get());
      RepositoryFieldInjector.injectTokenRefresher(instance, singletonComponent.tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, singletonComponent.calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, singletonComponent.identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, singletonComponent.atsAvsApi.get());
      return instance;
    }

    private GetEventUseCase injectAssetDetailSecondaryFields(
        GetEventUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, singletonComponent.networkUtils.get());
      RepositoryFieldInjector.injectTokenRefresher(instance, singletonComponent.tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, singletonComponent.calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, singletonComponent.identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, singletonComponent.atsAvsApi.get());
      return instance;
    }

    private AssetListByIdUseCase injectAssetListSecondaryFields(
        AssetListByIdUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, singletonComponent.networkUtils.get());
      RepositoryFieldInjector.injectTokenRefresher(instance, singletonComponent.tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, singletonComponent.calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, singletonComponent.identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, singletonComponent.atsAvsApi.get());
      return instance;
    }

    private UserIdentityUseCase injectSignInSecondaryFields(
        UserIdentityUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, singletonComponent.networkUtils.get());
      RepositoryFieldInjector.injectTokenRefresher(instance, singletonComponent.tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, singletonComponent.calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, singletonComponent.identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, singletonComponent.atsAvsApi.get());
      return instance;
    }

    private GetUserTokenUseCase injectSignInPrimaryFields(
        GetUserTokenUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, singletonComponent.networkUtils.get());
      RepositoryFieldInjector.injectTokenRefresher(instance, singletonComponent.tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, singletonComponent.calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, singletonComponent.identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, singletonComponent.atsAvsApi.get());
      return instance;
    }

    /**
     * Each create method pairs a factory with its inject method, so a view model never gets a use
     * case whose repository fields are unset; every call yields a new instance.
     */
    private GetAssetByIdUseCase createAssetDetailPrimary() {
      return injectAssetDetailFields(AssetDetailRepositoryFactory.create());
    }

    private AssetListByIdUseCase createAssetListSecondary() {
      return injectAssetListSecondaryFields(AssetListSecondaryRepositoryFactory.create());
    }

    private GetAssetListUseCase createAssetListPrimary() {
      return injectAssetListFields(AssetListRepositoryFactory.create());
    }

    private GetEventUseCase createAssetDetailSecondary() {
      return injectAssetDetailSecondaryFields(AssetDetailSecondaryRepositoryFactory.create());
    }

    private UserIdentityUseCase createSignInSecondary() {
      return injectSignInSecondaryFields(SignInSecondaryRepositoryFactory.create());
    }

    private GetUserTokenUseCase createSignInPrimary() {
      return injectSignInPrimaryFields(SignInPrimaryRepositoryFactory.create());
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap(
        ) {
      // Keys are fully qualified view model class names, which Hilt's factory matches against
      // getViewModelKeys before calling the provider. The raw Provider casts are needed because
      // Java generics do not treat Provider<AssetDetailViewModel> as a Provider<ViewModel>.
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(5).put("com.callador.atidriver.details.viewmodel.AssetDetailViewModel", ((Provider) assetDetailViewModelProvider)).put("com.callador.atidriver.assetlist.viewmodel.AssetListViewModel", ((Provider) assetListViewModelProvider)).put("com.callador.atidriver.forgotpassword.viewmodel.ForgotPasswordViewModel", ((Provider) forgotPasswordViewModelProvider)).put("com.callador.atidriver.signin.viewmodel.SignInViewModel", ((Provider) signInViewModelProvider)).put("com.callador.atidriver.splash.viewmodel.SplashScreenViewModel", ((Provider) splashScreenViewModelProvider)).build();
    }

    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
      // No view model is served through assisted injection, so this map is empty.
      return Collections.emptyMap();
    }

    /**
     * One class serves all five view models: the id fixed at construction chooses which
     * constructor get() calls, and the unchecked cast to T holds only because initialize pairs
     * each field with the id of its own type.
     */
    private static final class ViewModelProvider<T> implements Provider<T> {
      private final SingletonComponent singletonComponent;

      private final ActivityRetainedComponent activityRetainedComponent;

      private final ViewModelComponent viewModelComponent;

      private final int id;

      ViewModelProvider(SingletonComponent singletonComponent,
          ActivityRetainedComponent activityRetainedComponent,
          ViewModelComponent viewModelComponent, int id) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Example: signInViewModelProvider holds id 3, so its get() builds a SignInViewModel from
        // a new Preferences, new GetUserTokenUseCase and UserIdentityUseCase, the cached analytics
        // manager and the application context.
        switch (id) {
          case 0: // com.callador.atidriver.details.viewmodel.AssetDetailViewModel 
          // The detail view model receives new event and asset use cases plus the cached analytics
          // manager, the application context and a new Preferences.
          return (T) new AssetDetailViewModel(viewModelComponent.createAssetDetailSecondary(), viewModelComponent.createAssetDetailPrimary(), singletonComponent.analyticsManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule), singletonComponent.createPreferences());

          case 1: // com.callador.atidriver.assetlist.viewmodel.AssetListViewModel 
          // Same pattern for the list view model: new list use cases and Preferences, cached
          // analytics, and the application context.
          return (T) new AssetListViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule), singletonComponent.createPreferences(), viewModelComponent.createAssetListPrimary(), viewModelComponent.createAssetListSecondary(), singletonComponent.analyticsManager.get());

          case 2: // com.callador.atidriver.forgotpassword.viewmodel.ForgotPasswordViewModel 
          // The only view model given a root-cached use case, so every ForgotPasswordViewModel
          // shares one ForgotPasswordUseCase.
          return (T) new ForgotPasswordViewModel(singletonComponent.forgotPasswordUseCase.get(), singletonComponent.analyticsManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

          case 3: // com.callador.atidriver.signin.viewmodel.SignInViewModel 
          return (T) new SignInViewModel(singletonComponent.createPreferences(), viewModelComponent.createSignInPrimary(), viewModelComponent.createSignInSecondary(), singletonComponent.analyticsManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

          case 4: // com.callador.atidriver.splash.viewmodel.SplashScreenViewModel 
          // Takes no use case; its SplashHelper is cached at the root and was itself built with
          // the same analytics manager passed here.
          return (T) new SplashScreenViewModel(singletonComponent.analyticsManager.get(), singletonComponent.splashHelper.get());

          // Reached only if initialize passes an id outside 0 to 4.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity scope: it injects Preferences into activities and gives Hilt the view model keys
   * and a view model component builder, reaching everything else through the root and retained
   * components.
   */
  private static final class ActivityComponent extends ActivityInjectorBase {
    private final SingletonComponent singletonComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private final ActivityComponent activityComponent = this;

    private ActivityComponent(SingletonComponent singletonComponent,
        ActivityRetainedComponent activityRetainedComponentParam, Activity activityParam) {
      this.singletonComponent = singletonComponent;

      this.activityRetainedComponent = activityRetainedComponentParam;

    }

    @Override
    public void injectBase(BaseActivity activity) {
      injectBaseFields(activity);
    }
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory(
        ) {
      // Each call pairs the key set with a fresh ViewModelComponentBuilder on this activity's
      // parents; the factory must still supply a SavedStateHandle before that builder can build.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilder(singletonComponent, activityRetainedComponent));
    }

    /**
     * The set size of 5 and its entries must stay in step with the five map entries in
     * getHiltViewModelMap.
     */
    @Override
    public Set<String> getViewModelKeys(
        ) {
      return SetBuilder.<String>newSetBuilder(5).add(AssetDetailViewModelModule.provideViewModelKey()).add(AssetListViewModelModule.provideViewModelKey()).add(ForgotPasswordViewModelModule.provideViewModelKey()).add(SignInViewModelModule.provideViewModelKey()).add(SplashViewModelModule.provideViewModelKey()).build();
    }

    @Override
    public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on each call, like getHiltInternalFactoryFactory, with the same
      // parent components.
      return new ViewModelComponentBuilder(singletonComponent, activityRetainedComponent);
    }

    @Override
    public void injectAtiDriverActivity(AtiDriverActivity activity) {
      // Both activity hooks inject only Preferences, each time as a new instance bound to the
      // application context, so an activity never shares the Preferences object a view model
      // receives.
      injectAtiDriverActivity2(activity);
    }

    private AtiDriverActivity injectAtiDriverActivity2(AtiDriverActivity instance) {
      BaseActivityMembersInjector.injectPreferences(instance, singletonComponent.createPreferences());
      return instance;
    }

    private BaseActivity injectBaseFields(BaseActivity instance) {
      BaseActivityMembersInjector.injectPreferences(instance, singletonComponent.createPreferences());
      return instance;
    }
  }

  /**
   * Middle scope between the root and each activity; it hands out activity component builders and
   * owns one cached ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedComponent extends ActivityRetainedInjectorBase {
    private final SingletonComponent singletonComponent;

    private final ActivityRetainedComponent activityRetainedComponent = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedComponent(SingletonComponent singletonComponent) {
      this.singletonComponent = singletonComponent;

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck makes the lifecycle a per-component single instance, so repeated
      // getActivityRetainedLifecycle calls on this component return the same object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedProvider<>(singletonComponent, activityRetainedComponent, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // The builder carries this retained component, so every activity component built from it,
      // and every view model component those create, shares the same parents.
      return new ActivityComponentBuilder(singletonComponent, activityRetainedComponent);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The first call runs ActivityRetainedProvider case 0; later calls return that stored
      // result.
      return provideActivityRetainedLifecycleProvider.get();
    }

    private static final class ActivityRetainedProvider<T> implements Provider<T> {
      private final SingletonComponent singletonComponent;

      private final ActivityRetainedComponent activityRetainedComponent;

      private final int id;

      ActivityRetainedProvider(SingletonComponent singletonComponent,
          ActivityRetainedComponent activityRetainedComponent, int id) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Only id 0 is defined; any other id fails.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Root scope for the application graph. Every Provider field here is wrapped by DoubleCheck,
   * so each value is created on the first get() and then reused.
   */
  private static final class SingletonComponent extends SingletonInjectorBase {
    private final ApplicationContextModule applicationContextModule;

    private final AppModule appModule;

    private final SingletonComponent component = this;

    /**
     * One instance shared by the application, every view model, SplashHelper and both interceptor
     * kinds.
     */
    private Provider<AnalyticsManager> analyticsManager;

    private Provider<NetworkUtils> networkUtils;

    private Provider<IdentityServiceApi> identityApi;

    private Provider<TokenRefresher> tokenRefresher;

    /**
     * Shared by all three API clients built in cases 3, 5 and 6.
     */
    private Provider<ExecutorProvider> executor;

    private Provider<NSpireApiService> calladorApi;

    private Provider<AtsAvsServiceAPI> atsAvsApi;

    private Provider<ForgotPasswordUseCase> forgotPasswordUseCase;

    private Provider<SplashHelper> splashHelper;

    private SingletonComponent(ApplicationContextModule applicationContextModuleParam,
        AppModule appModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      this.appModule = appModuleParam;
      initialize(applicationContextModuleParam, appModuleParam);

    }

    /**
     * Assignment order does not matter, because providers resolve lazily on get(). The ids are not
     * in field order: identityApi uses 3 and tokenRefresher uses 2, and each id must match its
     * switch case.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
        final AppModule appModuleParam) {
      this.analyticsManager = DoubleCheck.provider(new SingletonProvider<>(component, 0));
      this.networkUtils = DoubleCheck.provider(new SingletonProvider<>(component, 1));
      this.identityApi = DoubleCheck.provider(new SingletonProvider<>(component, 3));
      // Example: the first tokenRefresher.get() runs case 2, which calls identityApi.get() for
      // case 3; that builds a RefreshInterceptor needing analyticsManager (case 0) and asks
      // executor for case 4, and later gets return the cached results.
      this.tokenRefresher = DoubleCheck.provider(new SingletonProvider<>(component, 2));
      this.executor = DoubleCheck.provider(new SingletonProvider<>(component, 4));
      this.calladorApi = DoubleCheck.provider(new SingletonProvider<>(component, 5));
      this.atsAvsApi = DoubleCheck.provider(new SingletonProvider<>(component, 6));
      this.forgotPasswordUseCase = DoubleCheck.provider(new SingletonProvider<>(component, 7));
      // Cases 5 to 8 all depend on earlier ids: the API clients on cases 0 and 4, the use case on
      // 1, 2, 3, 5 and 6, and SplashHelper on 0.
      this.splashHelper = DoubleCheck.provider(new SingletonProvider<>(component, 8));
    }

    @Override
    public void injectApplication(FleetLocateTrailerApplication application) {
      injectApplication2(application);
    }

    /**
     * A new AuthInterceptor per call, so the clients built in cases 5 and 6 each get their own
     * interceptor and Preferences while sharing the analytics manager.
     */
    private AuthInterceptor createAuthInterceptor() {
      return new AuthInterceptor(createPreferences(), analyticsManager.get());
    }

    /**
     * Called only from case 3; the identity client is the one client given a RefreshInterceptor
     * instead of an AuthInterceptor.
     */
    private RefreshInterceptor createRefreshInterceptor() {
      return new RefreshInterceptor(createPreferences(), analyticsManager.get());
    }

    private FleetLocateTrailerApplication injectApplication2(
        FleetLocateTrailerApplication instance) {
      // If nothing has requested it yet, this get() constructs the AnalyticsManager, including a
      // new Preferences.
      AppMembersInjector.injectAnalyticsManager(instance, analyticsManager.get());
      return instance;
    }

    /**
     * Same five fields as the view model component's inject methods, but run once, for the single
     * ForgotPasswordUseCase cached in case 7.
     */
    private ForgotPasswordUseCase injectRepositoryFields(
        ForgotPasswordUseCase instance) {
      RepositoryFieldInjector.injectNetworkUtils(instance, networkUtils.get());
      RepositoryFieldInjector.injectTokenRefresher(instance, tokenRefresher.get());
      RepositoryFieldInjector.injectNSpireApi(instance, calladorApi.get());
      RepositoryFieldInjector.injectIdentityService(instance, identityApi.get());
      RepositoryFieldInjector.injectAtsAvsService(instance, atsAvsApi.get());
      return instance;
    }

    /**
     * Not cached: each call builds a separate Preferences on the application context, so every
     * consumer in this file receives its own object.
     */
    private Preferences createPreferences() {
      return new Preferences(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Passes the root itself, so all retained components share its cached providers.
      return new ActivityRetainedComponentBuilder(component);
    }

    /**
     * Dispatches on id to construct one root binding; because initialize wraps each instance in
     * DoubleCheck, get() here runs at most once per id for a component.
     */
    private static final class SingletonProvider<T> implements Provider<T> {
      private final SingletonComponent singletonComponent;

      private final int id;

      SingletonProvider(SingletonComponent singletonComponent, int id) {
        this.singletonComponent = singletonComponent;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Cases may call other root providers and so start nested construction; the dependencies
        // among cases 0 to 8 form no cycle, so these nested calls finish.
        switch (id) {
          case 0: // analytics.AnalyticsManager 
          return (T) new AnalyticsManager(singletonComponent.createPreferences(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

          case 1: // com.callador.atidriver.core.network.utils.NetworkUtils 
          return (T) new NetworkUtils(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule));

          case 2: // app.interactors.TokenRefresher 
          return (T) new TokenRefresher(singletonComponent.identityApi.get(), singletonComponent.createPreferences(), singletonComponent.networkUtils.get());

          case 3: // com.callador.atidriver.core.data.api.IdentityServiceApi 
          // The identity client is built with the refresh interceptor, the shared executor and the
          // AppModule that Builder.build supplied.
          return (T) IdentityClientProvider.provide(singletonComponent.appModule, singletonComponent.createRefreshInterceptor(), singletonComponent.executor.get());

          case 4: // app.executor.ExecutorProvider 
          return (T) ExecutorFactory.provide(singletonComponent.appModule);

          case 5: // com.callador.atidriver.core.data.api.NSpireApiService 
          return (T) NSpireClientProvider.provide(singletonComponent.appModule, singletonComponent.createAuthInterceptor(), singletonComponent.executor.get());

          case 6: // com.callador.atidriver.core.data.api.AtsAvsServiceAPI 
          // Same inputs as case 5, but createAuthInterceptor runs again, giving this client a
          // separate interceptor.
          return (T) AtsAvsClientProvider.provide(singletonComponent.appModule, singletonComponent.createAuthInterceptor(), singletonComponent.executor.get());

          case 7: // app.interactors.ForgotPasswordUseCase 
          // RepositoryProvider supplies the bare instance and injectRepositoryFields fills it,
          // which may trigger cases 1, 2, 3, 5 and 6 if they are not yet built.
          return (T) singletonComponent.injectRepositoryFields(RepositoryProvider.provide());

          case 8: // app.config.SplashHelper 
          return (T) new SplashHelper(singletonComponent.analyticsManager.get());

          // Reached only for an id outside 0 to 8.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}

/*
 * Lets the application own one lazily built dependency graph and inject itself into it once. The
 * anonymous ComponentSupplier builds ApplicationComponent around an ApplicationContextModule
 * wrapping this application, and ApplicationComponentManager invokes it when generatedComponent is
 * first asked for. onCreate runs injectIfNeeded, which casts that component to ApplicationInjector
 * to fill the application's fields.
 */
package app.di;

import android.app.Application;

import com.callador.atidriver.application.FleetLocateTrailerApplication;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseApplication extends Application implements GeneratedComponentManager {
  private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
    @Override
    public Object get() {
      return ApplicationComponent.builder()
      .setApplicationModule(new ApplicationContextModule(BaseApplication.this))
      .build();
    }
  });

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  protected void injectIfNeeded() {
    // This is a known unsafe cast, but is safe in the only correct use case:
    // BaseApplication is the base class for the application
    if (!injected) {
      // The flag is set before injecting, so a repeated call skips injection.
      injected = true;
      ((ApplicationInjector) generatedComponent()).injectApplication(UnsafeCasts.<FleetLocateTrailerApplication>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so fields are set before any later onCreate code
    // runs.
    injectIfNeeded();
    super.onCreate();
  }
}

/*
 * Bundles every interface the activity-level component must implement, the base and sign-in
 * activity injection hooks plus Hilt's activity marker and view model factory entry points, so
 * ApplicationComponent.ActivityComponent extends one class.
 */
package app.di;

import com.callador.atidriver.core.base.BaseActivityInjector;
import com.callador.atidriver.signin.activity.SignInActivityInjector;

import dagger.hilt.android.components.ActivityComponent;

import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityInjectorBase implements BaseActivityInjector, SignInActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
}

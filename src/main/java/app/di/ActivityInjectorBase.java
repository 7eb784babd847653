package app.di;

import com.callador.atidriver.core.base.BaseActivityInjector;
import com.callador.atidriver.signin.activity.SignInActivityInjector;

import app.components.ActivityInjector;

import app.viewmodel.ActivityViewModelInjector;
import app.viewmodel.ViewModelFactoryProvider;

import app.generated.GeneratedInjector;

/**
 * Gathers every activity-scope entry point into one type, so a single component instance can serve
 * all of them through casts.
 */
public abstract class ActivityInjectorBase implements BaseActivityInjector, SignInActivityInjector, ActivityInjector, ViewModelFactoryProvider.FactoryEntryPoint, ActivityViewModelInjector, GeneratedInjector {
}

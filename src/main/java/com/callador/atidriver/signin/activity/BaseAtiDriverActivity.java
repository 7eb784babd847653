package com.callador.atidriver.signin.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.callador.atidriver.core.base.BaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The activity side of the hand-written graph, in the shape Hilt generates for an entry point: it
 * builds the activity component, injects AtiDriverActivity once a context is available, and serves
 * the view-model factory that hiltViewModel() asks the activity for.
 */
public abstract class BaseAtiDriverActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  /**
   * volatile lets the unlocked first check in componentManager() see a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Ensures injection happens once, even if the context listener fires again.
   */
  private boolean injected = false;

  public BaseAtiDriverActivity() {
    super();
    // Context availability is dispatched from ComponentActivity's onCreate, so fields are set once
    // super.onCreate returns.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * The cast requires this to be an AtiDriverActivity; any other subclass fails here at injection.
   */
  protected void inject() {
    if (!injected) {
      // Set before the call, so a re-entrant call during injection does not inject twice.
      injected = true;
      ((SignInActivityInjector) generatedComponent()).injectAtiDriverActivity(UnsafeCasts.<AtiDriverActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so view models come from the graph, with the activity's own
    // factory as fallback.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}

package app.di;

import app.generated.GeneratedInjector;

/**
 * Lets the application component inject the application and hand out activity-retained builders.
 */
public abstract class SingletonInjectorBase implements ApplicationInjector, dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, GeneratedInjector {
}

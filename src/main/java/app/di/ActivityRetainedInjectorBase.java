package app.di;

import app.components.ActivityRetainedInjector;

import app.generated.GeneratedInjector;

/**
 * Exposes the activity component builder and the retained lifecycle to the Hilt managers through
 * casts to these entry points.
 */
public abstract class ActivityRetainedInjectorBase implements ActivityRetainedInjector, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, GeneratedInjector {
}

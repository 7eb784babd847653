/*
 * Bundles Hilt's retained component marker with the entry points that hand out activity component
 * builders and the retained lifecycle, for ApplicationComponent.ActivityRetainedComponent to
 * extend.
 */
package app.di;

import dagger.hilt.android.components.ActivityRetainedComponent;

import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityRetainedInjectorBase implements ActivityRetainedComponent, dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
}

/*
 * Root component type: injects the application and hands out activity-retained component builders.
 */
package app.di;

import dagger.hilt.internal.GeneratedComponent;

public abstract class SingletonInjectorBase implements ApplicationInjector, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}

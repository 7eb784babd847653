package app.di;

import app.components.ViewModelInjector;

import app.viewmodel.ViewModelEntryPoint;

import app.generated.GeneratedInjector;

/**
 * Exposes the view model provider map keyed by class name.
 */
public abstract class ViewModelInjectorBase implements ViewModelInjector, ViewModelEntryPoint.Entry, GeneratedInjector {
}

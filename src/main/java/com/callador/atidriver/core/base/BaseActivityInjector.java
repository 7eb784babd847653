package com.callador.atidriver.core.base;

/**
 * Entry point of the activity component that injects a BaseActivity's fields.
 */
public interface BaseActivityInjector {
  /**
   * Sets the injected fields on the given activity; call before they are read.
   */
  void injectBase(BaseActivity activity);
}

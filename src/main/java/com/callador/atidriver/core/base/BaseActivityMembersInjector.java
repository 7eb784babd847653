/*
 * Sets a BaseActivity's preferences field from the graph; the private constructor keeps the class
 * static-only.
 */
package com.callador.atidriver.core.base;

import storage.Preferences;

public final class BaseActivityMembersInjector {
  private BaseActivityMembersInjector() {
  }

  public static void injectPreferences(BaseActivity instance, Preferences preferences) {
    instance.preferences = preferences;
  }
}

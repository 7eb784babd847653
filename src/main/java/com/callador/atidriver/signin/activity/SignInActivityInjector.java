package com.callador.atidriver.signin.activity;

/**
 * Entry point of the activity component that injects AtiDriverActivity.
 */
public interface SignInActivityInjector {
  /**
   * Member injection: fills the activity's injected fields from this component.
   */
  void injectAtiDriverActivity(AtiDriverActivity activity);
}

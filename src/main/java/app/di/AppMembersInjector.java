package app.di;

import com.callador.atidriver.application.FleetLocateTrailerApplication;

import analytics.AnalyticsManager;

public final class AppMembersInjector {
  /**
   * Injects the analytics manager into the application.
   */
  public static void injectSharedStore(FleetLocateTrailerApplication target, AnalyticsManager tokenStore) {
    target.analyticsManager = tokenStore;
  }
}

/*
 * Writes the analytics manager straight into the application's field;
 * SingletonComponent.injectApplication2 calls it with the root's cached instance.
 */
package app.di;

import com.callador.atidriver.application.FleetLocateTrailerApplication;

import analytics.AnalyticsManager;

public final class AppMembersInjector {
  /**
   * Injects the analytics manager into the application.
   */
  public static void injectAnalyticsManager(FleetLocateTrailerApplication target, AnalyticsManager analyticsManager) {
    target.analyticsManager = analyticsManager;
  }
}

/*
 * Hook the root component implements to fill the application's injected fields.
 */
package app.di;

import com.callador.atidriver.application.FleetLocateTrailerApplication;

public interface ApplicationInjector {
  void injectApplication(FleetLocateTrailerApplication app);
}

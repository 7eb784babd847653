/*
 * Stand-in for the New Relic agent's Gson wrappers (see ../NewRelic.java): they hand on to Gson.
 */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;

import java.io.Reader;

public final class GsonInstrumentation {
  private GsonInstrumentation() {
  }

  public static <T> T fromJson(Gson gson, Reader json, Class<T> classOfT) {
    return gson.fromJson(json, classOfT);
  }

  public static String toJson(Gson gson, Object src) {
    return gson.toJson(src);
  }
}

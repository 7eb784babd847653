/*
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android). The served agent starts only
 * in an app that its Gradle plugin has instrumented at build time, which this Maven build cannot do,
 * and uninitialized calls such as removeAllAttributes then fail. This keeps what the app records in
 * memory, where a test can read it; nothing is sent anywhere. Only the members the app calls.
 */
package com.newrelic.agent.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NewRelic {
  /** Each recorded custom event: its attributes plus "eventType" and "name". */
  public static final List<Map<String, Object>> customEvents = new CopyOnWriteArrayList<>();

  public static final List<String> breadcrumbs = new CopyOnWriteArrayList<>();

  /** The session attributes; the user id is the attribute "userId". */
  public static final Map<String, Object> attributes = new ConcurrentHashMap<>();

  private NewRelic() {
  }

  public static NewRelic withApplicationToken(String token) {
    return new NewRelic();
  }

  public NewRelic withLoggingEnabled(boolean enabled) {
    return this;
  }

  public NewRelic withCrashReportingEnabled(boolean enabled) {
    return this;
  }

  public NewRelic withHttpResponseBodyCaptureEnabled(boolean enabled) {
    return this;
  }

  public NewRelic withLogLevel(int level) {
    return this;
  }

  /**
   * Starts nothing; the recording methods below work without it, unlike in the real agent.
   */
  public void start(Context context) {
  }

  /**
   * Ignored: events stay in memory until a test clears them.
   */
  public static void setMaxEventBufferTime(int seconds) {
  }

  public static boolean recordCustomEvent(String eventType, String eventName, Map<String, Object> eventAttributes) {
    Map<String, Object> event = new HashMap<>();
    if (eventAttributes != null) {
      event.putAll(eventAttributes);
    }
    event.put("eventType", eventType);
    event.put("name", eventName);
    customEvents.add(event);
    return true;
  }

  public static boolean recordBreadcrumb(String breadcrumbName) {
    breadcrumbs.add(breadcrumbName);
    return true;
  }

  public static boolean setUserId(String userId) {
    return setAttribute("userId", userId);
  }

  public static boolean setAttribute(String name, String value) {
    attributes.put(name, value);
    return true;
  }

  public static boolean removeAttribute(String name) {
    attributes.remove(name);
    return true;
  }

  public static boolean removeAllAttributes() {
    attributes.clear();
    return true;
  }
}

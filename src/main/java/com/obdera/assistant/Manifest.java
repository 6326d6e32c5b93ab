/*
 * Exposes one app-scoped permission name as a compile-time string constant.
 */
package com.obdera.assistant;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.obdera.assistant.permission.JPUSH_MESSAGE";
  }
}

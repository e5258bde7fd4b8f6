/*
 * Holds the custom permission name as a compile-time string constant.
 */
package com.dratebex.dratebex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dratebex.bookorganizer.permission.C2D_MESSAGE";
  }
}

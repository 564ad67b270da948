/*
 * Holds the name of a custom receive permission as a constant.
 */
package com.evdelix.dalanagentsdk;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE = "com.evdelix.wjtzd.toutiao1.permission.sofire.RECEIVE";
  }
}

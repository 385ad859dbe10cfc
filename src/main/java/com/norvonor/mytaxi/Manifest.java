package com.norvonor.mytaxi;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name scoped under this app's package, com.norvonor.mytaxi.
     */
    public static final String JPUSH_MESSAGE="com.norvonor.mytaxi.permission.JPUSH_MESSAGE";
  }
}

package com.norvonor.mytaxi;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

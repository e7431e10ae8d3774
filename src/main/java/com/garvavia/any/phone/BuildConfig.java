package com.garvavia.any.phone;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

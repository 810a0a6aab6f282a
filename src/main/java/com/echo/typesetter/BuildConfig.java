package com.echo.typesetter;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

package com.priravan.usercenter.single.plugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

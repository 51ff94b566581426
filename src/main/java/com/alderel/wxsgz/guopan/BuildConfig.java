package com.alderel.wxsgz.guopan;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}

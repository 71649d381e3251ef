package com.veltedor.diapersapp;

public final class BuildConfig {
  public static final boolean CUSTOMIZATION_DISABLED = Boolean.parseBoolean("false");
  
  public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");

  public static final boolean IS_GALRIDOR = Boolean.parseBoolean("false");

  public static final boolean SHOW_OFFICIAL_SITE = Boolean.parseBoolean("false");
}

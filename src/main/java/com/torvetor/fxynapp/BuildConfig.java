package com.torvetor.fxynapp;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

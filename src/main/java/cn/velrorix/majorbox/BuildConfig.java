package cn.velrorix.majorbox;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

/*
 * Declares the permission name string used for JPush messages in this package.
 */
package cn.velrorix.majorbox;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.velrorix.majorbox.permission.JPUSH_MESSAGE";
  }
}

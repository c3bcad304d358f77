/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package njx.hlfx.chl.com.andorid_unity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="njx.hlfx.chl.com.andorid_unity.permission.C2D_MESSAGE";
  }
}

/*
 * Holds one compile-time string constant naming a custom permission, under the nested class
 * permission.
 */
package pixel.com.emptyfolderclean;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.slactech.emptyfolderclean.permission.C2D_MESSAGE";
  }
}

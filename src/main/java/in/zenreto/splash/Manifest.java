/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package in.zenreto.splash;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="in.zenreto.splash.permission.C2D_MESSAGE";
    }

}

/*
 * Declares this app's custom C2D_MESSAGE permission name as a string constant.
 */
package jp.elvoro.SJDAMEPRI;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.elvoro.SJDAMEPRI.permission.C2D_MESSAGE";
    }
}

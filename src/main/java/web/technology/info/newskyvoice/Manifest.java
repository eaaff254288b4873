/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package web.technology.info.newskyvoice;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "web.technology.info.newskyvoice.permission.C2D_MESSAGE";
    }
}

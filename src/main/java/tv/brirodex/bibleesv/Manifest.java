/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package tv.brirodex.bibleesv;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "tv.brirodex.bibleesv.permission.C2D_MESSAGE";
    }
}

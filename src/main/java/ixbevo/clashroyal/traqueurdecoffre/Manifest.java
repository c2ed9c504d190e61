/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package ixbevo.clashroyal.traqueurdecoffre;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ixbevo.clashroyal.traqueurdecoffre.permission.C2D_MESSAGE";
    }
}

package app.ui;

/**
 * Holds one resource id as a literal value in a public static int field.
 */
public abstract class ResourceIds7f15 {

    public static int res_7f150000 = 2132082688;
}

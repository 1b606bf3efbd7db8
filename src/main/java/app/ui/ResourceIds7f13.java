package app.ui;

/**
 * Holds one resource id as a literal value in a public static int field.
 */
public abstract class ResourceIds7f13 {

    public static int res_7f13000d = 2131951629;
}

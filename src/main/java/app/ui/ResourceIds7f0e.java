package app.ui;

/**
 * Holds three resource ids as literal values in public static int fields.
 */
public abstract class ResourceIds7f0e {

    public static int res_7f0e0001 = 2131623937;
    public static int res_7f0e0002 = 2131623938;
    public static int res_7f0e0003 = 2131623939;
}

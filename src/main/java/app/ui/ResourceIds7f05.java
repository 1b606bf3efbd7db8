package app.ui;

/**
 * Holds five resource ids as literal values in public static int fields.
 */
public abstract class ResourceIds7f05 {

    public static int res_7f050023 = 2131034147;
    public static int res_7f050038 = 2131034168;
    public static int res_7f050039 = 2131034169;
    public static int res_7f05031f = 2131034911;
    public static int res_7f05032b = 2131034923;
}

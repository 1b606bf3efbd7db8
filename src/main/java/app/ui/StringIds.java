/*
 * Holds string resource ids in public static int fields. baseUrlString is read by the post list's
 * search to build its request URL. offerDescription also comes from the generated R class, while
 * the other fields hold literal values.
 */
package app.ui;

import com.zendania.naadanchords.R;

public abstract class StringIds {

    /**
     * Resolved with getString; "/posts?s=" and the encoded query are appended to it.
     */
    public static int baseUrlString = R.string.base_url;
    public static int string_7f120020 = 2131886112;
    public static int string_7f12002f = 2131886127;
    public static int string_7f120030 = 2131886128;
    public static int string_7f120031 = 2131886129;
    public static int string_7f12004d = 2131886157;
    public static int string_7f12004e = 2131886158;
    public static int string_7f12004f = 2131886159;
    public static int string_7f120050 = 2131886160;
    public static int string_7f120051 = 2131886161;
    public static int string_7f12005c = 2131886172;
    public static int string_7f120063 = 2131886179;
    public static int string_7f120069 = 2131886185;
    public static int string_7f1200d0 = 2131886288;
    public static int string_7f1200d6 = 2131886294;
    public static int string_7f1200ec = 2131886316;
    public static int string_7f1200ee = 2131886318;
    public static int string_7f120101 = 2131886337;
    public static int string_7f120109 = 2131886345;
    public static int string_7f12010a = 2131886346;
    public static int string_7f12010b = 2131886347;
    public static int offerDescription = R.string.offer_description;
}

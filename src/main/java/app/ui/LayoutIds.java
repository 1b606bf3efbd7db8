/*
 * Keeps layout resource ids in public static int fields so the list screens and adapters inflate
 * their layouts through one place. The first seven fields hold literal values; the named fields
 * are read from the generated R class when this class loads.
 */
package app.ui;

import com.zendania.naadanchords.R;

public abstract class LayoutIds {

    public static int layout_7f0c001c = 2131492892;
    public static int layout_7f0c0022 = 2131492898;
    public static int layout_7f0c0020 = 2131492896;
    public static int layout_7f0c0021 = 2131492897;
    public static int layout_7f0c001d = 2131492893;
    public static int layout_7f0c001e = 2131492894;
    public static int layout_7f0c001f = 2131492895;
    /**
     * The named fields are not final, so any code can reassign them before a layout is inflated.
     */
    public static int sectionLayout = R.layout.fragment_section_list;
    public static int savedPostsLayout = R.layout.fragment_saved_list;
    public static int postItemLayout = R.layout.item_section_post;
    public static int savedPostItemLayout = R.layout.item_saved_post;
    public static int activityCategory = R.layout.activity_category;
    public static int activityGetPremium = R.layout.activity_get_premium;

}

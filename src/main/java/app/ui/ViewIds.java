/*
 * Collects view ids in public static int fields for the findViewById calls of the app's screens.
 * The named fields are read from the generated R class when this class loads, and the fields with
 * numeric names hold literal ints. None are final, so any code can reassign an id at run time.
 */
package app.ui;

import com.zendania.naadanchords.R;

public abstract class ViewIds {

    public static int id_7f090048 = 2131296328;
    public static int id_7f090210 = 2131296784;
    public static int id_7f09010d = 2131296525;
    public static int id_7f090056 = 2131296342;
    public static int id_7f090125 = 2131296549;
    public static int id_7f090142 = 2131296578;
    public static int id_7f090089 = 2131296393;
    public static int id_7f09023d = 2131296829;
    public static int id_7f09008e = 2131296398;
    public static int id_7f09024b = 2131296843;
    public static int id_7f090090 = 2131296400;
    public static int id_7f09024c = 2131296844;
    public static int id_7f090091 = 2131296401;
    public static int id_7f09024d = 2131296845;
    public static int id_7f09024e = 2131296846;
    public static int id_7f090166 = 2131296614;
    public static int id_7f09016b = 2131296619;
    public static int id_7f090082 = 2131296386;
    /**
     * Both the online and the saved post rows look up these ids, along with the rating and chip
     * ids below, so both row layouts must define them.
     */
    public static int titleTextId = R.id.postTitle;
    public static int dateText = R.id.postDate;
    public static int authorText = R.id.postAuthor;
    public static int id_7f0900a7 = 2131296423;
    public static int id_7f0900c0 = 2131296448;
    public static int id_7f0900c1 = 2131296449;
    public static int id_7f0900c2 = 2131296450;
    public static int id_7f0900c3 = 2131296451;
    public static int id_7f0901a7 = 2131296679;
    public static int id_7f0901a9 = 2131296681;
    public static int id_7f0901aa = 2131296682;
    public static int id_7f0901ab = 2131296683;
    public static int id_7f0901ac = 2131296684;
    public static int id_7f0901b0 = 2131296688;
    public static int id_7f0900d3 = 2131296467;
    public static int id_7f0901ba = 2131296698;
    public static int id_7f0901bb = 2131296699;
    public static int id_7f0901c9 = 2131296713;
    public static int id_7f0900e6 = 2131296486;
    public static int id_7f0900e8 = 2131296488;
    public static int id_7f0900eb = 2131296491;
    public static int id_7f0900ec = 2131296492;
    public static int id_7f0901cb = 2131296715;
    public static int id_7f090108 = 2131296520;
    public static int id_7f090109 = 2131296521;
    public static int id_7f09010a = 2131296522;
    public static int id_7f09010b = 2131296523;
    public static int id_7f09010c = 2131296524;
    public static int id_7f0901e3 = 2131296739;
    public static int id_7f0901ea = 2131296746;
    public static int id_7f09020d = 2131296781;
    public static int id_7f090214 = 2131296788;
    /**
     * Pull-to-refresh container of the section list, which gets a new adapter on each refresh.
     */
    public static int swipeRefreshId = R.id.swipeRefresh;

    /**
     * Looked up by the section list screen when its view is created.
     */
    public static int progressBar = R.id.progressBar;
    public static int listView = R.id.listView;
    public static int retryButton = R.id.retryButton;
    public static int emptyLayout = R.id.emptyLayout;
    /**
     * Rating stars and the count text, which stays empty when there are no ratings.
     */
    public static int ratingBar = R.id.ratingBar;
    public static int ratingCountText = R.id.ratingCount;

    /**
     * The save button is used in online rows, and the delete button in saved rows.
     */
    public static int savePostButton = R.id.savePostButton;
    public static int deleteSavedButton = R.id.deleteSavedButton;
    /**
     * Shown only for posts whose update time is later than their creation time.
     */
    public static int chipId = R.id.editedChip;

    /**
     * The saved posts screen's empty view, shown when the cursor has no rows, and its list.
     */
    public static int savedEmptyLayout = R.id.savedEmptyLayout;
    public static int savedList = R.id.savedList;

    public static int fragmentContainer = R.id.fragmentContainer;
    public static int adView = R.id.adView;
    public static int buyButton = R.id.buyButton;
    public static int progressLayout = R.id.progressLayout;
    public static int premiumText = R.id.premiumText;
    public static int subscribeLayout = R.id.subscribeLayout;
    public static int premiumLayout = R.id.premiumLayout;
    public static int manageSubscriptionButton = R.id.manageSubscriptionButton;
    public static int priceText = R.id.priceText;
    public static int periodText = R.id.periodText;
    public static int offerDescriptionText = R.id.offerDescriptionText;
}

/*
 * A Glide target: once the bitmap is loaded, Glide calls onResourceReady. It wraps the bitmap with
 * the activity's resources so it scales by screen density, and sets it as the menu item's icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendania.naadanchords.MainActivity;

/**
 * Puts the user's loaded picture on the drawer's account item.
 */
public class AccountIconTarget extends CustomTarget<Bitmap> {

    private final MainActivity activity;
    private final MenuItem item;

    public AccountIconTarget(MainActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        item.setIcon(new BitmapDrawable(activity.getResources(), resource));
    }

    /**
     * Left empty, so a cleared load leaves the item's icon as it is.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

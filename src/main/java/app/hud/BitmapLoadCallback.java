/*
 * Applies an asynchronously loaded bitmap to an image view on the HUD overlay. It does so only if
 * the overlay still shows the same item list and still maps the item's id to that same view;
 * otherwise the bitmap is dropped. After a successful apply it calls the overlay's content-changed
 * hook, if one is set.
 */
package app.hud;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BitmapLoadCallback implements Function1 {
    public final ImageView imageView;
    public final HudItem item;
    public final List items;
    public final HudOverlay owner;

    public BitmapLoadCallback(HudOverlay overlay, List list, HudItem hudItem, ImageView imageView) {
        this.owner = overlay;
        this.items = list;
        this.item = hudItem;
        this.imageView = imageView;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null) {
            HudOverlay overlay = this.owner;
            // Reference comparisons catch stale loads: if the overlay swapped in a new list or
            // built a new view for this id, the bitmap belongs to an older layout and is ignored.
            if (overlay.currentItems == this.items && overlay.viewsById.get(this.item.id) == this.imageView) {
                this.imageView.setImageBitmap(bitmap);
                Function0 onContentChanged = this.owner.onContentChanged;
                if (onContentChanged != null) {
                    onContentChanged.invoke();
                }
            }
        }
        return Unit.INSTANCE;
    }
}

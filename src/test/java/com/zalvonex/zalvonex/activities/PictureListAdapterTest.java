/*
 * Builds a RecyclerView in a bare activity with a PictureListAdapter over two PicItems, then
 * checks what each row shows, how taps reach the listener, and how addData, deleteData and
 * modifyData reshape the rows. Rows are read back through findViewHolderForAdapterPosition, so the
 * main looper is idled after each batch of adapter changes before any row is inspected. Dot
 * colours are read at pixel (100, 15) of the circle bitmap, which ShadowDotCanvas fills only at a
 * drawn circle's centre, so the test expects the app to centre its dot there.
 */
package com.zalvonex.zalvonex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.utils.PicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 19: PictureListAdapter in a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDotCanvas.class)
public class PictureListAdapterTest {

    /**
     * Each call returns a new bitmap object, so assertSame can tell rows apart by identity alone.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    /**
     * Throws if the row at that position has no view holder yet, or if the ImageView's drawable is
     * not a BitmapDrawable.
     */
    private static Bitmap shown(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void rowsShowBitmapAndDotFollowTheListAndReachTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        ArrayList<PicItem> items = new ArrayList<>();
        items.add(new PicItem(bitmap(), true));
        items.add(new PicItem(bitmap(), false));
        PictureListAdapter adapter = new PictureListAdapter(items);
        List<String> events = new ArrayList<>();
        adapter.setOnItemClickListener(new PictureListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                events.add("click " + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                events.add("long " + position);
            }
        });
        list.setAdapter(adapter);
        // Until the looper runs, the RecyclerView has neither laid out nor bound rows, and
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(items.get(0).getBitmap(), shown(list, 0, R.id.pic_item_image));
        // A true flag gives a red dot and a false one a green dot.
        assertEquals(Color.RED, shown(list, 0, R.id.pic_item_circle).getPixel(100, 15));
        assertEquals(Color.GREEN, shown(list, 1, R.id.pic_item_circle).getPixel(100, 15));
        // A plain click on row 1 and then a long click on row 0 must arrive as separate callbacks,
        // with those positions and in that order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(List.of("click 1", "long 0"), events);

        PicItem added = new PicItem(bitmap(), false);
        // Trace: the list starts as [true, false]; addData(1, added) gives [true, added, false];
        // deleteData(0) gives [added, false]; modifyData(1, modified) replaces the old false item,
        // leaving [added, modified], so two rows, green then red.
        adapter.addData(1, added);
        adapter.deleteData(0);
        PicItem modified = new PicItem(bitmap(), true);
        adapter.modifyData(1, modified);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        assertSame(added.getBitmap(), shown(list, 0, R.id.pic_item_image));
        assertEquals(Color.GREEN, shown(list, 0, R.id.pic_item_circle).getPixel(100, 15));
        assertSame(modified.getBitmap(), shown(list, 1, R.id.pic_item_image));
        assertEquals(Color.RED, shown(list, 1, R.id.pic_item_circle).getPixel(100, 15));

        // A row moved down by an insert is not bound again; its click still names its new position.
        adapter.addData(0, new PicItem(bitmap(), false));
        // The list is now [new, added, modified], so the modified row sits at position 2 although
        // it was bound at 1; the click must report its current position, not the one it had when
        // bound.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of("click 2"), events);
    }
}

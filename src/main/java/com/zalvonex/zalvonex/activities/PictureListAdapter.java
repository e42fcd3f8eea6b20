/*
 * Binds a list of PicItem objects to picture rows, each showing the item's bitmap and a small red
 * or green dot for its selected state. The constructor keeps the caller's list, not a copy. The
 * add, delete and modify methods change that same list and then tell the RecyclerView which rows
 * moved or changed. A listener given to setOnItemClickListener is wired to rows only as they are
 * bound, so it should be set before the list is shown.
 */
package com.zalvonex.zalvonex.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvonex.zalvonex.R;
import com.zalvonex.zalvonex.utils.PicItem;

import java.util.ArrayList;

public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.PicViewHolder> {
    /**
     * Shared with the caller by reference, so changes made to it outside this adapter show only
     * after a notify call.
     */
    private ArrayList<PicItem> itemList;
    private OnItemClickListener onItemClickListener;

    public PictureListAdapter(ArrayList<PicItem> itemList) {
        this.itemList = itemList;
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView selectedFlagImage;

        public PicViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pic_item_image);
            selectedFlagImage = itemView.findViewById(R.id.pic_item_circle);
        }
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_pic_item, parent, false);
        return new PicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PicViewHolder holder, final int position) {

        holder.image.setImageBitmap(itemList.get(position).getBitmap());
        boolean selected = itemList.get(position).getSelected();

        //prepare flag bitmap.
        Bitmap bitmap = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        if (selected) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.GREEN);
        }
        canvas.drawCircle(100, 15, 10, paint);
        holder.selectedFlagImage.setImageBitmap(bitmap);

        // Click handlers are attached only if a listener was registered before this row was bound.
        // The position passed on is the row's position at click time, as adds and deletes shift
        // rows without rebinding them.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                onItemClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                                return true;
                            }
                        }
            );
        }
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Inserts at position and shifts later items down by one. As with ArrayList.add, position must
     * be between 0 and the current size.
     */
    public void addData(int position, PicItem item) {
        itemList.add(position, item);
        notifyItemInserted(position);

    }

    /**
     * Appends to the end and redraws every row, not only the new one.
     */
    public void addData(PicItem item) {
        itemList.add(item);
        notifyDataSetChanged();

    }

    /**
     * Position must be an existing index, as ArrayList.remove(int) requires. Later items shift up
     * by one.
     */
    public void deleteData(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
    }





    /**
     * Replaces the item in place, so only that row is redrawn, picking up the new bitmap and
     * selection dot.
     */
    public void modifyData(int position, PicItem item) {
        itemList.set(position, item);
        notifyItemChanged(position);

    }


}

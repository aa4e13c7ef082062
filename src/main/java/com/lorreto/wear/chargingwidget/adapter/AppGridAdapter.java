/*
 * Feeds SponsorAdItem entries to a RecyclerView through holders inflated from grid_item_layout.
 * setItems replaces the list reference and notifies the view, and getItemCount and getItem treat a
 * null list as empty. Binding sets the texts and starts an icon load through ImageLoader with a
 * default drawable. A callback animates the icon only when it was not served from cache. Each
 * holder is its own click listener and opens the entry's URL with an ACTION_VIEW intent started
 * from the adapter's context.
 */
package com.lorreto.wear.chargingwidget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreto.wear.chargingwidget.R;
import com.lorreto.wear.chargingwidget.loader.ImageLoadCallback;
import com.lorreto.wear.chargingwidget.loader.ImageLoader;
import com.lorreto.wear.chargingwidget.model.SponsorAdItem;
import com.lorreto.wear.chargingwidget.util.Logger;

import java.util.ArrayList;

/**
 * Grid adapter over SponsorAdItem entries. Each cell shows the title, the category and the icon,
 * and a tap opens the redirect URL.
 */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {
    /**
     * Null until setItems is called. The field holds the caller's list by reference, so the rows
     * reflect that list object.
     */
    private ArrayList<SponsorAdItem> items;
    private Context context;
    private String imageUrl;

    public AppGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<SponsorAdItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.debug("TEST", "onCreateViewHolder-->");
        // With a null parent, layout params from the item's root XML are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, null);
        AppViewHolder viewHolder = new AppViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        // getItem returns null only while the list is null, and such a row is left unbound.
        SponsorAdItem item = getItem(position);
        Logger.debug("TEST", "position-->" + position);
        if (holder != null && item != null) {
            holder.titleView.setText(item.getTitle());
            holder.categoryView.setText(item.getCategory());
            imageUrl = item.getIconUrl();
            // The URL, the default drawable id and the callback go to ImageLoader, which reports
            // through the callback whether the bitmap came from cache.
            ImageLoader.loadImage(holder.imageView, item.getIconUrl(), R.drawable.default_image_app,
                    new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String loadedImageUrl,
                                                  boolean loadedFromCache) {
                            Logger.debug("TEST", "loadedFromCache-->" + loadedFromCache);
                            // Freshly downloaded images pop in with a scale animation
                            if (!loadedFromCache) {
                                // Scales from 0 to full size about the icon's centre (pivots 0.5
                                // relative to itself) over 300 ms; the overshoot interpolator goes
                                // briefly past full size before settling.
                                ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                anim.setDuration(300);
                                anim.setInterpolator(new OvershootInterpolator());
                                imageView.startAnimation(anim);
                            }
                        }
                    });
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView imageView;
        TextView categoryView;

        public AppViewHolder(View itemView) {
            super(itemView);
            // The whole cell is the click target, so a tap anywhere in it opens the entry.
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.grid_item_title);
            imageView = (ImageView) itemView.findViewById(R.id.grid_item_image);
            categoryView = (TextView) itemView.findViewById(R.id.grid_item_cateogry);
        }

        @Override
        public void onClick(View v) {
            Logger.debug("Click pos-->" + getAdapterPosition());
            // Does nothing while the list is null or empty; the row is getAdapterPosition().
            if (items != null && items.size() > 0) {
                // Uri.parse and ACTION_VIEW let the system choose an app for the URL. If none can
                // handle it, startActivity throws, and the exception is only printed.
                Uri uri = Uri.parse(items.get(getAdapterPosition()).getRedirectUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound before setItems is called.
        return items != null ? items.size() : 0;
    }

    public SponsorAdItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }
}

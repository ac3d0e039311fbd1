/*
 * Binds a list of blessing pictures to grid cells. Each cell shows the picture's date and time in
 * upper case and a thumbnail loaded by Picasso, and is sized from the screen width so that each
 * cell spans half of it. Cells are recycled through a ViewHolder kept in the view's tag. In
 * landscape, the cell height is reduced by the bottom container height reported by the host
 * activity, which must then be a MainActivity or an ArchiveGridActivity. getImageUrl returns the
 * full picture URL for a position, while the cells themselves only load thumbnails.
 */
package com.priralin.dailyconfesson.adapters;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralin.dailyconfesson.ArchiveGridActivity;
import com.priralin.dailyconfesson.MainActivity;
import com.priralin.dailyconfesson.R;
import com.priralin.dailyconfesson.model.BlessingPicture;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    /**
     * Both fragments pass this as the type argument; the constructor does not store it.
     */
    public static final int POPULAR=1;

    private LayoutInflater mInflater;

    private ArrayList<BlessingPicture> mBlessingPics;

    private Activity mActivity;

    /**
     * The list is kept by reference, not copied, so getCount and getView read whatever the
     * caller's list holds at that moment.
     */
    public ImageAdapter(Activity activity, ArrayList<BlessingPicture> blessingPics, int type) {
        try{
            mActivity=activity;
            mBlessingPics=blessingPics;
            mInflater= LayoutInflater.from(activity);

        }catch (Exception e){}
    }

    @Override
    public int getCount() {
        return mBlessingPics.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses a recycled view when one is given and reads its holder from the tag; otherwise it
     * inflates image_item and caches the child views. Sizing and binding run on every call,
     * because a recycled cell may last have shown another position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null){
            convertView = mInflater.inflate(R.layout.image_item,parent,false);
            
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.image_item_view);
            holder.bottomContainer = convertView.findViewById(R.id.image_item_bottom_container);
            holder.dateTV = convertView.findViewById(R.id.date_tv);
            holder.daytimeTV = convertView.findViewById(R.id.daytime_tv);
            holder.progressBar = convertView.findViewById(R.id.blessing_loading);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Adjusting the heights of the image view
        LinearLayout container = convertView.findViewById(R.id.grid_image_item_container);

        adjustView(container);

        BlessingPicture pic = mBlessingPics.get(position);

        holder.dateTV.setText(pic.getShowDate().toUpperCase());
        holder.daytimeTV.setText(pic.getShowTime().toUpperCase());

        // Picasso loads asynchronously, and a new load into the same ImageView replaces any
        // earlier request for it, so a recycled cell ends up with this position's thumbnail.
        Picasso.get()
                .load(pic.getThumbnail())
                .into(holder.imageView);

        return convertView;
    }

    public String getImageUrl(int position){

        BlessingPicture pic = mBlessingPics.get(position);
        return pic.getUrl();
    }

    /**
     * The cast requires the container's layout params to be AbsListView.LayoutParams. For example,
     * on a portrait screen 1080 px wide, each cell is 540 by 540. In landscape, at 1920 px wide
     * with a 120 px bottom container, each cell is 960 wide and 840 tall.
     */
    private void adjustView(LinearLayout convertView) {

        AbsListView.LayoutParams layout_params = (AbsListView.LayoutParams)convertView.getLayoutParams();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports the display size in pixels for the current orientation, so in landscape
        // x is the long side.
        display.getSize(size);
        int width = size.x;

        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            layout_params.height = width/2;
            layout_params.width = width/2;

        } else {
            layout_params.width = width/2;
            if (mActivity instanceof MainActivity) {
                layout_params.height = (width / 2) - ((MainActivity) mActivity).getBottomContainerHeight();
            } else {
                layout_params.height = (width / 2) - ((ArchiveGridActivity) mActivity).getBottomContainerHeight();
            }
        }

        convertView.setLayoutParams(layout_params);
    }

     /**
      * Holds the child views found once per inflated cell; bottomContainer and progressBar are
      * filled in but not read in this adapter.
      */
     static class ViewHolder {

        ImageView imageView;
        LinearLayout bottomContainer;
        TextView dateTV,daytimeTV;
        ProgressBar progressBar;
    }
}

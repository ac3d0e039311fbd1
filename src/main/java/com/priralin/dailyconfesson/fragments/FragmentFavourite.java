/*
 * Shows the signed-in user's liked pictures in a grid. A new thread fetches them and posts the
 * result to a handler on the main thread, which rebuilds the adapter; a failed fetch shows an
 * empty grid. Fetches start when the view is created, on every resume, and on each like-picture
 * broadcast received while resumed, because the receiver is registered in onResume and removed in
 * onPause. Tapping a picture opens the pager activity with the whole list and the tapped index.
 */
package com.priralin.dailyconfesson.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priralin.dailyconfesson.DatabaseHelper;
import com.priralin.dailyconfesson.ImagePagerActivity;
import com.priralin.dailyconfesson.MainActivity;
import com.priralin.dailyconfesson.R;
import com.priralin.dailyconfesson.adapters.ImageAdapter;
import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.util.Device;
import com.priralin.dailyconfesson.webhelpers.GetLikedPicturesHelper;

import java.util.ArrayList;

public class FragmentFavourite extends Fragment {

    public static final String ARG_PAGE="ARG_PAGE";

    private int mPage;

    private GridView mFavouriteImagesGrid;

    private IntentFilter mIntentFilter;
    private LikePictureReceiver mLikePictureReceiver;

    private ArrayList<BlessingPicture> mBlessingPics;

    private FavouriteResponseHandler mRespHandler;

    private ImageAdapter mAdapter;

    public static FragmentFavourite newInstance(int page) {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE,page);
        FragmentFavourite fragment = new FragmentFavourite();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; a fragment built any other way has none
        // to read.
        mPage=getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_favourite,container,false);

        mFavouriteImagesGrid = view.findViewById(R.id.favourite_images_grid);
        // Created on the main thread, so fetch results are handled on the main looper, where
        // touching the grid is allowed; it must exist before getLikedPics starts a fetch.
        mRespHandler = new FavouriteResponseHandler();

        // onResume fetches again right after this, so a first display can start two fetches; each
        // result rebuilds the grid and the last one to arrive wins.
        getLikedPics();

        mLikePictureReceiver = new LikePictureReceiver();

        mIntentFilter = new IntentFilter();

        // The receiver and filter only take effect once onResume registers them.
        mIntentFilter.addAction("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION");

        return view;
    }

    /**
     * The pager calls this when this page becomes the selected tab. The getActivity check skips
     * the work when the fragment is not yet attached. Otherwise it shows the shared banner and
     * broadcasts the action that hides the activity's bottom buttons.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity()!=null){
           MainActivity.adsBannerView.setVisibility(View.VISIBLE);

            Intent intent = new Intent("com.howtopraythescriptures.dailyverses.HIDE_BOTTOM_BUTTONS_ACTION");
            requireActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From Android 13 (TIRAMISU), registering a receiver requires an explicit exported or
        // not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(mLikePictureReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(mLikePictureReceiver,mIntentFilter);
        }
        getLikedPics();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireActivity().unregisterReceiver(mLikePictureReceiver);
    }

    /**
     * Does nothing when offline or when no user is signed in, so the grid keeps its previous
     * contents or stays empty. Otherwise it passes the user's id as a string to the helper.
     */
    private void getLikedPics(){
        if (Device.isOnline()){
            if (DatabaseHelper.getInstance().hasCurrentUser()){

                String userId = String.valueOf(DatabaseHelper.getInstance().getCurrentUser().getId());

                GetLikedPicturesHelper getter = new GetLikedPicturesHelper(mRespHandler,userId);
                // Each call starts its own thread, so several fetches can be in flight, each
                // posting its own result.
                new Thread(getter).start();
            }
        }
    }

    /**
     * A fresh adapter on each result makes the grid redraw from the latest list; the click
     * listener is set again with it.
     */
    private void prepareGrid() {
        mAdapter = new ImageAdapter(getActivity(),mBlessingPics,ImageAdapter.POPULAR);
        mFavouriteImagesGrid.setAdapter(mAdapter);
        mFavouriteImagesGrid.setOnItemClickListener(mGridViewClickListener);
    }

    private GridView.OnItemClickListener mGridViewClickListener = new GridView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            intent.putExtra("image_position_extra",i);
            // Sends the list itself with the position; the index matches the list directly because
            // this grid has no header rows.
            intent.putParcelableArrayListExtra("pics_array_extra",mBlessingPics);

            startActivity(intent);
        }
    };

    /**
     * Returns null until the first handler message arrives.
     */
    public ArrayList<BlessingPicture> getBlessingPics(){

        return mBlessingPics;
    }

private class FavouriteResponseHandler extends Handler {
    @Override
    public void handleMessage(@NonNull Message msg) {
        // Messages with any other code are ignored.
        switch(msg.what){
            // request failed
            case 16:{
                mBlessingPics = new ArrayList<BlessingPicture>();
                prepareGrid();
                break;
            }
            // request succeeded with data
            case 17:{

                // The helper must put an ArrayList of BlessingPicture in obj; the cast is
                // unchecked, so a wrong element type only fails when an element is read.
                mBlessingPics = (ArrayList<BlessingPicture>) msg.obj;
                prepareGrid();
                break;
            }
        }
    }
}

    private class LikePictureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Refetches the liked list so that a picture just liked elsewhere shows up in this
            // grid.
            if (intent.getAction().equals("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION")){

                getLikedPics();
            }
        }
    }

}

/*
 * Shows popular pictures across users in a header-capable grid and adds a native ad as a header
 * once one loads. A background fetch posts its result to a handler on the main thread. The handler
 * hides the spinner, stores the list in a static field, rebuilds the adapter and then requests an
 * ad. While the ad header is present, the activity's shared banner stays hidden until the user
 * scrolls past it, and tapped positions are shifted back by two. Like broadcasts received while
 * resumed trigger a refetch. A tap opens the pager activity with a source flag and a position
 * instead of the list.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.priralin.dailyconfesson.ImagePagerActivity;
import com.priralin.dailyconfesson.MainActivity;
import com.priralin.dailyconfesson.R;
import com.priralin.dailyconfesson.adapters.ImageAdapter;
import com.priralin.dailyconfesson.customviews.HeaderGridView;
import com.priralin.dailyconfesson.model.BlessingPicture;
import com.priralin.dailyconfesson.util.Device;
import com.priralin.dailyconfesson.webhelpers.GetLikedPicturesHelper;
import com.priralin.native_ads.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;

public class FragmentPopular extends Fragment {

    public static final String ARG_PAGE="ARG_PAGE";

    /**
     * Needs a grid that supports header views, because the native ad is added as a header row
     * above the pictures.
     */
    private HeaderGridView mPopularImagesGrid;
    private ProgressBar mPopularLoading;

    private int mPage;

    private PopularResponseHandler mRespHandler;

    private ImageAdapter mAdapter;

    /**
     * Static, so the list is reachable without a reference to this fragment; each fetch result
     * replaces it entirely rather than appending.
     */
    public static ArrayList<BlessingPicture> mBlessingPics;

    private IntentFilter mIntentFilter;
    private LikePictureReceiver mLikePictureReceiver;

    /**
     * Set once an ad header is added and never cleared here; it controls both the banner on scroll
     * and the position shift on tap.
     */
    boolean isAdAddedInHeader = false;

    public static FragmentPopular newInstance(int page) {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE,page);
        FragmentPopular fragment = new FragmentPopular();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mPage=getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_popular,container,false);

        mPopularLoading = view.findViewById(R.id.popular_loading);

        mPopularImagesGrid = view.findViewById(R.id.popular_images_grid);

        mRespHandler = new PopularResponseHandler();

        // The only fetch outside the like broadcast: unlike the favourites tab, onResume does not
        // refetch.
        getLikedPics();

        mLikePictureReceiver = new LikePictureReceiver();

        mIntentFilter = new IntentFilter();

        mIntentFilter.addAction("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION");

        mPopularImagesGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the banner stays hidden while the native ad header row is on screen
                if (isAdAddedInHeader) {

                    // The header row takes positions 0 and 1. A first visible position of 2 or
                    // more means a picture row is at the top, so the banner may show; at 0 or 1 it
                    // is hidden.
                    if (firstVisibleItem >= 2) {
                        MainActivity.adsBannerView.setVisibility(View.VISIBLE);

                    } else {
                        MainActivity.adsBannerView.setVisibility(View.GONE);

                    }
                }else {
                    // Without an ad header, the banner is shown on every scroll callback.
                    MainActivity.adsBannerView.setVisibility(View.VISIBLE);

                }
            }
        });

        return view;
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
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireActivity().unregisterReceiver(mLikePictureReceiver);
    }

    /**
     * Hides the banner as soon as this tab is selected; later scroll callbacks decide from the
     * header state whether it shows again. It also broadcasts the action that hides the activity's
     * bottom buttons.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser){
            MainActivity.adsBannerView.setVisibility(View.GONE);
            Intent intent = new Intent("com.howtopraythescriptures.dailyverses.HIDE_BOTTOM_BUTTONS_ACTION");
            requireActivity().sendBroadcast(intent);
        }
    }

    /**
     * Passes an empty user id, whereas the favourites tab passes the signed-in user's id. The
     * spinner is shown only when a fetch actually starts; offline, nothing changes.
     */
    private void getLikedPics(){
        if (Device.isOnline()){
            mPopularLoading.setVisibility(View.VISIBLE);
            GetLikedPicturesHelper getter = new GetLikedPicturesHelper(mRespHandler,"");
            new Thread(getter).start();
        }
    }

    /**
     * Every fetch result that reaches this point while the fragment is attached starts a new ad
     * request, after the pictures are already in the grid.
     */
    private void prepareGrid() {
        mAdapter = new ImageAdapter(getActivity(),mBlessingPics,ImageAdapter.POPULAR);
        mPopularImagesGrid.setAdapter(mAdapter);
        mPopularImagesGrid.setOnItemClickListener(mGridViewClickListener);
        if (isAdded()){
            loadNativeAdvancedAd();
        }

    }

    /**
     * Builds an AdMob loader for the native ad unit named in resources and sends one request. A
     * failed load is ignored, which leaves the grid without a header and the banner shown while
     * scrolling.
     */
    private void loadNativeAdvancedAd() {

       if (getActivity()!=null){

           AdLoader adLoader =   new AdLoader.Builder(requireActivity(), getResources().getString(R.string.admob_native_ads_id))
                   .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                       @Override
                       public void onNativeAdLoaded(NativeAd nativeAd) {
                           // The ad can arrive after the fragment is detached.
                           if (!isAdded()) return;

                           // Inflated with a null parent, because the view is handed to the grid
                           // as a header rather than attached here.
                           LayoutInflater li = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                           View view = li.inflate(R.layout.ad_content, null);

                           if (view != null && nativeAd != null) {
                               TemplateView template = view.findViewById(R.id.my_template);
                               template.setNativeAd(nativeAd);

                               // The same adapter is detached before addHeaderView and set again
                               // after it, so the grid is laid out afresh with the header ahead of
                               // the pictures; the click listener is set again too.
                               mPopularImagesGrid.setAdapter(null);
                               mPopularImagesGrid.addHeaderView(view);
                           // Set before the adapter is reattached, so scroll callbacks from the
                           // new layout and any later tap already account for the header.
                           isAdAddedInHeader = true;
                               mPopularImagesGrid.setAdapter(mAdapter);
                               mPopularImagesGrid.setOnItemClickListener(mGridViewClickListener);
                           }
                       }
                   }).withAdListener(new AdListener() {
                       @Override
                       public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                       }
                   }).withNativeAdOptions(new NativeAdOptions.Builder()
                           .build())
                   .build();

           adLoader.loadAd(new AdRequest.Builder().build());
       }

    }

    private AdapterView.OnItemClickListener mGridViewClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            int itemPosition = i;
            // the ad header row takes up two grid positions
            if (isAdAddedInHeader) {
                // For example, with the header present, tapping grid position 5 opens picture 3;
                // without it, position 5 opens picture 5.
                itemPosition= itemPosition - 2;
            }

            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            intent.putExtra("image_position_extra",itemPosition);
            // No list is put in the intent, only this source flag and the position, so the pager
            // activity has to get the pictures elsewhere.
            intent.putExtra("IS_FROM_POPULAR",true);

            startActivity(intent);
        }
    };

    /**
     * Exposes the static list through an instance method; it is null until the first fetch result
     * arrives.
     */
    public ArrayList<BlessingPicture> getBlessingPics(){

        return mBlessingPics;
    }

private class PopularResponseHandler extends Handler {
    @Override
    public void handleMessage(@NonNull Message msg) {
        // Both branches hide the spinner and show the grid; a failed fetch leaves an empty grid,
        // but still triggers an ad request.
        switch(msg.what){
            // request failed
            case 16:
                mPopularLoading.setVisibility(View.GONE);
                mBlessingPics = new ArrayList<BlessingPicture>();
                mPopularImagesGrid.setVisibility(View.VISIBLE);
                prepareGrid();
                break;

            // request succeeded with data
            case 17:

                mPopularLoading.setVisibility(View.GONE);
                // The cast is unchecked; the helper must send an ArrayList of BlessingPicture with
                // code 17.
                mBlessingPics = (ArrayList<BlessingPicture>) msg.obj;

                prepareGrid();
                mPopularImagesGrid.setVisibility(View.VISIBLE);
                break;
        }
    }
}

    private class LikePictureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Refetches so that the popular ranking reflects the new like; the spinner shows again
            // while the fetch runs.
            if (intent.getAction().equals("com.howtopraythescriptures.dailyverses.LIKE_PICTURE_ACTION")){

                getLikedPics();
            }
        }
    }
}

/*
 * Shows one full-width header above a GridView's items by wrapping the caller's adapter.
 * addHeaderView puts the view inside a row that measures itself to the grid's width; setAdapter
 * then wraps the adapter in HeaderAdapter, which places that row at position 0, empty filler cells
 * of the same height on the rest of the first row, and shifts every item position by the column
 * count.
 */
package com.priralin.dailyconfesson.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with one header view that takes a whole row above the items; a header that is added
 * replaces the one before it. The header takes as many positions as the grid has columns, so with
 * two columns the first item is at position 2.
 */
public class HeaderGridView extends GridView {
    private View mHeaderRow;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Call it while no adapter is set: setAdapter puts the headers in. */
    public void addHeaderView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Inside this anonymous FrameLayout, getPaddingLeft and getPaddingRight are the
                // row's own. The row is measured exactly as wide as the grid less that padding
                // rather than one column: a 1080-pixel grid with no padding gives a 1080-pixel
                // row.
                int width = HeaderGridView.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        mHeaderRow = row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wraps only when both an adapter and a header exist; a null adapter passes through
        // unchanged.
        super.setAdapter(adapter == null || mHeaderRow == null ? adapter : new HeaderAdapter(adapter));
    }

    /** The header row first, as its view and empty cells that fill out its row. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        private int headerCells() {
            // A column count below 1 still reserves one header position.
            return Math.max(getNumColumns(), 1);
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : mAdapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : mAdapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because some positions, the header ones, are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && mAdapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled, so they add no type to getViewTypeCount.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE
                    : mAdapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                // With 2 columns, position 5 is item 3.
                return mAdapter.getView(position - headerCells(), convertView, parent);
            }
            if (position == 0) {
                // The same row view is returned every time position 0 is asked for.
                return mHeaderRow;
            }
            View filler = new View(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Takes the cell width the grid gives and the header row's last measured
                    // height, so the empty cells on the header's row match its height.
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderRow.getMeasuredHeight());
                }
            };
            filler.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return filler;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on both this adapter and the wrapped one lets a change in the caller's
            // adapter reach the grid.
            super.registerDataSetObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}

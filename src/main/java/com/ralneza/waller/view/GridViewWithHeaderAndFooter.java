package com.ralneza.waller.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that can show header views above its cells, each header spanning the whole row.
 * Headers added before setAdapter are placed in front of the adapter's items; the positions the
 * grid reports count the header cells (one row of cells per header).
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> headerViews = new ArrayList<View>();
    private HeaderGridAdapter headerAdapter;
    private int requestedColumns = AUTO_FIT;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header above the grid's cells. It takes effect with the next setAdapter.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerViews.isEmpty() || adapter == null) {
            headerAdapter = null;
            super.setAdapter(adapter);
        } else {
            headerAdapter = new HeaderGridAdapter(adapter);
            super.setAdapter(headerAdapter);
        }
    }

    private int columnCount() {
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = requestedColumns;
        }
        return columns > 0 ? columns : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is only known after measuring; the header rows follow it.
        if (headerAdapter != null && headerAdapter.columns != columnCount()) {
            headerAdapter.columns = columnCount();
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cell holding a header: it measures itself as wide as the grid's content, so it covers the
     * whole row although the grid lays it out in the first column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                    - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Empty cell filling the rest of a header row; it takes the header's height so the next row
     * starts below the header.
     */
    private static class RowFiller extends View {
        private final View header;

        RowFiller(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderGridAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private int columns;

        HeaderGridAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            this.columns = columnCount();
        }

        private int headerCellCount() {
            return headerViews.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCellCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCount = headerCellCount();
            return position < headerCount ? null : adapter.getItem(position - headerCount);
        }

        @Override
        public long getItemId(int position) {
            int headerCount = headerCellCount();
            return position < headerCount ? -1 : adapter.getItemId(position - headerCount);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCount = headerCellCount();
            return position >= headerCount && adapter.isEnabled(position - headerCount);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCount = headerCellCount();
            // Header cells are never handed back to the adapter for reuse.
            return position < headerCount ? ITEM_VIEW_TYPE_IGNORE
                    : adapter.getItemViewType(position - headerCount);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCount = headerCellCount();
            if (position < headerCount) {
                View header = headerViews.get(position / columns);
                if (position % columns == 0) {
                    // A fresh cell each time; the header leaves the cell it was shown in before.
                    if (header.getParent() != null) {
                        ((ViewGroup) header.getParent()).removeView(header);
                    }
                    FullWidthLayout cell = new FullWidthLayout(getContext());
                    cell.addView(header);
                    return cell;
                }
                return new RowFiller(getContext(), header);
            }
            return adapter.getView(position - headerCount, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}

/*
 * Computes per-item spacing for a grid RecyclerView in two steps. getItemOffsets first works out
 * which column an adapter position falls in, then turns that column into left, right, top and
 * bottom offsets. The column step depends on four mode flags set through the constructors, a
 * per-mode item count from MagicFingerResources and column counts from AppConfig. Some positions
 * return early and keep zero offsets. The three helpers repeat the same quality choice, so their
 * row arithmetic matches getItemOffsets.
 */
package com.ralneza.waller.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.MagicFingerResources;

/**
 * The extra flags all default to false, so the three-argument constructor gives a plain grid where
 * the column is position % spanCount.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean isLarge = false;
    private boolean hasHeader = false;
    private boolean hasLeftEdge = false;
    private boolean hasRightEdge = false;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge,boolean isLarge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isLarge = isLarge;
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge,boolean isLarge
            , boolean hasHeader) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isLarge = isLarge;
        this.hasHeader = hasHeader;
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge,boolean isLarge
            , boolean hasHeader, boolean hasLeftEdge,boolean hasRightEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isLarge = isLarge;
        this.hasHeader = hasHeader;
        this.hasLeftEdge = hasLeftEdge;
        this.hasRightEdge = hasRightEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This may be RecyclerView.NO_POSITION (-1) for a view no longer backed by the adapter;
        // the arithmetic below does not treat that case separately.
        int position = parent.getChildAdapterPosition(view); // item position
        int column = 0;
        int quality = 3;
        // quality is displayQuality in large mode and defaultQuality otherwise. The helpers make
        // the same choice so their row bounds agree with the checks here.
        if (isLarge){
            quality = MagicFingerResources.displayQuality;
        }else {
            quality = MagicFingerResources.defaultQuality;
        }
        if (isLarge){
            if (hasHeader) {
                // Returning leaves outRect as RecyclerView passed it, with zero offsets, so the
                // header at position 0 sits flush.
                if (position == 0) {
                    return;//不需要额外的边距
                }
                if (hasLeftEdge && !hasRightEdge){
                    // Multiples of quality up to quality times the row count get no offsets. For
                    // example, with quality 3 and a row count of 3, positions 3, 6 and 9 return
                    // here, while 12 falls through to computeLeftColumn.
                    if (position % quality == 0 &&
                            position <= quality * (AppConfig.PREVIEW_COLUMNS + 1)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeLeftColumn(position,AppConfig.PREVIEW_COLUMNS + 1);
                    }
                }else if (!hasLeftEdge && hasRightEdge){
                    if (position % quality == 0 &&
                            position <= quality * (AppConfig.THUMB_COLUMNS + 1)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeLeftColumn(position,AppConfig.THUMB_COLUMNS + 1);
                    }
                }else if (hasLeftEdge && hasRightEdge){
                    if (position % quality == 0 &&
                            position <= quality * (AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS + 1)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeLeftColumn(position,AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS + 1);
                    }
                }else {
                    // With a header but no edge flags, only the item at position quality is
                    // exempt. Every other position after the header is placed by computeLeftColumn
                    // with a single row.
                    if (position == quality){
                        return;
                    }
                    column = computeLeftColumn(position,1);
                }
            } else {
                if (position == 0) {
                    return;
                }
                if (hasLeftEdge && !hasRightEdge){
                    if (position % quality == 0 &&
                            position <= quality * AppConfig.PREVIEW_COLUMNS) {
                        return;//不需要额外的边距
                    } else {
                        column = computeLeftColumn(position,AppConfig.PREVIEW_COLUMNS);
                    }
                }else if (!hasLeftEdge && hasRightEdge){
                    if (position % quality == 0 &&
                            position <= quality * AppConfig.THUMB_COLUMNS) {
                        return;//不需要额外的边距
                    } else {
                        column = computeLeftColumn(position,AppConfig.THUMB_COLUMNS);
                    }
                }else if (hasLeftEdge && hasRightEdge){
                    if (position % quality == 0 &&
                            position <= quality * (AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeLeftColumn(position,AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS);
                    }
                }else {
                    //第一项占了整行，其余按顺序计算列数
                    column = (position  - 1) % spanCount;
                }
            }
        } else {
            if (hasHeader) {
                if (hasLeftEdge && !hasRightEdge){
                    // Outside large mode the exempt items sit at positions quality, 2*quality+1,
                    // 3*quality+2 and so on, as isEdgeItem tests. computeRightColumn shifts the
                    // columns of the items between them.
                    if (isEdgeItem(position,AppConfig.PREVIEW_COLUMNS + 1)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeRightColumn(position,AppConfig.PREVIEW_COLUMNS + 1);
                    }
                }else if (!hasLeftEdge && hasRightEdge){
                    if (isEdgeItem(position,AppConfig.THUMB_COLUMNS + 1)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeRightColumn(position,AppConfig.THUMB_COLUMNS + 1);
                    }
                }else if (hasLeftEdge && hasRightEdge){
                    if (isEdgeItem(position,AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS + 1)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeRightColumn(position,AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS + 1);
                    }
                }else {
                    // Before position quality the column is plain position % spanCount, and from
                    // there on one position is skipped. With quality 3 and spanCount 2, position 2
                    // is column 0 and position 4 is column 1.
                    if (position < quality){
                        column = position % spanCount;
                    }else {
                        column = (position  - 1) % spanCount;
                    }
                }
            } else {
                if (hasLeftEdge && !hasRightEdge){
                    if (isEdgeItem(position,AppConfig.PREVIEW_COLUMNS)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeRightColumn(position,AppConfig.PREVIEW_COLUMNS);
                    }
                }else if (!hasLeftEdge && hasRightEdge){
                    if (isEdgeItem(position,AppConfig.THUMB_COLUMNS)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeRightColumn(position,AppConfig.THUMB_COLUMNS);
                    }
                }else if (hasLeftEdge && hasRightEdge){
                    if (isEdgeItem(position,AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS)) {
                        return;//不需要额外的边距
                    } else {
                        column = computeRightColumn(position,AppConfig.PREVIEW_COLUMNS + AppConfig.THUMB_COLUMNS);
                    }
                }else {
                    //因为没有Header，所以直接按顺序计算列数
                    column = position % spanCount;
                }
            }
        }
        // includeEdge splits spacing so the outer edges also get the full gap. With spacing 30 and
        // spanCount 3, columns 0, 1 and 2 get left/right 30/10, 20/20 and 10/30, leaving 30
        // between neighbours and at both sides. Multiplying before dividing means the integer
        // result truncates only once.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            //计算该item的右边距
            // (column + 1) * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount;
            // Only positions below spanCount get a top gap, which assumes the first row holds
            // exactly the first spanCount items.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // When any mode flag is set, fixed pixel margins replace spacing: column 0 gets 8 left
            // and 2 right, and column 1 the mirror. Any other column keeps zero side offsets, and
            // every such item gets spacing on top.
            if (isLarge || hasHeader || hasLeftEdge || hasRightEdge){
                if (column == 0){
                    outRect.left = 8;
                    outRect.right = 2;
                }else if (column == 1){
                    outRect.left = 2;
                    outRect.right = 8;
                }
                outRect.top = spacing;
            }else {
                //计算该item的左边距
                // column * ((1f / spanCount) * spacing)
                outRect.left = column * spacing / spanCount;
                //计算该item的右边距
                // spacing - (column + 1) * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // With the side formulas above, spanCount 3 and spacing 30 give columns 0, 1 and 2
                // left/right of 0/20, 10/10 and 20/0. Each item gives up 20 and neighbours end up
                // 30 apart; only rows after the first get a top gap.
                if (position >= spanCount) {
                    //item.top
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * 按item所在的行的奇偶计算列数
     * @param position item位置
     * @param leftEdge 参与计算的行数
     * @return item所在的列
     */
    private int computeLeftColumn(int position,int leftEdge) {
        int column = 0;
        int quality = 3;
        if (isLarge){
            quality = MagicFingerResources.displayQuality;
        }else {
            quality = MagicFingerResources.defaultQuality;
        }
        int item = 0;
        int row = 1;
        // row ends as the first r from 1 to leftEdge whose bound r*quality exceeds position, or
        // leftEdge+1 if position passes every bound.
        for (; row <= leftEdge; row++){
            if (position < row*quality) {
                break;
            }else {
                item = row + 1;
            }
        }
        if (row > leftEdge){
            row = item;
        }

        // Odd rows step back by 1 and even rows by 2 before the modulo. With quality 3, leftEdge 2
        // and spanCount 2, position 5 stops at row 2 (5 < 6) and gets (5-2)%2 = 1. Position 7
        // passes both bounds, lands in row 3 and gets (7-1)%2 = 0.
        if (row % 2 == 1) {
            column = (position  - 1) % spanCount ;
        }else {
            column = (position  - 2) % spanCount ;
        }
        return column;
    }

    /**
     * 按item所在的行的奇偶计算列数
     * @param position item位置
     * @param rightEdge 参与计算的行数
     * @return item所在的列
     */
    private int computeRightColumn(int position,int rightEdge) {
        int column = 0;
        int quality = 3;
        if (isLarge){
            quality = MagicFingerResources.displayQuality;
        }else {
            quality = MagicFingerResources.defaultQuality;
        }
        int row = 0;
        // row is the first r below rightEdge with position < (r+1)*quality + r, or rightEdge if
        // there is none. With quality 3 the bounds are 3, 7, 11 and so on, the same positions
        // isEdgeItem reports.
        for (; row < rightEdge; row++){
            if (position < (row + 1) * quality + row) {
                break;
            }
        }

        // Even rows use the position directly and odd rows use one less. With quality 3 and
        // spanCount 2, position 1 is in row 0 and gets column 1, while position 5 is in row 1 and
        // gets (5-1)%2 = 0.
        if (row % 2 == 0) {
            column = position  % spanCount ;
        }else {
            column = (position - 1) % spanCount ;
        }
        return column;
    }

    /**
     * True when position equals (l+1)*quality + l for some l below edgeColumn; with quality 3 and
     * edgeColumn 3 that is 3, 7 and 11. Positions past the last l are never edge items.
     */
    private boolean isEdgeItem(int position,int edgeColumn) {
        boolean result = false;
        int quality = 3;
        if (isLarge){
            quality = MagicFingerResources.displayQuality;
        }else {
            quality = MagicFingerResources.defaultQuality;
        }
        for (int l = 0; l < edgeColumn; l++){
            if (position == (l + 1) * quality + l) {
                result = true;
                break;
            }
        }
        return result;
    }
}

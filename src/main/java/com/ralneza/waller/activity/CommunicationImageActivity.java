/*
 * Shows a swipeable preview of a list of images passed in the launching intent, and can let the
 * user delete images and return the shortened list. initViews reads the start index, the image
 * list, the share-id list and two type flags from extras. onViewsReady builds one ImageView per
 * image, tagging each with the URI to load, and hands them to a pager adapter that loads each
 * image through the shared ImageLoader when its page is created. Page changes and the delete
 * dialog keep currentIndex, selectedImages, imageViews and shareIds in step, and the back key and
 * toolbar home both return the lists through finishWithResult.
 */
package com.ralneza.waller.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.EditPhotoViewPage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Iterator;

public class CommunicationImageActivity extends BaseAppCompatActivity {
    public static final int PREVIEW_TYPE_URL = 1;
    public static final int PREVIEW_TYPE_FILE = 2;
    private EditPhotoViewPage viewPager;
    /**
     * One view per entry of selectedImages, in the same order; a delete removes the same index
     * from both so page positions keep matching list positions.
     */
    private ArrayList<ImageView> imageViews;
    private RelativeLayout footerLayout;
    private int currentIndex;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ArrayList<String> selectedImages = new ArrayList();
    /**
     * Parallel to selectedImages, but entries are removed alongside images only when resType is 1.
     */
    private ArrayList<String> shareIds = new ArrayList();
    private int previewType;
    /**
     * Set from res_type; 1 enables the delete action whatever previewType is, and makes each
     * delete also drop the matching share id.
     */
    private int resType = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initViews() {
        Intent _intent = this.getIntent();
        // Each extra is read only when present, so absent extras keep the field defaults: index 0,
        // empty lists, previewType 0 and resType 0.
        if (_intent.hasExtra("image_index")) {
            this.currentIndex = _intent.getIntExtra("image_index", 0);
        }

        if (_intent.hasExtra("image_select")) {
            this.selectedImages = _intent.getStringArrayListExtra("image_select");
        }
        if (_intent.hasExtra("shareid_list")) {
            this.shareIds = _intent.getStringArrayListExtra("shareid_list");
        }

        if (_intent.hasExtra("preview_type")) {
            this.previewType = _intent.getIntExtra("preview_type", 1);
        }
        if (_intent.hasExtra("res_type")) {
            this.resType = _intent.getIntExtra("res_type", 0);
        }
    }

    @Override
    protected void initData() {
        // The title shows the one-based position over the total, e.g. index 2 of 5 images reads
        // 3/5; the list comes from the image_select extra read in initViews.
        this.initToolbar(this.currentIndex + 1 + "/" + this.selectedImages.size());

        this.viewPager = findViewById(R.id.viewPager);
        this.footerLayout = findViewById(R.id.preview_footer);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onViewsReady() {
        // The loader singleton is configured here, before any page asks it to display an image.
        initImageLoader(this);
        this.footerLayout.setVisibility(View.GONE);

        this.imageViews = new ArrayList();

        ImageView _imageView;
        // The add to imageViews sits in the for-update clause, so it runs after each body pass
        // with the view just built, once per entry.
        for (Iterator iterator = this.selectedImages.iterator(); iterator.hasNext(); this.imageViews.add(_imageView)) {
            String _str = (String) iterator.next();
            _imageView = new ImageView(this);
            if (this.previewType == PREVIEW_TYPE_URL) {
                // The tag carries the URI the adapter later passes to displayImage; for a
                // previewType that is neither value, no tag is set.
                _imageView.setTag(_str);
            } else if (this.previewType == PREVIEW_TYPE_FILE) {
                _imageView.setTag("file://" + _str);
            }
            _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // -2 is WRAP_CONTENT for both width and height.
            _imageView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        }
        this.viewPager.setAdapter(new PreviewPagerAdapter());
        this.viewPager.setOnPageChangeListener(new PageChangeListener());
        // Opens on the page chosen by the caller; from here the listener keeps currentIndex and
        // the title in step with swipes.
        this.viewPager.setCurrentItem(this.currentIndex);
    }

    public static void initImageLoader(Context context) {
        // LIFO order loads the most recently requested image first, which favours the page just
        // swiped to; disk cache files are named by an MD5 of the URI, and only one size of each
        // image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);

    }

    /**
     * Keeps shareIds index-aligned with selectedImages only for resType 1; for other types the
     * list is returned unchanged.
     */
    private void removeShareId(int index) {
        if (resType == 1) {
            shareIds.remove(index);
        }
    }
    /**
     * Shows a confirmation dialog and, on yes, deletes the image on the current page from every
     * parallel list.
     */
    private void execute2() {
        View _contentView = this.getLayoutInflater().inflate(R.layout.layout_back_dialog, null);
        final Dialog _dialog = new Dialog(this, R.style.my_dialog);
        TextView _editText = (TextView) _contentView.findViewById(R.id.saveAc_et);
        TextView _contentTV = (TextView) _contentView.findViewById(R.id.saveAc_content);
        _editText.setPadding(15, 30, 15, 30);
        _editText.setText(R.string.dialog_reminder_title);
        _contentTV.setText(R.string.dialog_delete_reminder);
        TextView _cancelTextView = (TextView) _contentView.findViewById(R.id.saveAc_cancel);
        _cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });
        TextView _sureTextView = (TextView) _contentView.findViewById(R.id.saveAc_sure);
        _sureTextView.setText(R.string.dialog_yes);
        _sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = CommunicationImageActivity.this.selectedImages.size();
                // Deleting the only image leaves nothing to show, so the activity ends at once and
                // returns the now empty list.
                if (CommunicationImageActivity.this.currentIndex == 0 && length == 1) {
                    CommunicationImageActivity.this.selectedImages.remove(CommunicationImageActivity.this.currentIndex);
                    removeShareId(CommunicationImageActivity.this.currentIndex);
                    CommunicationImageActivity.this.finishWithResult();
                } else if (CommunicationImageActivity.this.currentIndex == 0 && length > 1) {
                    CommunicationImageActivity.this.selectedImages.remove(CommunicationImageActivity.this.currentIndex);
                    removeShareId(CommunicationImageActivity.this.currentIndex);
                    CommunicationImageActivity.this.imageViews.remove(CommunicationImageActivity.this.currentIndex);
                    // A fresh adapter is set because the view list shrank; the pager then rebuilds
                    // its pages from imageViews.
                    CommunicationImageActivity.this.viewPager.setAdapter(CommunicationImageActivity.this.new PreviewPagerAdapter());
                    CommunicationImageActivity.this.currentIndex = 0;
                    CommunicationImageActivity.this.viewPager.setCurrentItem(CommunicationImageActivity.this.currentIndex);
                    CommunicationImageActivity.this.setToolbarTitle(CommunicationImageActivity.this.currentIndex + 1 + "/" + CommunicationImageActivity.this.selectedImages.size());
                } else {
                    CommunicationImageActivity.this.selectedImages.remove(CommunicationImageActivity.this.currentIndex);
                    removeShareId(CommunicationImageActivity.this.currentIndex);
                    CommunicationImageActivity.this.imageViews.remove(CommunicationImageActivity.this.currentIndex);
                    CommunicationImageActivity.this.viewPager.setAdapter(CommunicationImageActivity.this.new PreviewPagerAdapter());
                    // After deleting any image past the first, the pager moves back one, e.g.
                    // deleting index 2 of 3 shows index 1 with the title 2/2.
                    CommunicationImageActivity.this.currentIndex = CommunicationImageActivity.this.currentIndex - 1;
                    CommunicationImageActivity.this.viewPager.setCurrentItem(CommunicationImageActivity.this.currentIndex);
                    CommunicationImageActivity.this.setToolbarTitle(CommunicationImageActivity.this.currentIndex + 1 + "/" + CommunicationImageActivity.this.selectedImages.size());
                }
                _dialog.dismiss();
            }
        });
        _dialog.setContentView(_contentView);
        _dialog.show();
        // The width is applied after show, at 80 percent of the screen width, e.g. 864 pixels on a
        // screen 1080 wide.
        WindowManager.LayoutParams _params = _dialog.getWindow().getAttributes();
        _params.width = (int)((double)ScreenUtils.getScreenSize(this).x * 0.8D);
        _dialog.getWindow().setAttributes(_params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action appears only for file previews or resType 1; otherwise the menu stays
        // empty, though true is still returned.
        if (previewType == PREVIEW_TYPE_FILE || resType == 1) {
            this.getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
            MenuItem item = menu.findItem(R.id.right_top_menu);
            item.setActionView(R.layout.toolbar_menu_view);
            View _optionLayout = item.getActionView();
            if (_optionLayout != null) {
                TextView _optionTV = _optionLayout.findViewById(R.id.toolbar_option);
                Drawable _drawable = getResources().getDrawable(R.drawable.video_advance_delframe);
                if (_drawable != null) {
                    // setCompoundDrawables draws nothing without bounds, so the icon gets its
                    // natural size and sits right of the emptied label.
                    _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
                }
                _optionTV.setCompoundDrawables(null, null, _drawable, null);
                _optionTV.setText("");
                _optionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        execute2();
                    }
                });
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _consumed = false;
        // The toolbar home button returns the current lists just as the back key does, instead of
        // closing without a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                _consumed = true;
                break;
            default:
                _consumed = super.onOptionsItemSelected(item);
                break;
        }
        return _consumed;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Returns RESULT_OK (-1) with the lists under select_result and shareid_list, also when
     * nothing was deleted.
     */
    private void finishWithResult() {
        Intent it = new Intent();
        it.putStringArrayListExtra("select_result", selectedImages);
        it.putStringArrayListExtra("shareid_list", shareIds);
        setResult(-1, it);
        finish();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes update the index the delete dialog reads, so a delete targets the page last
            // selected.
            currentIndex = position;
            setToolbarTitle(currentIndex + 1 + "/" + selectedImages.size());
        }

    }

    private class PreviewPagerAdapter extends PagerAdapter {

        public PreviewPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Zero until onViewsReady builds the list.
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Only detaches the view; it stays in imageViews and is added again if its page is
         * recreated.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(final View container, final int position) {
            // getCount equals the list size, so the modulo leaves position unchanged; the image is
            // requested anew each time the page is created, with the tag turned into a string.
            final ImageView item = imageViews.get(position % imageViews.size());
            imageLoader.displayImage(item.getTag() + "", item);
            ((ViewPager) container).addView(item);
            return item;
        }

    }
}

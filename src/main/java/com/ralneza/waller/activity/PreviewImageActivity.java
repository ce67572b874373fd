/*
 * Full-screen pager for previewing local images and toggling which ones are selected, capped at
 * nine. initViews reads the starting index, the preview paths and the current selection from the
 * intent. onViewsReady then configures the global image loader, builds one ImageView per path and
 * hands them to PreviewPagerAdapter. The page change listener keeps currentPosition, the "n/total"
 * toolbar title and the check icon in step, and the check view's click handler adds or removes the
 * current page's path in selectedPaths. Going back returns the selection as EXTRA_SELECT_RESULT,
 * while the done button forwards it to PublishActivity.
 */
package com.ralneza.waller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.view.EditPhotoViewPage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class PreviewImageActivity extends BaseAppCompatActivity {

    /**
     * Key under which the selected path list is returned to the caller and passed to
     * PublishActivity.
     */
    public static final String EXTRA_SELECT_RESULT = "select_result";
    
    private TextView doneButton;
    private int currentPosition;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Drawable checkedIcon;
    private Drawable normalCheckIcon;

    private EditPhotoViewPage viewPager;
    private ArrayList<ImageView> pageImageViews;
    private ArrayList<TextView> checkViews = new ArrayList<TextView>();
    private ArrayList<String> previewPaths = new ArrayList<String>();
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    
	/**
	 * Upper bound on selectedPaths, also shown as the limit in the done button label.
	 */
	private static final int MAX_SELECT_COUNT = 9;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_image_preview;
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		
		boolean showCamera = false;
        // Each extra is read only when present, so missing extras leave position 0, an empty
        // preview list and an empty selection.
        if (intent.hasExtra("image_index")) {
            currentPosition = intent.getIntExtra("image_index", 0);
        }
        if (intent.hasExtra("show_camera")) {
        	showCamera = intent.getBooleanExtra("show_camera", true);
        }
        if (intent.hasExtra("image_priview")) {
            previewPaths = intent.getStringArrayListExtra("image_priview");
        }
        if (intent.hasExtra("image_select")) {
        	selectedPaths = intent.getStringArrayListExtra("image_select");
        }
        // the camera item occupies the first position in the caller's grid
        if (showCamera) {
        	// So image_index 4 from a grid that has the camera cell becomes page 3.
        	currentPosition--;
        }
	}

	@Override
	protected void initData() {
		// Integer addition happens before string concatenation, so zero-based position 0 of five
		// images gives the title "1/5".
		initToolbar(currentPosition + 1 + "/" + previewPaths.size());
		viewPager = (EditPhotoViewPage) findViewById(R.id.viewPager);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void onViewsReady() {
		// The loader must be configured before any page calls displayImage in instantiateItem,
		// which happens once the adapter is set below.
		initImageLoader(this);
		initCheckIcons();
        pageImageViews = new ArrayList<ImageView>();
        for(String path: previewPaths) {
        	ImageView imageView = new ImageView(this);
        	// The file path travels in the view's tag and is read back when the page is
        	// instantiated.
        	imageView.setTag(path);
        	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        	imageView.setLayoutParams(params);
        	pageImageViews.add(imageView);
        	TextView check = (TextView) findViewById(R.id.preview_choose);
        	checkViews.add(check);
        }
        viewPager.setAdapter(new PreviewPagerAdapter(this));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentPosition);
        // The starting page's check icon is set here; later pages are handled by
        // PageChangeListener.
        updateCheckIcon(currentPosition);
	}

	private void initCheckIcons() {
		// setCompoundDrawables uses the drawable's existing bounds, so each icon is given its
		// minimum size here before use.
		checkedIcon = getResources().getDrawable(R.drawable.item_image_tip);
		if (checkedIcon != null) {
			checkedIcon.setBounds(0, 0, checkedIcon.getMinimumWidth(),
					checkedIcon.getMinimumHeight());
		}
		normalCheckIcon = getResources().getDrawable(
				R.drawable.item_image_normal);
		if (normalCheckIcon != null) {
			normalCheckIcon.setBounds(0, 0,
					normalCheckIcon.getMinimumWidth(),
					normalCheckIcon.getMinimumHeight());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_toolbar_main, menu);
		MenuItem item = menu.findItem(R.id.right_top_menu);
		item.setActionView(R.layout.toolbar_menu_view);
		View view = item.getActionView();
		if (view != null) {
			doneButton = (TextView) view.findViewById(R.id.toolbar_option);
			doneButton.setCompoundDrawables(null, null, null, null);
			// The label is set as soon as the button exists, since the selection may already be
			// non-empty from the intent.
			updateDoneButton(selectedPaths);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an empty selection the tap does nothing, which matches the disabled
					// state set by updateDoneButton.
					if (selectedPaths != null && selectedPaths.size() > 0) {
						Intent intent = new Intent(PreviewImageActivity.this, PublishActivity.class);
						intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
						intent.putExtra("publish_type", 0);
						startActivity(intent);
					}
				}
			});
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up button and the back key both return the current selection with RESULT_OK,
				// even when nothing changed.
				Intent intent = new Intent();
				intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_SELECT_RESULT, selectedPaths);
		this.setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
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
			// currentPosition is also what the check click handler reads to decide which path to
			// toggle.
			currentPosition = position;
			setToolbarTitle(currentPosition + 1 + "/" + previewPaths.size());
			updateCheckIcon(currentPosition);
		}
		
	}
	
	private void updateDoneButton(ArrayList<String> selected) {
		int selectCount = 0;
		if (selected != null && selected.size() > 0) {
			selectCount = selected.size();
			doneButton.setEnabled(true);
		} else {
			doneButton.setText(R.string.mis_action_done);
			doneButton.setEnabled(false);
		}
		// The final label is formatted from the done text, the selected count and the cap, for
		// example 2 and 9 when two paths are selected. The button is enabled only when at least
		// one path is selected.
		doneButton.setText(getString(R.string.mis_action_button_string,
                getString(R.string.mis_action_done),
                selectCount,
                MAX_SELECT_COUNT));
	}
	
	private void updateCheckIcon(int position) {
		TextView check = checkViews.get(position);
		String path = previewPaths.get(position);
		// Selection is matched by path string, so a path that is listed twice shares one state.
		if (selectedPaths.contains(path)){
			check.setCompoundDrawables(checkedIcon, null, null, null);
		} else {
			check.setCompoundDrawables(normalCheckIcon, null, null, null);
		}
	}
	
    private class PreviewPagerAdapter extends PagerAdapter {

    	private Context context;
    	
    	public PreviewPagerAdapter(Context context) {
    		this.context = context;
    	}
    	
		@Override
		public int getCount() {
			// pageImageViews is null until onViewsReady builds the pages, so the pager reports
			// zero pages until then.
			return (pageImageViews == null) ? 0 : pageImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * The view is removed from the pager but kept in pageImageViews, so instantiating the same
		 * position again reuses it and reloads its image.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(pageImageViews.get(position % pageImageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// For every position below getCount, which is the list size, position % size is the
			// position itself.
			ImageView imageView = pageImageViews.get(position % pageImageViews.size());
			imageLoader.displayImage("file://" + imageView.getTag(), imageView);
			final TextView check = checkViews.get(position %
					checkViews.size());
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses currentPosition, the page being shown, rather than the position this
					// page was created for.
					String path = previewPaths.get(currentPosition);
					// At the cap of nine only removal is allowed; adding a tenth path shows the
					// limit toast and leaves the selection unchanged.
					if (selectedPaths.size() == MAX_SELECT_COUNT) {
						if (selectedPaths.contains(path)) {
							selectedPaths.remove(path);
							check.setCompoundDrawables(normalCheckIcon, null, null, null);
						} else {
							Toast.makeText(context, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
						}
					} else if (selectedPaths.contains(path)) {
						selectedPaths.remove(path);
						check.setCompoundDrawables(normalCheckIcon, null, null, null);
					} else {
						selectedPaths.add(path);
						check.setCompoundDrawables(checkedIcon, null, null, null);
					}
					
					updateDoneButton(selectedPaths);
				}
			});
			((ViewPager) container).addView(imageView);
			return imageView;
		}
    	
    }
    
	/**
	 * 初始化ImageLoader
	 * @param context context
	 */
	public static void initImageLoader(Context context) {

		// Configures the shared singleton loader with thread priority 3, one cached size per image
		// in memory, MD5-based disk file names, last-in-first-out order so the most recently
		// requested images load first, and debug logging.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}

/*
 * Shows a carousel of banners fetched from the network in a ViewPager, with one indicator dot per
 * banner and automatic advancing on a timer. Construction configures the shared image loader and
 * starts a background fetch; only when that returns a non-empty list does setupViews inflate the
 * layout, build the dots and pages, and start auto scrolling. The pager holds bannerCount + 2
 * pages: a copy of the last banner at position 0 and a copy of the first at the end, so swiping
 * past either edge lands on a copy that is then jumped, without animation, to the real page. A
 * scheduled executor sends messages to a main-thread Handler that moves the pager, and touch,
 * attach and detach events stop or restart that schedule. Tapping a real page opens a link,
 * downloads or installs a file, or opens the shop screen, depending on the banner type.
 */
package com.ralneza.waller.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.downloader.core.DownloadListener;
import com.downloader.core.DownloadTask;
import com.easy3d.core.utils.Common;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.bean.BannerInfo;
import com.ralneza.waller.download.ImageLoaderHolder;
import com.ralneza.waller.net.MainBannerRequest;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerShowView extends FrameLayout implements
		ViewPager.OnPageChangeListener {
	private static String TAG = BannerShowView.class.getSimpleName();
	private Context context;
	private ViewPager viewPager;
	private List<ImageView> bannerImages;
	private List<View> dotViews;
	private int bannerCount;
	private ArrayList<BannerInfo> banners;
	/**
	 * Shared singleton, configured by initImageLoader in the constructor before any page is
	 * displayed.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Checked by startAutoScroll; cleared by stopAutoScroll and by the start of a drag, and set
	 * again on release or when the pager settles.
	 */
	private boolean autoScrollEnabled = true;
	/**
	 * Pager positions that start at 1 because position 0 holds the copy of the last banner;
	 * lastSelectedPage tells onPageSelected which dot to un-highlight.
	 */
	private int currentPage = 1, lastSelectedPage = 1;
	protected ScheduledExecutorService scheduler;
	/**
	 * Seconds for scheduleAtFixedRate: the first tick comes 4 s after scheduling, then one every 5
	 * s.
	 */
	protected long initialDelay = 4, period = 5;

	public BannerShowView(Context context) {
		this(context, null);
	}

	public BannerShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The view stays empty until the background fetch finishes and setupViews inflates its
	 * content.
	 */
	public BannerShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initImageLoader(context);
		loadBanners();
	}

	private void loadBanners() {
		// Both lists exist before the task starts, so setupViews can append to them and canScroll
		// sees a non-null list.
		bannerImages = new ArrayList<ImageView>();
		dotViews = new ArrayList<>();
		new LoadBannersTask().execute("");
	}

	/**
	 * Fetches the banner list off the main thread into the shared banners field, which
	 * onPostExecute then reads on the main thread.
	 */
	class LoadBannersTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (NetworkUtils.isAnyNetworkConnected(context)) {
					MainBannerRequest mbr = new MainBannerRequest(context);
					banners = mbr.fetchBanners(1);
				} else {
					// Toasts must be shown from the main thread
					post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, R.string.network_not_available,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				// True means only that nothing threw: when offline, banners is not assigned and
				// setupViews returns early when it finds it null or empty.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, so onPostExecute skips setup.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);
			if (res) {
				setupViews(context);
			}
		}
	}

	/**
	 * Builds the pages around the fetched list; for example with banners B1..B3 the pages are B3,
	 * B1, B2, B3, B1 at positions 0 to 4, with dots 0 to 2.
	 */
	private void setupViews(Context context) {
		if (banners == null || banners.size() == 0)
			return;
		// attachToRoot is true, so the banner layout becomes a child of this frame and
		// findViewById below can reach it.
		LayoutInflater.from(context).inflate(R.layout.layout_banner_show, this,
				true);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.banner_dotLayout);
		dotLayout.removeAllViews();
		bannerCount = banners.size();
		for (int i = 0; i < bannerCount; i++) {
			ImageView dotView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			// The first dot starts focused because the pager opens on position 1, the first real
			// banner.
			if (i == 0) {
				dotView.setBackgroundResource(R.drawable.dot_focus);
			} else {
				dotView.setBackgroundResource(R.drawable.dot_blur);
			}
			dotLayout.addView(dotView, params);
			dotViews.add(dotView);
		}
		int imageCount = bannerCount + 2;
		for (int i = 0; i <= imageCount - 1; i++) {
			ImageView imageView = new ImageView(context);
			// The tag carries the image URL, which instantiateItem reads back to load the picture.
			if (i == 0)
				imageView.setTag(banners.get(bannerCount - 1).imageurl);
			else if (i == imageCount - 1)
				imageView.setTag(banners.get(0).imageurl);
			else
				imageView.setTag(banners.get(i - 1).imageurl);
			// Only position 1, the first page shown, gets a placeholder background while its image
			// loads.
			if (i == 1) {
				imageView.setBackgroundResource(R.drawable.banner_default);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			bannerImages.add(imageView);
		}
		viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new BannerPagerAdapter());
		viewPager.addOnPageChangeListener(this);
		// Opens on the first real banner rather than on the copy at position 0.
		viewPager.setCurrentItem(currentPage);
		if (autoScrollEnabled)
			startAutoScroll();
	}

	/**
	 * Created during view construction, so messages are handled on the main thread even though the
	 * scheduler's thread sends them.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Uses the field currentPage, which onPageScrollStateChanged refreshes each time the
			// pager comes to rest.
			scrollToPage(currentPage);
		};
	};

	/**
	 * Maps the current position to the next one: with 3 banners, 1 becomes 2, 2 becomes 3, 3
	 * becomes 4 (the copy of B1, animated), and 4 % 4 + 1 gives 1.
	 */
	private void scrollToPage(int currentPage) {
		int realCurrentPage = currentPage % (bannerCount + 1) + 1;
		// Moving to position 1 is done without animation, since it is a jump back to the start
		// rather than a step forward.
		if (realCurrentPage == 1) {
			viewPager.setCurrentItem(realCurrentPage, false);
		} else {
			viewPager.setCurrentItem(realCurrentPage);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int selectedPage) {
		// Positions outside 1..bannerCount are copies: 0 maps to the last real page and
		// bannerCount + 1 maps to 1, both jumped to without animation.
		if (selectedPage < 1) {
			selectedPage = bannerCount;
			currentPage = selectedPage;
			viewPager.setCurrentItem(selectedPage, false);
		}
		if (selectedPage > bannerCount) {
			selectedPage = 1;
			currentPage = selectedPage;
			viewPager.setCurrentItem(selectedPage, false);
		}
		// Dot index is (page - 1 + bannerCount) % bannerCount; with 3 banners, page 1 gives dot 0
		// and page 3 gives dot 2.
		dotViews.get(
				(lastSelectedPage - 1 + bannerCount) % bannerCount)
				.setBackgroundResource(R.drawable.dot_blur);
		dotViews.get(
				(selectedPage - 1 + (bannerCount)) % bannerCount)
				.setBackgroundResource(R.drawable.dot_focus);
		lastSelectedPage = selectedPage;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// States 0, 1 and 2 are ViewPager's idle, dragging and settling.
		switch (state) {
		case 0:
			// When the pager rests on a copy page, it is moved without animation to the real page
			// holding the same banner.
			if (viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(bannerCount, false);
			} else if (viewPager.getCurrentItem() == bannerCount + 1) {
				viewPager.setCurrentItem(1, false);
			}
			// Keeps the timer in step with where the user left the pager.
			currentPage = viewPager.getCurrentItem();
			autoScrollEnabled = true;
			break;
		case 1:
			autoScrollEnabled = false;
			break;
		case 2:
			autoScrollEnabled = true;
			break;
		}
	}

	/**
	 * Pages are the ImageViews pre-built in setupViews, one per position, so adding and removing a
	 * position always uses the same view.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return bannerImages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = bannerImages.get(position);
			((ViewPager) container).addView(imageView);
			// Concatenating with an empty string turns the tag into the URL string the loader
			// needs.
			imageLoader.displayImage(imageView.getTag()+"", imageView);
			// Only real positions get a click handler, using position - 1 as the banner index; the
			// two copy pages are not clickable.
			if (position >= 1 && position <= bannerCount) {
				imageView.setOnClickListener(new BannerClickListener(
						position - 1));
			}
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(bannerImages.get(position));
		}
	}

	/**
	 * Keeps the banner picked at construction, so each page's tap acts on that banner alone.
	 */
	private class BannerClickListener implements OnClickListener {
		private BannerInfo bannerInfo;

		public BannerClickListener(int index) {
			bannerInfo = banners.get(index);
		}

		@Override
		public void onClick(View arg0) {
			// Type 1 opens the link in a browsable app if one can handle it, type 2 downloads or
			// installs a file, type 3 opens the shop screen; any other type does nothing.
			switch (bannerInfo.type) {
			case 1:
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(bannerInfo.link));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Needed because startActivity from a context that is not an Activity requires a
				// new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Common.isIntentAvailable(context, intent)) {
					context.startActivity(intent);
				}
				break;
			case 2:
				openOrDownload(bannerInfo);
				break;
			case 3:
				Intent shopIntent = new Intent(context,
						ResShopCenterActivity.class);
				// For type 3 the link must be an integer string; anything else makes parseInt
				// throw NumberFormatException.
				shopIntent.putExtra("resType", Integer.parseInt(bannerInfo.link));
				shopIntent.putExtra("come_from", 10);
				context.startActivity(shopIntent);
				break;
			}
		}
	}

	/**
	 * Configures the global loader: thread priority 3, one cached size per image in memory,
	 * MD5-named disk cache files, a LIFO queue so the newest requests load first, and debug
	 * logging.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private void openOrDownload(BannerInfo bannerInfo) {
		String link = bannerInfo.link;
		// The name keeps the leading slash, e.g. a link ending in /a.apk gives "/a.apk", which
		// File still resolves inside the download directory; a link with no slash makes substring
		// throw.
		String name = link.substring(link.lastIndexOf("/"));
		File localFile = new File(MagicFingerResources.DOWNLOAD_DIR, name);
		// A file already on disk is installed at once; if that throws, the file is deleted so the
		// next tap downloads it again.
		if (localFile.exists()) {
			try {
				AppUtils.installApk(context, localFile.getAbsolutePath());
			} catch (Exception e) {
				new File(localFile.getAbsolutePath()).delete();
				e.printStackTrace();
			}
		} else {
			// The parent directory must exist before the download can save to it.
			if (!localFile.getParentFile().exists()) {
				localFile.getParentFile().mkdirs();
			}
			if (NetworkUtils.isAnyNetworkConnected(context)) {
				DownloadTask task = new DownloadTask();
				task.setId(bannerInfo.id);
				task.setName(name);
				task.setUrl(bannerInfo.link);
				task.setSavePath(localFile.getAbsolutePath());
				ImageLoaderHolder.getInstance(context).getImageLoader()
						.startDownload(task, getOnDownloadListener());
			} else {
				Toast.makeText(context, R.string.network_not_available,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only onFinish acts: files whose save path contains ".apk" are installed, and are deleted if
	 * installing throws.
	 */
	private DownloadListener getOnDownloadListener() {
		return new DownloadListener() {
			@Override
			public void onStart(DownloadTask task) {
				super.onStart(task);
			}

			@Override
			public void onFinish(DownloadTask task) {
				if (task.getSavePath().contains(".apk")) {
					try {
						AppUtils.installApk(context, task.getSavePath());
					} catch (Exception e) {
						new File(task.getSavePath()).delete();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onProgress(DownloadTask task, long fileCur, long fileTotle) {
				super.onProgress(task, fileCur, fileTotle);

			}

			@Override
			public void onError(DownloadTask task) {
				super.onError(task);
			}
		};
	}

	/**
	 * Does nothing until setupViews has built the pager and pages; when the flag is set, replaces
	 * any running scheduler with a new single-thread one.
	 */
	public void startAutoScroll() {
		if (!canScroll()) {
			return;
		}
		if (autoScrollEnabled) {
			// Stopping first keeps at most one scheduler alive; stopAutoScroll also clears the
			// flag, which the assignment below restores.
			stopAutoScroll();
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					scrollHandler.obtainMessage().sendToTarget();
				}

			}, initialDelay, period, TimeUnit.SECONDS);
			autoScrollEnabled = true;
			Log.d(TAG, getClass().getSimpleName() + "-->goOnScroll()");
		} else {
			// When auto scrolling is disabled, the flag stays false and nothing is scheduled.
			autoScrollEnabled = false;
		}
	}

	public void stopAutoScroll() {
		if (null != scheduler) {
			// shutdown ends future ticks, but messages already sent may still reach the Handler.
			scheduler.shutdown();
			scheduler = null;
		}
		Log.d(TAG, getClass().getSimpleName() + "--->pauseScroll()");
		autoScrollEnabled = false;
	}

	/**
	 * True only once the pager exists and the page list is non-empty.
	 */
	protected boolean canScroll() {
		boolean scroll = false;
		if (null == viewPager) {
			Log.e(TAG, "ViewPager is not exist!");
		} else {
			if (null == bannerImages || 0 == bannerImages.size()) {
				Log.e(TAG, "DataList must be not empty!");
			} else {
				scroll = true;
			}
		}
		return scroll;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Before the banners load, viewPager is null and setupViews starts scrolling itself later.
		if (null != viewPager) {
			autoScrollEnabled = true;
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		// Drops scroll messages still queued so none moves the pager after detach.
		scrollHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Pauses the timer while a finger is down and restarts it on release or cancel; the event is
	 * still passed on so the pager handles swipes.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			autoScrollEnabled = true;
			startAutoScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}

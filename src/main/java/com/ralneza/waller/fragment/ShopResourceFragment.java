/*
 * Lists one type of store effects in a paged RecyclerView and keeps each item's downloaded state
 * in step with the device. Loading starts in loadData only after the view exists and the page is
 * visible to the user. requestEffects fetches page 0 on the shared executor, and markEffects flags
 * each item against local files and installed packages and inserts it into the database. The
 * worker then posts MSG_REFRESH, and loadEffects rescans what is downloaded and rebuilds the
 * adapter. Near the end of the list, loadMoreEffects fetches the next page and posts either
 * MSG_LOAD_MORE_DONE with new items or MSG_NO_MORE. Two receivers, live from onCreate to
 * onDestroy, react to package installs and removals and to zip resource broadcasts. The handler
 * also opens the payment screen and returns a chosen category to the calling activity. effects,
 * thumbnails, hasMore and pageIndex are written on worker threads and read on the handler's
 * thread.
 */
package com.ralneza.waller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.ResShopCenterActivity;
import com.ralneza.waller.adapter2.ShopResAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.EffectStroeInfo;
import com.ralneza.waller.bean.EffectStroeResultInfo;
import com.ralneza.waller.database.ShopResDao;
import com.ralneza.waller.net.ApkEffectScanner;
import com.ralneza.waller.net.EffectStoreRequest;
import com.ralneza.waller.pay.PayOrderActivity;
import com.ralneza.waller.pay.bean.OrderInfo;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DebugLog;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.LoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ShopFilterListener so the shop activity can pass purchase data through to the
 * adapter.
 */
public class ShopResourceFragment extends LazyLoadFragment implements ResShopCenterActivity.ShopFilterListener{

	private static final String TAG= ShopResourceFragment.class.getSimpleName();
	
	private static final int MSG_REFRESH = 1;
	public static final int MSG_PAY = 18;
    private static final int MSG_LOAD_MORE_DONE = 16;
	private static final int MSG_NO_MORE = 17;
	
	private LoadMoreRecyclerView recyclerView;
	private View loadingHint;
	private ShopResAdapter adapter;
	
	private EffectStroeResultInfo resultInfo;
	/**
	 * Replaced wholesale by requestEffects and appended to by MSG_LOAD_MORE_DONE; the same list
	 * object is handed to each new adapter.
	 */
	private ArrayList<EffectStroeInfo> effects = new ArrayList<EffectStroeInfo>();
	private ArrayList<EffectStroeInfo> downloadedEffects = new ArrayList<EffectStroeInfo>();
	/**
	 * Zero-based; the server request and the local directory choice both use effectType+1 (1
	 * sticker, 2 touch, 3 particle, 4 transition), so the default argument 1 means the touch
	 * category.
	 */
	private int effectType;
	/**
	 * Recomputed from the list size before each load-more request, so it always reflects how many
	 * items are already held.
	 */
	private int pageIndex = 0;
	private boolean hasMore;
	
	private PackageReceiver packageReceiver;
	private ZipResourceReceiver resourceReceiver;
	/**
	 * Set in initViews; loadData checks it so that a call made before the views exist does
	 * nothing.
	 */
	private boolean viewCreated;
	
	private int comeFrom;
	
	/**
	 * Keyed by apkname, so a later item with the same apkname overwrites the earlier entry.
	 */
	HashMap<String, ArrayList<String>> thumbnails = new HashMap<String, ArrayList<String>>();
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// false takes the full-rebuild path in updateList: it hides the loading hint and
				// creates a new adapter.
				loadEffects(false);				
				break;
			case MSG_LOAD_MORE_DONE:
				// New items are appended to effects before loadEffects runs, so its downloaded
				// rescan also covers them.
				ArrayList<EffectStroeInfo> morelist = (ArrayList<EffectStroeInfo>) msg.obj;
				for (int i = 0; i < morelist.size(); i++) {
					thumbnails.put(morelist.get(i).apkname, morelist.get(i).effect_thumbnail);
				}
				effects.addAll(morelist);
				loadEffects(true);
				break;
			case 2: // 应用所选资源并返回其类别
				
				String item = (String) msg.obj;
				EventTracker.logClick("ShopEvents", 
						"Use"+"["+item+"]");
				
				Intent intent = new Intent();
				// arg1 carries the category to the caller, and result code 1005 is what the caller
				// receives.
				intent.putExtra("category", msg.arg1);
				activity.setResult(1005, intent);
				activity.finish();
				
				break;
			case MSG_NO_MORE:
				// Turning auto-load off stops further onLoadMore callbacks for this list.
				recyclerView.removeLoadMoreItem();
				recyclerView.setAutoLoadMoreEnable(false);
				showResToast(R.string.hint_list_empty);
				break;
				
			case MSG_PAY:
				
				// The order takes its id, icon and name from the effect; the price text travels as
				// a separate extra taken from buttondesc.
				EffectStroeInfo info = (EffectStroeInfo) msg.obj;
				
				OrderInfo orderInfo = new OrderInfo();
				Intent intentOrder = new Intent(activity, PayOrderActivity.class);
				orderInfo.id = info.shopid;
				orderInfo.iconUrl = info.smallicon;
				orderInfo.name = info.zwname;
				intentOrder.putExtra("orderinfo", orderInfo);
				intentOrder.putExtra("price", info.buttondesc);
				activity.startActivity(intentOrder);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults apply when an argument is missing: effect_type 1 and come_from 10.
		effectType = getArguments().getInt("effect_type", 1);
		comeFrom = getArguments().getInt("come_from", 10);
		
		// register receivers
		registerReceivers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_resource, null);
		initViews(view);
		return view;
	}

	
	/**
	 * 初始化view
	 */
	private void initViews(View view) {		
		recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.sticker_shopres_list);		
		loadingHint = view.findViewById(R.id.loading_hint_layout);
		viewCreated = true;
		// loadData proceeds only if the view exists and the page is user-visible, so calling it
		// here covers a page that is already visible when its view is built.
		loadData();
	}

	/**
	 * 初始化recyclerView
	 */
	private void setupList() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Waits 200 ms before starting the request.
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMoreEffects();
					}
				}, 200);
			}
		});
		((ResShopCenterActivity)activity).setShopFilterListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The initial, usually empty adapter; updateList(false) replaces it once data arrives.
		adapter = new ShopResAdapter(activity, effects, handler, 2, comeFrom, thumbnails);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceivers();
	}
	
	
	//================================================ tool methods ================================================
	
	@Override
	protected void loadData() {
		
		DebugLog.logDebug(TAG+"=======firstVisiableToUser====");
		
		// Both conditions are required: the views must exist for setupList, and the page must be
		// visible to the user.
		if (viewCreated && getUserVisibleHint()) {
			// setup recycler view
			setupList();
			// load images 
			requestEffects();
		}
	}
	
	/**
	 * 从网络下载effect
	 */
	private void requestEffects() {
		
		// go through wifi/mobile network
		if (NetworkUtils.isAnyNetworkConnected(activity)) {
			
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					
					EffectStoreRequest effectStoreRequest = new EffectStoreRequest(activity);
					// Page 0 on the first load; a null result sends no message, so the loading
					// hint stays visible.
					resultInfo = effectStoreRequest.getEffectStore(effectType+1, pageIndex);
					if (resultInfo != null) {
						// markEffects returns null only when the response data is null; in that
						// case no refresh is posted.
						effects = markEffects((ArrayList<EffectStroeInfo>) resultInfo.data);
						hasMore = resultInfo.more;
						if (effects != null) {
							for (int i = 0; i < effects.size(); i++) {
								thumbnails.put(effects.get(i).apkname, effects.get(i).effect_thumbnail);
							}
							
							// The handler thread then runs loadEffects(false), which rebuilds the
							// list.
							handler.sendEmptyMessage(MSG_REFRESH);
						}
					}
				}
			});
			
			// shopresources have been initialized
			AppPreferences.setShopresShouldInit(activity, false);
		}
		else{
			// no network
			showResToast(R.string.network_not_available);
			// No retry is scheduled; the list stays as it was and only the hint is hidden.
			loadingHint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 将下载下来的effect列表加载到界面上
	 */
	private void loadEffects(boolean isLoadMore) {
		
		ApkEffectScanner scanner = new ApkEffectScanner();
		// from apks
		ArrayList<String> apkNames = scanner.getPackageNames(activity, "com.magic.finger.RESOURCE");
		// Rebuilt from scratch on each load, so every item found installed or on disk is added
		// back.
		downloadedEffects.clear();
		if (!apkNames.isEmpty()) {
			for (String string : apkNames) {
				for (EffectStroeInfo info : effects) {
					// Each match also writes downloaded=1 and isnew=0 to the database for that
					// apkname; if effects contains the same apkname twice, both entries are added.
					if (info.apkname.equals(string)) {
						ShopResDao.getInstance(activity).
						updateDownloadedAndIsnew(string, 1, 0);
						downloadedEffects.add(info);
					}
				}
			}
		}
		
		// from files
		String dirName = MagicFingerResources.ONLINE_SHOP_RES_DIR;
		// All four category folders are scanned, whatever effectType this fragment shows.
		String stickerDir = dirName+"sticker/";
		String touchDir = dirName+"touch/";
		String particleDir = dirName+"particle/";
		String transitionDir = dirName+"transition/";
		File stickerDownloadDir = new File(stickerDir);
		File touchDownloadDir = new File(touchDir);
		File particleDownloadDir = new File(particleDir);
		File transitionDownloadDir = new File(transitionDir);
		
		// listFiles returns null when the folder does not exist, which the null check skips.
		File[] stickers = stickerDownloadDir.listFiles();
		if (stickers != null && stickers.length > 0) {
			for (File file : stickers) {
				String name = file.getName();
				for (EffectStroeInfo info : effects) {
					if (info.apkname.equals(name)) {
						ShopResDao.getInstance(activity).
						updateDownloadedAndIsnew(name, 1, 0);
						downloadedEffects.add(info);
					}
				}
			}
		}
		
		File[] touchs = touchDownloadDir.listFiles();
		if (touchs != null && touchs.length > 0) {
			for (File file : touchs) {
				String name = file.getName();
				for (EffectStroeInfo info : effects) {
					if (info.apkname.equals(name)) {
						ShopResDao.getInstance(activity).
						updateDownloadedAndIsnew(name, 1, 0);
						downloadedEffects.add(info);
					}
				}
			}
		}
		
		File[] particles = particleDownloadDir.listFiles();
		if (particles != null && particles.length > 0) {
			for (File file : particles) {
				String name = file.getName();
				for (EffectStroeInfo info : effects) {
					if (info.apkname.equals(name)) {
						ShopResDao.getInstance(activity).
						updateDownloadedAndIsnew(name, 1, 0);
						downloadedEffects.add(info);
					}
				}
			}
		}
		
		File[] transitions = transitionDownloadDir.listFiles();
		if (transitions != null && transitions.length > 0) {
			for (File file : transitions) {
				String name = file.getName();
				for (EffectStroeInfo info : effects) {
					if (info.apkname.equals(name)) {
						ShopResDao.getInstance(activity).
						updateDownloadedAndIsnew(name, 1, 0);
						downloadedEffects.add(info);
					}
				}
			}
		}
		
		updateList(isLoadMore);
	}
	
	
	private void refreshList(){
		updateList(false);
	}

	private void updateList(boolean isLoadMore) {
		
		if (isLoadMore) {
			// update data
			adapter.updateData(effects, thumbnails);
			recyclerView.removeLoadMoreItem();
		}
		else{
			loadingHint.setVisibility(View.GONE);
			adapter = new ShopResAdapter(activity, effects, handler, 2, comeFrom, thumbnails);
			recyclerView.setAdapter(adapter);
			// hasMore from the latest response decides whether reaching the end triggers another
			// load.
			recyclerView.setAutoLoadMoreEnable(hasMore);
		}
	}
	
	

	/*
	 * Receiver including : 1. receiver of Package add and remove 2.
	 * receiver of zip resource add and remove
	 */
	private void registerReceivers() {
		packageReceiver = new PackageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so the filter needs this scheme to match
		// them.
		filter.addDataScheme("package");
		activity.registerReceiver(packageReceiver, filter);

		resourceReceiver = new ZipResourceReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("ZIP_RESOURCE_ADDED");
		filter1.addAction("ZIP_RESOURCE_REMOVED");
		activity.registerReceiver(resourceReceiver, filter1);
	}

	private void unregisterReceivers() {
		// The null checks and resetting the fields make a second call do nothing.
		if (activity != null && packageReceiver != null) {
			activity.unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}

		if (activity != null && resourceReceiver != null) {
			activity.unregisterReceiver(resourceReceiver);
			resourceReceiver = null;
		}
	}
	
	/**
	 * Every effect whose apkname matches is added, and the sort flag is set for each such effect's
	 * category.
	 */
	private void addDownloadedEffect(String packageName) {

		for (EffectStroeInfo info : effects) {
			if (info.apkname.equals(packageName)) {
				downloadedEffects.add(info);
				// set sort flag for this category
				AppPreferences.setNeddSort(activity, info.category);
			}
		}
	}
	
	
	/**
	 * 加载更多
	 */
	private void loadMoreEffects(){

		if (NetworkUtils.isAnyNetworkConnected(activity)) {
			
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					
					if (effects != null) {
						int size = effects.size(); // 当前的item个数
						// Assumes 10 items per page: 20 items request page 2, and 25 items also
						// give page 2 by integer division.
						pageIndex = size/10;
					}
					else{
						pageIndex = 0;
					}
					
					// When the last response reported no more, it posts MSG_NO_MORE without a
					// request.
					if (hasMore) {
						EffectStoreRequest request = new EffectStoreRequest(activity);
						resultInfo = request.getEffectStore(effectType+1, pageIndex);
						if (resultInfo != null) {								
							ArrayList<EffectStroeInfo> morelist = (ArrayList<EffectStroeInfo>) resultInfo.data;
							morelist = markEffects(morelist);
							hasMore = resultInfo.more;
							// An empty or null page is treated the same as the end of the list.
							if (morelist == null || morelist.isEmpty()) {
								handler.sendEmptyMessage(MSG_NO_MORE);
							}
							else{
								handler.sendMessage(handler.obtainMessage(MSG_LOAD_MORE_DONE, morelist));
							}
						}
					}
					else{
						handler.sendEmptyMessage(MSG_NO_MORE);
					}
				}
			});
		}
		else{
			// Offline, only the spinner row is removed; auto-load stays on, so the next scroll to
			// the end tries again.
			recyclerView.removeLoadMoreItem();
			showResToast(R.string.network_not_available);
		}
	}
	
	
	/**
	 * Returns a new list holding every input item, each marked in place; returns null only for
	 * null input.
	 */
	private ArrayList<EffectStroeInfo> markEffects(ArrayList<EffectStroeInfo> effectStroeInfos){
		
		ArrayList<EffectStroeInfo> goodStroeInfos = null;
		
		if (effectStroeInfos == null) {
			return null;
		}
		else{
			goodStroeInfos = new ArrayList<EffectStroeInfo>();
		}
		
		ApkEffectScanner scanner = new ApkEffectScanner();
		// from apks
		ArrayList<String> installedPackages = scanner.getPackageNames(activity, "com.magic.finger.RESOURCE");
		// from files
		ArrayList<String> localFileNames = new ArrayList<String>();
		String dirName = MagicFingerResources.ONLINE_SHOP_RES_DIR;
		String localDir = "";
		switch (effectType+1) {
		case 1:
			localDir = dirName+"sticker"+"/";
			break;
		case 2:
			localDir = dirName+"touch"+"/";
			break;
		case 3:
			localDir = dirName+"particle"+"/";
			break;
		case 4:
			localDir = dirName+"transition"+"/";
			break;
		}
		
		File stickerDownloadDir = new File(localDir);
		File[] files = stickerDownloadDir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				localFileNames.add(file.getName());
			}
		}
		
		for (EffectStroeInfo info : effectStroeInfos) {
			
			// Defaults before matching: not downloaded, new, weight 0, type 1.
			info.category = effectType+1;
			info.downloaded = 0;
			info.isnew = 1;
			info.weight = 0;
			info.type = 1;
			
			// check file
			for (String string : localFileNames) {
				// A matching local file marks the item downloaded but leaves type at 1.
				if (string.equals(info.apkname)) {
					info.downloaded = 1;
					info.isnew = 0;
					break;
				}
			}
			
			// check apk
			for (String string : installedPackages) {
				// Runs after the file check, so an installed package wins and sets type 0 even
				// when a file also matched.
				if (string.equals(info.apkname)) {
					info.downloaded = 1;
					info.isnew = 0;
					info.type = 0;
					break;
				}
			}
			
			goodStroeInfos.add(info);
			// insert into db
			ShopResDao.getInstance(activity).insert(info);
		}
		
		return goodStroeInfos;
	}

	@Override
	public void filterResources(String purchases) {
		// Purchases arriving before the adapter exists are not kept.
		if (adapter != null) {
			adapter.onPurchased(purchases);
		}
	}

	private class ZipResourceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			switch (action) {
			case "ZIP_RESOURCE_ADDED":

				// get file path
				String zipPath = intent.getStringExtra("path");
				// Drops the extension, so "/dir/abc.zip" becomes "/dir/abc" with name "abc"; a
				// path with no dot gives index -1 and substring throws.
				int index = zipPath.lastIndexOf(".");
				String path = zipPath.substring(0, index);
				int position = intent.getIntExtra("position", -1);
				
				File zipFile = new File(path);
				addDownloadedEffect(zipFile.getName());
				// The default -1 means no position was sent, so no single row is refreshed.
				if (position != -1) {
					recyclerView.notifyItemChangedAt(position);
				}
				break;
				
			case "ZIP_RESOURCE_REMOVED":
				
				String apkname = intent.getStringExtra("apkname");
				// Removes only the first match, then stops.
				for (int i = 0; i < downloadedEffects.size(); i++) {
					EffectStroeInfo info = downloadedEffects.get(i);
					if (info.apkname.equals(apkname)) {
						// remove effect from downloadedeffects
						downloadedEffects.remove(info);
						break;
					}
				}
				
				// Only the first effect with that apkname is reset to not downloaded.
				for (int i = 0; i < effects.size(); i++) {
					if (effects.get(i).apkname.equals(apkname)) {
						effects.get(i).downloaded = 0;
						break;
					}
				}
				// Rebuilds the adapter so the changed state is shown.
				refreshList();
				break;
				
			default:
				break;
			}
			
		}
		
	}

	
	private class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// For a "package:" URI the scheme-specific part is the bare package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			String action = intent.getAction();
			switch (action) {
			case Intent.ACTION_PACKAGE_ADDED:

				addDownloadedEffect(packageName);
				ShopResDao.getInstance(activity).updateDownloaded(packageName, 1);
				// delete related apk file
				String apkPath = MagicFingerResources.DOWNLOAD_DIR+packageName+".apk";
				File file = new File(apkPath);
				if (file.exists()) {
					FileHelper.deleteRecursively(file);
				}
				refreshList();
				break;
				
			case Intent.ACTION_PACKAGE_REMOVED:
				
				for (int i = 0; i < downloadedEffects.size(); i++) {
					EffectStroeInfo info = downloadedEffects.get(i);
					if (info.apkname.equals(packageName)) {
						// Removes every match; stepping i back keeps the index on the element that
						// shifted into this slot.
						downloadedEffects.remove(i);
						i--;
					}
				}
				refreshList();
				break;
			default:
				break;
			}
		}

	}

	
}

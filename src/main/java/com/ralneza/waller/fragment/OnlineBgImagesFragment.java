/*
 * Loads the categories of online background images and shows them as tabbed pages. Once the host
 * activity exists, it first checks for a network connection. With a connection, a worker on the
 * application's shared executor fetches the categories, stores them in classifyInfos and posts
 * MSG_SHOW_PAGES. The handler then builds the pager on its own thread. Without a connection, it
 * hides the host's wait layout and shows a dialog instead. The init_way and album arguments read
 * in onCreate are only passed on to the pager adapter.
 */
package com.ralneza.waller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.MyPagerSlidingTabStrip;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.ChoosePicturesActivity;
import com.ralneza.waller.adapter.OnlineBgViewPageAdapter;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineBgClassifyInfo;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.net.ClassifyRequest;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.ConfirmDialog;

import java.util.ArrayList;

public class OnlineBgImagesFragment extends BaseFragment {

	
	/**
	 * The only message code the handler acts on; any other code falls through to default and is
	 * ignored.
	 */
	private static final int MSG_SHOW_PAGES = 0;
	
	private JazzyViewPager viewPager;
	private MyPagerSlidingTabStrip tabStrip;
	
	/**
	 * Written by the executor thread and read by setupViewPager after the message arrives, so the
	 * field is set before the handler reads it. May be null if the request returns null; it is
	 * handed to the adapter as-is.
	 */
	private ArrayList<OnlineBgClassifyInfo> classifyInfos;
	
	private int initWay;
	private PhotoAlbum album;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * setupViewPager runs there and not on the executor thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_SHOW_PAGES:
				// The answer can arrive after the user has left the screen.
				if (isAdded()) {
					setupViewPager();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires non-null arguments; a missing "init_way" reads as 0 and a missing "album" as
		// null.
		initWay = getArguments().getInt("init_way");
		album = (PhotoAlbum) getArguments().getSerializable("album");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_onlinebg_parent, null);
		
		viewPager = (JazzyViewPager) view.findViewById(R.id.jazzy_pager_onlinebg);
		tabStrip = (MyPagerSlidingTabStrip) view.findViewById(R.id.jazzy_pager_tabs_onlinebg);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// request network, get back classifications
		if (NetworkUtils.isAnyNetworkConnected(activity)) {
			
			// first get classifications from network
			MagicApplication.getInstance().executor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on the executor thread; `activity` is the host activity field inherited
					// from BaseFragment.
					ClassifyRequest classifyRequest = new ClassifyRequest(activity);
					classifyInfos = classifyRequest.getClassifications(activity);
					Message msg = handler.obtainMessage(MSG_SHOW_PAGES, classifyInfos);
					handler.sendMessage(msg);
				}
			});
		}
		else{
			// no network, prompt
			showNoNetworkDialog();
		}
	}

	
	//================================================ tool methods ================================================
	
	
	/*
	 * setup View Pager
	 */
	private void setupViewPager() {

		OnlineBgViewPageAdapter adapter = new OnlineBgViewPageAdapter(
				getChildFragmentManager(), viewPager, initWay, album, classifyInfos);
		// Keeps up to 11 pages built on each side of the current one, so switching between nearby
		// tabs does not recreate their child fragments.
		viewPager.setOffscreenPageLimit(11);

		// Converts 1 dp to pixels and truncates; at density 3.0 the margin is 3 px, at density 1.5
		// it is 1 px.
		int mTabMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, 
				activity.getResources().getDisplayMetrics());

		viewPager.setPageMargin(mTabMargin);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		viewPager.setFadeEnabled(true);

		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(null); 
	}
	
	/**
	 * Casts the host to ChoosePicturesActivity, so this fragment only works inside that activity;
	 * any other host throws ClassCastException here.
	 */
	private void showNoNetworkDialog(){
		
		// hide wait layout first
		if (((ChoosePicturesActivity) activity).waitLayout.isShown()) {
			((ChoosePicturesActivity) activity).waitLayout.setVisibility(View.GONE);
		}
		
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle(R.string.dialog_no_network_title);
		dialog.setMessage(R.string.dialog_no_network_content);
		dialog.setCloseButton(activity.getString(R.string.dialog_no_network_close), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The settings button opens the system Wi-Fi picker and then dismisses the dialog, while
		// the close button only dismisses it.
		dialog.setSettingButton(activity.getString(R.string.dialog_no_network_setting), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	
}

/*
 * Shows the contents of one album in a grid, topped by a translucent header one third of the
 * screen width tall. The host ChoosePicturesActivity supplies the UI handler and the album
 * adapter, so this fragment shares them rather than owning them. init_way 1 to 3 reuses that
 * adapter, switched to the album's type. init_way 4 builds a new photo grid adapter from the
 * album's bitmap list. Every scroll callback posts MSG_SCROLL to the activity's handler, and the
 * album is saved as the selected one each time the fragment stops.
 */
package com.ralneza.waller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.ChoosePicturesActivity;
import com.ralneza.waller.adapter.AlbumGridAdapter;
import com.ralneza.waller.adapter.PhotoGridAdapter;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.ScreenUtils;
import com.ralneza.waller.view.GridViewWithHeaderAndFooter;

public class OthersAlbumsImagesFragment extends BaseFragment {

	private static final int MSG_SCROLL = 100;
	/**
	 * Used both as the init_way value that selects the photo grid and as the mode passed to
	 * PhotoGridAdapter.
	 */
	private static final int MODE_GRID = 4;
	
	private GridViewWithHeaderAndFooter gridView;
	
	private AlbumGridAdapter albumAdapter;
	
	private int initWay;
	private PhotoAlbum album;
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWay = getArguments().getInt("init_way");
		album = (PhotoAlbum) getArguments().getSerializable("album");
		// Both values come from the host, so a host that is not ChoosePicturesActivity throws
		// ClassCastException here.
		handler = ((ChoosePicturesActivity)activity).getUiHandler();
		albumAdapter = ((ChoosePicturesActivity)activity).getAlbumAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_others_albums, null);
		
		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.album_image_grid_other);
		
		int width = ScreenUtils.getScreenSize(getActivity()).x;
		// Header height is one third of screen width; on a 1080 px wide screen it is 360 px, the
		// same size setupImageGrid gives each cell.
		int height = (int)(ScreenUtils.getScreenSize(getActivity()).x / 3.0f);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		View headerView = new View(getActivity());
		// ARGB colour: alpha 0x99 (153 of 255, about 60% opaque) over a dark grey.
		headerView.setBackgroundColor(0x99212121);
		headerView.setLayoutParams(params);
		gridView.addHeaderView(headerView);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires on every scroll step and also on layout, so the activity's
				// handler receives many MSG_SCROLL messages; each is a fresh Message with no
				// payload.
				Message.obtain(handler, MSG_SCROLL).sendToTarget();
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		loadImages();
	}

	
	
	/*
	 * load images when the fragment set up
	 */
	private void loadImages() {

		// Any other value, such as 0 when the argument is missing, leaves the grid without an
		// adapter.
		switch (initWay) {
		case 1:
		case 2:
		case 3:
			
			setupAlbumAdapter();
			break;
			
		case MODE_GRID:
			
			setupImageGrid();
			break;
		}
	}
	
	private void setupAlbumAdapter(){
		
		// With no shared adapter the grid stays empty; album must be non-null here or getType
		// throws.
		if (albumAdapter != null) {
			albumAdapter.setMode(album.getType());
			albumAdapter.setCurrentAlbum(album);
			gridView.setAdapter(albumAdapter);
		}
	}
	
	private void setupImageGrid() {

		// Cell size is one third of screen width, e.g. 240 px on a 720 px wide screen.
		int size = (int)(ScreenUtils.getScreenSize(activity).x / 3.0f);
		PhotoGridAdapter gridAdapter = new PhotoGridAdapter(activity, ((ChoosePicturesActivity)activity).uiHandler, size, MODE_GRID);
		gridAdapter.setLoadOnClick(true);
		gridAdapter.setItems(album.getBitList());
		gridView.setAdapter(gridAdapter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Runs on every stop, so the most recently shown album is the one persisted.
		AppPreferences.setSelectedAlbum(activity, album);		
	}
	
}

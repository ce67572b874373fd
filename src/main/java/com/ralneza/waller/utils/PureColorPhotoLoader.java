/*
 * Builds one PureColorPhoto from each run of four consecutive integers in a color array resource,
 * which the constructor reads once.
 */
package com.ralneza.waller.utils;

import android.content.Context;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.PureColorPhoto;

import java.util.ArrayList;

public class PureColorPhotoLoader {
	private Context context;
	private int[] colors;
	
	public PureColorPhotoLoader(Context context) {
		this.context = context;
		colors = this.context.getResources().getIntArray(R.array.colors);
	}
	
	public ArrayList<PureColorPhoto> loadPureColorPhotos()
	{
		ArrayList<PureColorPhoto> pcPhotos = new ArrayList<PureColorPhoto>();
		// The loop steps by four, so the array length must be a multiple of four. For example, 12
		// values give three photos, and a leftover group would index past the end.
		for (int i=0; i<colors.length; i+=4) {
			PureColorPhoto photo = new PureColorPhoto();
			photo.rgb[0] = colors[i];
			photo.rgb[1] = colors[i+1];
			photo.rgb[2] = colors[i+2];
			photo.rgb[3] = colors[i+3];
			pcPhotos.add(photo);
		}
		return pcPhotos;
	}
}

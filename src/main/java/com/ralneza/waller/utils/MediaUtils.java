/*
 * Builds photo and video lists from the device media store, the app's own video database and files
 * on disk. Photo queries run newest-first over MediaStore images and drop small images and rows
 * from a fixed set of folder names. They then either gather up to 100 photos into one recent album
 * or group them by bucket into albums, with Camera albums moved to the front. Video helpers query
 * MediaStore or VideoDao, prune entries whose files are gone, and attach a JPEG thumbnail cached
 * under a name derived from each video's path. The minimum photo width is a static field that
 * getRecentAlbum lowers on small screens, so a later getPhotoAlbums call uses the lowered value
 * too.
 */
package com.ralneza.waller.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.bean.PhotoItem;
import com.ralneza.waller.bean.VideoAlbum;
import com.ralneza.waller.bean.VideoItem;
import com.ralneza.waller.database.VideoDao;
import com.ralneza.waller.k.VideoSearchDefaults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MediaUtils {
    /**
     * Columns read by queryVideoItems; it looks each one up by name, so their order here does not
     * matter.
     */
    public static final String[] VIDEO_PROJECTION = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA};
    private static final String TAG = MediaUtils.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int THUMBNAIL_SIZE = 800;
    private static final int MAX_PHOTO_COUNT = 100;
    private static final int MIN_VIDEO_DURATION_MS = 15000;
    /**
     * Minimum image width in pixels for a photo to be listed; both photo queries share it, and it
     * is never set back to 240 once getRecentAlbum has lowered it to 160.
     */
    private static int minPixelWidth = 240;

    /**
     * Column set chosen below API 16, where MediaStore has no WIDTH or HEIGHT columns.
     */
    public static final String[] PHOTO_PROJECTION_LEGACY = new String[] {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            "bucket_id",
            "bucket_display_name",
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE };

    /**
     * Positions matter: the photo readers take the id at 3, bucket id at 4, bucket name at 5,
     * title at 6, size at 7 and width at 8.
     */
    public static final String[] PHOTO_PROJECTION = new String[] {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            "bucket_id",
            "bucket_display_name",
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT };

    /**
     * Returns one album named by R.string.picture_recent holding at most MAX_PHOTO_COUNT (100) of
     * the newest photos that pass the width or size test and the folder filters; with no match or
     * a null cursor it is an empty PhotoAlbum with no name set.
     */
    public static PhotoAlbum getRecentAlbum(Context context) {
        PhotoAlbum mRecentitem;
        mRecentitem = new PhotoAlbum();
        Point mScreenDimension = ScreenUtils.getScreenSize(context);
        // Side effect on shared state: a screen narrower than 480 px lowers the width threshold to
        // 160 for this query and every later photo query.
        if (mScreenDimension.x < 480) {
            minPixelWidth = 160;
        }
        String[] PHOTO_PROJECTION;
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            PHOTO_PROJECTION = MediaUtils.PHOTO_PROJECTION;
        } else {
            PHOTO_PROJECTION = MediaUtils.PHOTO_PROJECTION_LEGACY;
        }
        Cursor mCursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PHOTO_PROJECTION, null, "date_modified desc");
        if (mCursor != null) {
            // One-based count of accepted photos; the test image_count <= MAX_PHOTO_COUNT admits
            // matches 1 to 100, so the 101st and later are skipped, though the cursor is still
            // walked to the end.
            int image_count = 1;
            try {
            while (mCursor.moveToNext()) {
                // fixed column positions of PHOTO_PROJECTION
                String photoPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String imageId = mCursor.getString(3);
                String folderName = mCursor.getString(5);
                String title = mCursor.getString(6);
                int size = mCursor.getInt(7);
                boolean check = false;
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    int width = mCursor.getInt(8);
                    // A stored width of 0, which is also what getInt reads for a null, falls back
                    // to testing the byte size against 15000; e.g. width 0 with size 20000 passes,
                    // while width 200 fails against the 240 threshold.
                    if (width == 0) {
                        check = (size >= MIN_VIDEO_DURATION_MS);
                    }else {
                        check = (width >= minPixelWidth);
                    }
                }else {
                    check = (size >= MIN_VIDEO_DURATION_MS);
                }
                // Skips empty paths, photos in buckets named bg, bgSceneRes, temp, shared or data,
                // and titles starting with thumbnail; the name checks are exact and
                // case-sensitive.
                if (check && !TextUtils.isEmpty(photoPath) && image_count <= MAX_PHOTO_COUNT && !"bg".equals
                        (folderName) && !"bgSceneRes".equals(folderName) &&
                        !"temp".equals(folderName) && !"shared".equals(folderName) && !"data".equals
                        (folderName) && !title.startsWith("thumbnail")) {
                    // The first accepted row is the newest, so it names the album and supplies its
                    // cover image id and its path.
                    if (image_count == 1) {
                        mRecentitem.setName(context.getString(R.string.picture_recent));
                        mRecentitem.setBitmap(Integer.parseInt(imageId));
                        mRecentitem.setCount("1");                            
                        mRecentitem.getBitList().add(new PhotoItem(Integer.valueOf(imageId), photoPath));
                        mRecentitem.setPath(photoPath);

                        image_count++;
                    } else {
                        // The count is kept as a decimal string, so it is parsed, incremented and
                        // written back: "4" becomes "5".
                        mRecentitem.setCount(String.valueOf(Integer.parseInt(mRecentitem.getCount()) + 1));                        
                        mRecentitem.getBitList().add(new PhotoItem(Integer.valueOf(imageId), photoPath));
                        image_count++;
                    }
                }
            }
            } finally {
                mCursor.close();
            }
        }

        return mRecentitem;
    }

    /**
     * Groups accepted photos into one album per bucket id, using the same filters as
     * getRecentAlbum but with no 100-photo cap; a null cursor gives an empty list.
     */
    public static List<PhotoAlbum> getPhotoAlbums(Context context) {
        List<PhotoAlbum> albumlist = new ArrayList<PhotoAlbum>();
        String[] PHOTO_PROJECTION ;
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            PHOTO_PROJECTION = MediaUtils.PHOTO_PROJECTION;
        } else {
            PHOTO_PROJECTION = MediaUtils.PHOTO_PROJECTION_LEGACY;
        }
        Cursor mCursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PHOTO_PROJECTION, null, "date_modified desc");
        if (mCursor != null) {
            Map<String, PhotoAlbum> m = new HashMap<String, PhotoAlbum>();
            boolean check = false;
            while (mCursor.moveToNext()) {
                // fixed column positions of PHOTO_PROJECTION
                String photoPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String imageId = mCursor.getString(3);
                String folderId = mCursor.getString(4);
                String folderName = mCursor.getString(5);
            	String title = mCursor.getString(6);    
                int size = mCursor.getInt(7);                 
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    int width = mCursor.getInt(8);
                    if (width == 0) {
                        check = (size >= MIN_VIDEO_DURATION_MS);
                    }else {
                        check = (width >= minPixelWidth);
                    }
                }else {
                    check = (size >= MIN_VIDEO_DURATION_MS);
                }
                if (check && !TextUtils.isEmpty(photoPath) && !"bg".equals(folderName) &&
                        !"bgSceneRes".equals(folderName) && !"temp".equals(folderName)
                        && !"shared".equals(folderName) && !"data".equals(folderName) && !title.startsWith("thumbnail")) {
                    PhotoAlbum mbitlist;                    
                    // Rows come sorted by date_modified descending, so the first accepted row of a
                    // bucket is its newest photo; it becomes the cover and is added whatever its
                    // extension.
                    if (!m.containsKey(folderId)) {
                        mbitlist = new PhotoAlbum();
                        mbitlist.setType(3);
                        mbitlist.setName(folderName);
                        mbitlist.setBitmap(Integer.parseInt(imageId));
                        mbitlist.setCount("1");                       
                        mbitlist.getBitList().add(new PhotoItem(Integer.valueOf(imageId), photoPath));
                        m.put(folderId, mbitlist);
                        mbitlist.setPath(photoPath);
                    } else {
                        // Later photos of a bucket count only when the path ends in lower-case
                        // .png or .jpg; a bucket holding a.jpg, b.JPG and c.png, newest first,
                        // gets count 2 and leaves out b.JPG.
                        if (photoPath.endsWith(".png") || photoPath.endsWith(".jpg")) {                            
                            mbitlist = m.get(folderId);
                            mbitlist.setCount(String.valueOf(Integer.parseInt(mbitlist.getCount()) + 1));                            
                            mbitlist.getBitList().add(new PhotoItem(Integer.valueOf(imageId), photoPath));
                        }
                    }
                }
            }
            mCursor.close();
            // HashMap iteration order is unspecified, so only sortAlbums gives the list a defined
            // front.
            for (Iterator<String> iterator = m.keySet().iterator(); iterator.hasNext();) {
                albumlist.add(m.get(iterator.next()));
            }
            sortAlbums(albumlist);
        }
        return albumlist;
    }
    
    /**
     * Reorders the list in place: albums named exactly Camera go first, and the others keep their
     * relative order after them.
     */
    private static void sortAlbums(List<PhotoAlbum> mAlbumList){
        List<PhotoAlbum> mCameraList = new ArrayList<PhotoAlbum>();
        List<PhotoAlbum> others = new ArrayList<PhotoAlbum>();
        PhotoAlbum mPhotoAlbum;
        if(mAlbumList != null && mAlbumList.size() > 0){            
            for(int i = 0; i < mAlbumList.size();i++){
                mPhotoAlbum = mAlbumList.get(i);
                if(mPhotoAlbum.getName().equals("Camera")){
                    mCameraList.add(mPhotoAlbum);
                }else{
                    others.add(mPhotoAlbum);
                }
            }
            mAlbumList.clear(); 
            if(others.size() > 0){
                for(int i=0; i<others.size();i++){
                    mAlbumList.add(others.get(i));
                }
            }
            if(mCameraList.size() > 0){
                for(int i=0; i<mCameraList.size();i++){
                    // Inserting each Camera album at index 0 reverses their order: Camera albums A
                    // then B end up as B, A, followed by the others.
                    mAlbumList.add(0,mCameraList.get(i));
                }
            }
        }
    }
    
    /**
     * Attaches each VideoDao video matching the two duration bounds to the stored album whose
     * localpath equals the video's localpath; videos with no such album are dropped, and albums
     * that get no videos are still returned.
     */
    public static List<VideoAlbum> getVideoAlbums(Context context, int inclusive, int exclusive){
    	List<VideoAlbum> albumList = VideoDao.getInstance(context).queryAlbums();
    	List<VideoItem> videoItems = VideoDao.getInstance(context).queryVideosByDuration(inclusive, exclusive);
    	Map<String, VideoAlbum> m = new HashMap<String, VideoAlbum>();
    	for(VideoAlbum vi : albumList){
    		// If two albums share a localpath, the later one replaces the earlier in the map, and
    		// only it receives items.
    		m.put(vi.localpath, vi);
    	}
    	
    	for(VideoItem item : videoItems){
    		VideoAlbum album = m.get(item.getLocalpath());
    		if(album != null){
    			// The first video added while the album's count is still zero provides its
    			// thumbnail, so the order from queryVideosByDuration decides the cover.
    			if(album.getCount() ==0){
    				album.setThumbnail(item.thumbnail);
    			}
    			album.addItem(item);
    		}
    	}
    	return albumList;
    }
    
    
    /**
     * Returns the stored videos in the duration range whose files still exist; the row of each
     * missing file is also deleted from VideoDao, so this call changes the database.
     */
    public static List<VideoItem> getExistingVideoItems(Context context, int inclusive, int exclusive){
    	List<VideoItem> videoItems = VideoDao.getInstance(context).queryVideosByDuration(inclusive, exclusive);
    	for(Iterator<VideoItem> it = videoItems.iterator();it.hasNext();){
    		VideoItem item = it.next();
    		File file = new File(item.getFilePath());
    		if(!file.exists()){
    			// Removing through the iterator keeps the loop valid, where removing from the list
    			// directly would throw ConcurrentModificationException.
    			it.remove();
    			VideoDao.getInstance(context).deleteVideo(item.id);
    		}
    	}
    	return videoItems;
    }
    
    public static List<VideoItem> queryVideoItems(Context context, long minCount, long maxSize, int minDuration, int maxDuration){
    	List<VideoItem> videoItemList = new ArrayList<VideoItem>();
    	// Selects videos no larger than maxSize bytes whose duration lies between the two bounds
    	// inclusive; the bounds come in seconds and are turned into milliseconds, so 5 and 60
    	// match 5000 to 60000 ms.
    	String where = MediaStore.Video.Media.SIZE + "<=? and " + MediaStore.Video.Media.DURATION + ">=? and " + MediaStore.Video.Media.DURATION + "<=?";
    	String[] args = new String[]{maxSize + "", minDuration * 1000 + "", maxDuration * 1000 + ""};
    	Cursor cursor = null;
    	cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    			VIDEO_PROJECTION,           
    			where,             
    			args,           
    			"date_modified desc");
    	if (cursor != null) {
    		try {
    		while (cursor.moveToNext()) {
    			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
    			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
    			int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
    			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
    			// Rows whose file is gone are logged and skipped; each kept row gets a modified
    			// date of 0 and a thumbnail, which means decoding a frame unless one is already
    			// cached.
    			if(new File(path).exists()){
    				String thumbnail = getVideoThumbnailPath(path, false);
    				VideoItem item = new VideoItem(path, size, duration, name, 0l, thumbnail);
    				videoItemList.add(item);
    			}else{
    				Log.e(TAG, "file not exists:" + path);
    			}
    		}            
    		} finally {
    			cursor.close();
    		}
    	}
    	return videoItemList;
    }
    
    /**
     * Names the thumbnail with Md5FileNameGenerator from the video path inside the cache dir; when
     * that file is missing or forceRefresh is set, a frame is decoded and written as JPEG at
     * quality 90. Every exception is caught, so the path is returned whether or not the write
     * succeeded.
     */
    public static String getVideoThumbnailPath(String path, boolean forceRefresh){
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String thumbNailPath = null;
		com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator nameGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
		thumbNailPath = VideoSearchDefaults.getThumbnailCacheDir() + File.separator + nameGenerator.generate(path);
		File file = new File(thumbNailPath);
		if(!file.exists() || forceRefresh){
			try {
				mmr.setDataSource(path);
				// Without a time argument the retriever picks a representative frame itself.
				Bitmap kenBitmap = mmr.getFrameAtTime();			
				// The old file is deleted only after a frame has been decoded, so a refresh that
				// fails earlier leaves the previous thumbnail in place.
				if(file.exists()){
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					kenBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (IllegalArgumentException ex) {
			}catch (RuntimeException e) {
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					// Release runs after success and failure alike, and its own errors are
					// ignored.
					mmr.release();
				} catch (RuntimeException | IOException e) {
				}
			}
		}
		return thumbNailPath;
    }
    
    /**
     * Builds a VideoItem from the file itself: duration from its metadata, size and modified time
     * from the File, an empty name and a cached thumbnail. A missing or non-numeric duration makes
     * Integer.valueOf throw NumberFormatException, which is an IllegalArgumentException, so that
     * case and an unreadable source both return null.
     */
    public static VideoItem getVideoItem(String path){
    	MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    	VideoItem item = null;
    	File file = new File(path);
    	try {
    		mmr.setDataSource(path);
    		int duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    		long size = file.length();
    		// lastModified is in milliseconds, so dividing by 1000 stores whole seconds: 12345
    		// becomes 12.
    		long data = file.lastModified() / 1000;
    		String thumbnail = getVideoThumbnailPath(path, false);
    		item = new VideoItem(path, size, duration, "", data, thumbnail);
    		
    	}catch (IllegalArgumentException ex) {
    		ex.printStackTrace();
    	}catch (RuntimeException e) {
    		e.printStackTrace();   		
    	} finally {
    		try {
    			mmr.release();
    		} catch (RuntimeException | IOException e) {
    			e.printStackTrace();
    		}
    	}
    	return item;
    }
}

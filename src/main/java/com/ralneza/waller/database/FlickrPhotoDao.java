/*
 * Stores FlickrPhoto records in the flickr_image table, keyed by the UNIQUE image_id. Each method
 * opens the database through the shared DatabaseHelper, runs one statement or query, and closes
 * it, mostly through helper.close, which SQLiteOpenHelper uses to close its open database.
 * deleteAllPhotos also empties the image list of the saved selected album when that album's name
 * matches the picture_flickr string. This keeps preferences in step with the emptied table.
 */
package com.ralneza.waller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralneza.waller.R;
import com.ralneza.waller.bean.FlickrPhoto;
import com.ralneza.waller.bean.PhotoAlbum;
import com.ralneza.waller.utils.AppPreferences;

import java.util.ArrayList;

public class FlickrPhotoDao {
	private static FlickrPhotoDao instance;
	private DatabaseHelper helper;
	/**
	 * Used by deleteAllPhotos to read the string resource and to read and write the selected album
	 * in preferences.
	 */
	private Context appContext;

	/**
	 * The first call's context builds the DAO; later calls return the same instance.
	 */
	public synchronized static FlickrPhotoDao getInstance(Context context) {
		if (instance == null) {
			synchronized (EffectResDao.class) {
				if (instance == null) {
					instance = new FlickrPhotoDao(context);
				}
			}
		}
		return instance;
	}

	public FlickrPhotoDao(Context context) {
		this.helper = DatabaseHelper.getInstance(context);
		appContext = context;
	}

	public synchronized void insertPhoto(FlickrPhoto photo) {
		SQLiteDatabase db = helper.getDatabase();
		// image_id is UNIQUE, so inserting a photo whose id is already stored leaves the existing
		// row unchanged.
		db.execSQL(
				"insert or ignore into  "
						+ DatabaseHelper.FLICKR_IMAGE_TABLE
						+ "(image_id,owner,secret,server,farm,title,ispublic,isfriend,isfamily,thumbnail_url,image_url,local_image_uri,album) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { photo.id, photo.owner, photo.secret,
						photo.server, photo.farm, photo.title,
						photo.isPublic, photo.isFriend, photo.isFamily,
						photo.thumbnailUrl, photo.imageUrl,
						photo.local_image_uri, photo.album });
		helper.closeDatabase();
	}
	
	public synchronized int countPhotos(){
		int count = 0;
		SQLiteDatabase db = helper.getDatabase();
		// The count is aliased as cou so getColumnIndex can find it; an empty table yields 0.
		Cursor cursor = db.rawQuery("select count(*) cou from "+DatabaseHelper.FLICKR_IMAGE_TABLE, null);
		if(cursor != null && cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("cou"));
			cursor.close();
		}
		// helper.close closes the database that getDatabase opened.
		helper.close();
		return count;
	}

	public synchronized FlickrPhoto getPhotoById(String flickrId) {
		// Filled only if a row matches; otherwise the method falls through and returns null.
		FlickrPhoto photo = new FlickrPhoto();
		Cursor cursor = null;
		try {
			cursor = helper
					.getDatabase()
					.rawQuery(
							"select owner,secret,server,farm,title,ispublic,isfriend,isfamily,thumbnail_url,image_url,local_image_uri,album from "
									+ DatabaseHelper.FLICKR_IMAGE_TABLE
									+ " where image_id=?",
							new String[] { flickrId });
			if (cursor != null && cursor.moveToFirst()) {
				photo.id = flickrId;
				photo.owner = cursor.getString(cursor
						.getColumnIndex("owner"));
				photo.secret = cursor.getString(cursor
						.getColumnIndex("secret"));
				photo.server = cursor.getString(cursor
						.getColumnIndex("server"));
				photo.farm = cursor.getString(cursor.getColumnIndex("farm"));
				photo.title = cursor.getString(cursor.getColumnIndex("title"));
				photo.isPublic = cursor.getInt(cursor
						.getColumnIndex("ispublic"));
				photo.isFriend = cursor.getInt(cursor
						.getColumnIndex("isfriend"));
				photo.isFamily = cursor.getInt(cursor
						.getColumnIndex("isfamily"));
				photo.thumbnailUrl = cursor.getString(cursor
						.getColumnIndex("thumbnail_url"));
				photo.imageUrl = cursor.getString(cursor
						.getColumnIndex("image_url"));
				photo.thumbnailUrl = cursor.getString(cursor
						.getColumnIndex("thumbnail_url"));
				photo.imageUrl = cursor.getString(cursor
						.getColumnIndex("image_url"));
				photo.local_image_uri = cursor.getString(cursor
						.getColumnIndex("local_image_uri"));
				photo.album = cursor.getString(cursor
						.getColumnIndex("album"));
				cursor.close();
				// Returning inside try still runs the finally block, which closes the cursor again
				// and closes the helper.
				return photo;
			}
		} catch (Exception e) {
			// A failed query or read is printed and the method returns null.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			helper.close();
		}

		return null;
	}

	public synchronized ArrayList<FlickrPhoto> getAllPhotos() {
		ArrayList<FlickrPhoto> photoItems = new ArrayList<FlickrPhoto>();
		Cursor cursor = null;
		try {
			cursor = helper
					.getDatabase()
					.rawQuery(
							"select image_id,owner,secret,server,farm,title,ispublic,isfriend,isfamily,thumbnail_url,image_url,local_image_uri,album from "
									+ DatabaseHelper.FLICKR_IMAGE_TABLE,
							null);
			// A null cursor returns null rather than an empty list, so callers must handle both
			// null and empty.
			if (cursor == null)
				return null;
			while (cursor.moveToNext()) {
				FlickrPhoto photo = new FlickrPhoto();
				photo.id = cursor.getString(cursor.getColumnIndex("image_id"));
				photo.owner = cursor.getString(cursor
						.getColumnIndex("owner"));
				photo.secret = cursor.getString(cursor
						.getColumnIndex("secret"));
				photo.server = cursor.getString(cursor
						.getColumnIndex("server"));
				photo.farm = cursor.getString(cursor.getColumnIndex("farm"));
				photo.title = cursor.getString(cursor.getColumnIndex("title"));
				photo.isPublic = cursor.getInt(cursor
						.getColumnIndex("ispublic"));
				photo.isFriend = cursor.getInt(cursor
						.getColumnIndex("isfriend"));
				photo.isFamily = cursor.getInt(cursor
						.getColumnIndex("isfamily"));
				photo.thumbnailUrl = cursor.getString(cursor
						.getColumnIndex("thumbnail_url"));
				photo.imageUrl = cursor.getString(cursor
						.getColumnIndex("image_url"));
				photo.local_image_uri = cursor.getString(cursor
						.getColumnIndex("local_image_uri"));
				photo.album = cursor.getString(cursor
						.getColumnIndex("album"));
				photoItems.add(photo);
			}
		} catch (Exception e) {
			// An exception while reading is printed, and the photos read before it are still
			// returned.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			helper.close();
		}
		return photoItems;

	}

	public synchronized void updatePhotoAlbum(String id, String album) {
		// Opens through getWritableDatabase, not getDatabase, so the helper's cached db field is
		// not updated; helper.close still closes it.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("update flickr_image set album=? where image_id=? ",
					new Object[] { album, id });
			// Marking success before endTransaction commits the update; if execSQL throws,
			// endTransaction rolls it back and the exception reaches the caller.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	public synchronized void deletePhoto(String id) {
		try {
			SQLiteDatabase db = helper.getDatabase();
			// Deleting an id that is not stored changes nothing.
			db.execSQL("delete from "
					+ DatabaseHelper.FLICKR_IMAGE_TABLE
					+ " where image_id=?", new Object[]{id});
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller cannot tell whether the row was
			// removed.
			e.printStackTrace();
		} finally {
			helper.close();
		}
	}

	public synchronized void deleteAllPhotos() {
		try {
			SQLiteDatabase db = helper.getDatabase();
			// A null where clause removes every row.
			db.delete(DatabaseHelper.FLICKR_IMAGE_TABLE, null, null);
			PhotoAlbum albumSelected = AppPreferences.getSelectedAlbum(appContext);
			//如果选中的相册是flickr，清除其下的数据
			if(albumSelected != null && albumSelected.getName().equals(appContext.getResources().getString(R.string.picture_flickr))){
				// The list is cleared and saved back only when it exists and is non-empty.
				if (albumSelected != null && albumSelected.getBitList() != null
						&& albumSelected.getBitList().size() > 0) {
					albumSelected.getBitList().clear();
					AppPreferences
							.setSelectedAlbum(appContext, albumSelected);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}

	}
}

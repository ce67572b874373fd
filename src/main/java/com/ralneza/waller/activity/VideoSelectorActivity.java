package com.ralneza.waller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.base.BaseAppCompatActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.VideoAlbum;
import com.ralneza.waller.bean.VideoItem;
import com.ralneza.waller.database.VideoDao;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.k.VideoSearchDefaults;
import com.ralneza.waller.k.VideoSyncThread;
import com.ralneza.waller.utils.AppPreferences;
import com.ralneza.waller.utils.DisplayUtils;
import com.ralneza.waller.utils.FileHelper;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入本地视频作为壁纸背景
 * Videos from MediaStore and from the default search folders are recorded in local_video, listed by
 * folder, and the chosen one is copied into the editor's shared folder as the video background.
 */
public class VideoSelectorActivity extends BaseAppCompatActivity {

    private static final int MSG_SYNC_DONE = 1;
    private static final int MSG_SHOW_ALBUMS = 2;
    private static final int MSG_IMPORTED = 3;
    private static final int MSG_IMPORT_FAILED = 4;

    private Spinner albumSpinner;
    private GridView videoGrid;
    private TextView emptyView;
    private View waitView;
    private VideoSyncThread syncThread;
    private List<VideoAlbum> albums = new ArrayList<>();
    private VideoGridAdapter videoAdapter;
    private boolean destroyed;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SYNC_DONE:
                    loadAlbums();
                    break;
                case MSG_SHOW_ALBUMS:
                    showAlbums((List<VideoAlbum>) msg.obj);
                    break;
                case MSG_IMPORTED:
                    // Mode 1 makes the editor use the video in SHARED_DIR as its background.
                    AppPreferences.setDiyMode(VideoSelectorActivity.this, 1);
                    Intent intent = new Intent(VideoSelectorActivity.this, MainEditorActivity.class);
                    intent.putExtra("from", 0);
                    startActivity(intent);
                    finish();
                    break;
                case MSG_IMPORT_FAILED:
                    waitView.setVisibility(View.GONE);
                    showToast(R.string.video_import_failed);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_selector;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        initToolbar(getString(R.string.title_activity_video_selector));
        albumSpinner = (Spinner) findViewById(R.id.video_album_spinner);
        videoGrid = (GridView) findViewById(R.id.video_grid);
        emptyView = (TextView) findViewById(R.id.video_empty);
        waitView = findViewById(R.id.video_wait);
    }

    @Override
    protected void initListeners() {
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                videoAdapter.setItems(albums.get(position).getItems());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                importVideo(videoAdapter.getItem(position));
            }
        });
    }

    @Override
    protected void onViewsReady() {
        videoAdapter = new VideoGridAdapter();
        videoGrid.setAdapter(videoAdapter);
        waitView.setVisibility(View.VISIBLE);
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.ensureDirectory(VideoSearchDefaults.getThumbnailCacheDir());
                // Media library videos within the size and length limits are recorded first; the
                // table ignores a file path it already holds.
                List<VideoItem> items = MediaUtils.queryVideoItems(VideoSelectorActivity.this,
                        VideoSearchDefaults.minCount, VideoSearchDefaults.maxSize, 1, VideoSearchDefaults.maxLength);
                for (VideoItem item : items) {
                    VideoDao.getInstance(VideoSelectorActivity.this).insertVideo(item);
                }
                if (VideoSearchDefaults.enabled) {
                    synchronized (VideoSelectorActivity.this) {
                        if (!destroyed) {
                            syncThread = new VideoSyncThread(VideoSelectorActivity.this,
                                    VideoSearchDefaults.createDefaultSearchInfo(), handler, MSG_SYNC_DONE);
                            syncThread.start();
                        }
                    }
                } else {
                    handler.sendEmptyMessage(MSG_SYNC_DONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            destroyed = true;
            if (syncThread != null) {
                syncThread.stopAndJoin(false);
            }
        }
        super.onDestroy();
    }

    private void loadAlbums() {
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                // Drops rows whose files are gone before the albums are built.
                MediaUtils.getExistingVideoItems(VideoSelectorActivity.this, 1, VideoSearchDefaults.maxLength);
                List<VideoAlbum> result = MediaUtils.getVideoAlbums(VideoSelectorActivity.this, 1,
                        VideoSearchDefaults.maxLength);
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_ALBUMS, result));
            }
        });
    }

    private void showAlbums(List<VideoAlbum> result) {
        waitView.setVisibility(View.GONE);
        albums.clear();
        if (result != null) {
            for (VideoAlbum album : result) {
                if (album.getCount() > 0) {
                    albums.add(album);
                }
            }
        }
        if (albums.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        ArrayList<String> names = new ArrayList<>();
        for (VideoAlbum album : albums) {
            names.add(getString(R.string.video_album_name, album.getName(), album.getCount()));
        }
        ArrayAdapter<String> albumAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, names);
        albumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        albumSpinner.setAdapter(albumAdapter);
        videoAdapter.setItems(albums.get(0).getItems());
    }

    /**
     * Replaces the editor's shared folder with a copy of the video, named like a recorded one.
     */
    private void importVideo(final VideoItem item) {
        waitView.setVisibility(View.VISIBLE);
        MagicApplication.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                File temp = new File(new File(MagicFingerResources.SHARED_DIR).getPath() + ".import");
                if (temp.getParent() != null) {
                    DisplayUtils.ensureDirectory(temp.getParent());
                }
                if (!FileHelper.copyFile(item.getFilePath(), temp.getPath())) {
                    temp.delete();
                    handler.sendEmptyMessage(MSG_IMPORT_FAILED);
                    return;
                }
                DisplayUtils.deletePath(MagicFingerResources.SHARED_DIR);
                DisplayUtils.ensureDirectory(MagicFingerResources.SHARED_DIR);
                String target = MagicFingerResources.SHARED_DIR + File.separator + "bg_video.mp4";
                if (temp.renameTo(new File(target))) {
                    handler.sendEmptyMessage(MSG_IMPORTED);
                } else {
                    temp.delete();
                    handler.sendEmptyMessage(MSG_IMPORT_FAILED);
                }
            }
        });
    }

    private class VideoGridAdapter extends BaseAdapter {
        private List<VideoItem> items = new ArrayList<>();

        void setItems(List<VideoItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public VideoItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_video_selector, parent, false);
            }
            VideoItem item = items.get(position);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.video_thumb);
            TextView duration = (TextView) convertView.findViewById(R.id.video_duration);
            ImageLoaderManager.getInstance().displayResourceUncached("file://" + item.getThumbnail(),
                    thumb, R.drawable.defult_album);
            duration.setText(getString(R.string.video_duration, item.getDuration() / 1000));
            return convertView;
        }
    }
}

/*
 * Shows every frame of a raw frame file as a square thumbnail and lets the user toggle which
 * frames are selected. Each bind reads its frame into one shared buffer and decodes it into the
 * bitmap owned by that view's holder. A visible mask marks a frame whose flag in the caller's
 * selected array is false. Clicks flip that flag in place and post message 100 with the frame
 * bitmap, and recycleBitmaps frees every bitmap the adapter made.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.yuv.YUVUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DeleteFrameAdapter extends BaseAdapter {

    /**
     * Bytes per frame are 1.5 per pixel of a 480 by 640 frame, so 480*3/2*640 = 460800, and frame
     * n starts at byte n*460800.
     */
    private int frameSize = 480 * 3 / 2 * 640;//frame大小

    Context context;
    private RandomAccessFile file;
    private byte[] frameBuffer = new byte[frameSize];//缓存一帧数据
    private int thumbSize;
    private ArrayList<Bitmap> bitmaps;
    private FrameToggleListener clickListener = new FrameToggleListener();
    /**
     * Shared with the caller and changed in place by clicks; its length is the item count.
     */
    private boolean[] selected;//所有帧选择情况
    private Handler handler;

    public DeleteFrameAdapter(Context context, RandomAccessFile file,
                              boolean[] selected, int thumbSize, Handler handler) {
        this.context = context;
        this.file = file;
        this.selected = selected;
        this.handler = handler;
        this.thumbSize = thumbSize;
        this.bitmaps = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return selected.length;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        FrameHolder holder;
        if (view == null) {
            holder = new FrameHolder();
            view = View.inflate(context, R.layout.item_delframe_image, null);
            holder.image = (ImageView) view.findViewById(R.id.iv);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.mask = view.findViewById(R.id.mask);

            //设置item大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            lp.width = lp.height = thumbSize;

            lp = (RelativeLayout.LayoutParams) holder.mask.getLayoutParams();
            lp.width = lp.height = thumbSize;


            // One bitmap per newly created view, reused whenever that view is recycled; it is
            // listed so recycleBitmaps can free it.
            holder.frame = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
            bitmaps.add(holder.frame);//记录bitmap，以备释放

            view.setTag(holder);
            view.setOnClickListener(clickListener);
            // Sent only when the view created for position 0 is new, so a recycled view later
            // bound to position 0 posts nothing.
            if (pos == 0) {//第一项被选中
                handler.obtainMessage(100, holder.frame).sendToTarget();
            }
        } else {
            holder = (FrameHolder) view.getTag();
        }
        holder.position = pos;

        try {
            // Frame 3, for example, is read from offset 3*460800 = 1382400; on an IOException the
            // buffer keeps the previous frame's bytes and those are decoded instead.
            file.seek(frameSize * pos);
            file.read(frameBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        YUVUtils.getFrame(holder.frame, frameBuffer, 480, 480, (480 * 2), 480, 640);
        holder.image.setImageBitmap(holder.frame); //显示

        // A hidden mask means selected, the same rule FrameToggleListener uses when it flips the
        // flag.
        if (selected[pos]) {
            holder.mask.setVisibility(View.GONE);//选中状态去掉遮罩
        } else {
            holder.mask.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void recycleBitmaps() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private static class FrameHolder {
        private ImageView image;
        private View mask;//遮罩
        private int position;
        private Bitmap frame;
    }

    private class FrameToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FrameHolder holder = (FrameHolder) v.getTag();
            // The current state is read from the mask itself, then the flag is written to match:
            // mask gone means selected.
            int visibility = holder.mask.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            holder.mask.setVisibility(visibility);
            selected[holder.position] = (visibility == View.GONE);
            handler.obtainMessage(100, holder.frame).sendToTarget();
        }

    }
}

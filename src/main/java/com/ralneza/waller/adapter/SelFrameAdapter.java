/*
 * Shows only the enabled frames of a raw frame file as thumbnails, one of which is marked as
 * selected. rebuildIndex maps each adapter position to the index of an enabled frame.
 * onBindViewHolder either reads that frame from the file or draws its effect view. Selecting a
 * frame, by click or by default at position 0, posts messageWhat with the frame index in arg1 and
 * the holder bitmap as obj.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneza.waller.R;
import com.ralneza.waller.yuv.FrameSlot;
import com.ralneza.waller.yuv.YUVUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取Frame预览数据
 */
public class SelFrameAdapter extends RecyclerView.Adapter {

    /**
     * 460800 bytes per frame (480*3/2*640); frame n starts at n times that.
     */
    private int frameSize = 480 * 3 / 2 * 640; // frame大小

    private Context context;
    private RandomAccessFile file;
    private byte[] frameBuffer = new byte[frameSize];// 缓存一帧数据
    private int frameWidth;
    private int frameHeight;
    private Handler handler;
    private int messageWhat;
    /**
     * Maps adapter position to frame index; rebuildIndex fills it with enabled frames only.
     */
    private Map positionMap;

    private FrameSlot[] frames;

    //选择帧索引
    private int selectedPos;
    //选中源
    private FrameViewHolder selectedHolder;

    private int selectedIndex;
    private int count;
    /**
     * One canvas shared by every bind that draws an effect view; its scale is set once and then
     * kept.
     */
    private Canvas canvas;
    private boolean scaled;

    public SelFrameAdapter(Context context, RandomAccessFile file,
                           FrameSlot[] frameMsgList, int frameWidth,
                           int frameHeight, Handler handler, int messageWhat) {
        positionMap = new HashMap();
        this.context = context;
        this.file = file;
        this.frames = frameMsgList;
        selectedPos = 0;
        selectedIndex = 0;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.handler = handler;
        this.messageWhat = messageWhat;

        canvas = new Canvas();
        scaled = false;
        rebuildIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selframe_image, parent, false);
        view.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        FrameViewHolder holder = (FrameViewHolder) h;
        int frameIndex = 0;
        try {
            // With enabled flags false,true,false,true, position 1 maps to frame 3, which is read
            // from byte 3*460800 = 1382400; on an IOException the buffer keeps its previous bytes.
            frameIndex = (Integer) positionMap.get(position);
            //设置读取指针
            file.seek(frameSize * frameIndex);
            file.read(frameBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //帧特效数据
        if (frames[frameIndex].bitmap != null) {
            // 获取缩略图
            View view = frames[frameIndex].bitmap.getThumbView();
            canvas.setBitmap(holder.bitmap);
            // The first effect frame sets the scale from the 480 by 640 holder bitmap to the view
            // size, so a 240 by 320 view gives 2 and 2; later draws reuse that scale.
            if (!scaled) {
                //保证解码数据和缩略图一致
                scaled = true;
                canvas.scale((float) holder.bitmap.getWidth() / view.getWidth(),
                        (float) holder.bitmap.getHeight() / view.getHeight());
            }
            //缩略图
            view.draw(canvas);
        } else {
            //普通帧数据
            YUVUtils.getFrame(holder.bitmap, frameBuffer, 480, 480, (480 * 2), 480, 640);
        }
        holder.image.setImageBitmap(holder.bitmap);

        holder.position = position;
        holder.frameIndex = frameIndex;
        holder.image.setOnClickListener(new FrameClickListener(holder));
        // Here a visible mask marks the selected item, and binding it also points selectedHolder
        // at the current holder.
        if (position == selectedPos) {
            //之前的选中项显示遮罩
            holder.mask.setVisibility(View.VISIBLE);
            selectedHolder = holder;
        } else {
            //其他项隐藏遮罩
            holder.mask.setVisibility(View.GONE);
        }
        // The default choice is reported only when the first enabled frame is the current
        // selection, so the page gets an initial frame when position 0 is bound.
        if (position == 0 && frameIndex == this.selectedIndex) {
            //默认第一帧
            selectedPos = 0;
            selectedHolder = holder;
            holder.mask.setVisibility(View.VISIBLE);
            Message.obtain(handler, messageWhat, frameIndex, 0, holder.bitmap).sendToTarget();
        }

    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * Replacing the frames resets the selection to the first enabled frame and redraws every item.
     */
    public void setFrames(FrameSlot[] frames) {
        this.frames = frames;
        rebuildIndex();
        this.notifyDataSetChanged();
    }

    private static final class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View mask;
        public int position;
        public int frameIndex;
        public Bitmap bitmap;

        public FrameViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mask = view.findViewById(R.id.mask);
            bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
        }
    }

    /**
     * 重建索引
     */
    private void rebuildIndex() {
        // Example: flags false,true,false,true give map 0→1 and 1→3, count 2, selectedPos 0 and
        // selectedIndex 1. With no enabled frame, count is 0, selectedIndex stays -1 and
        // selectedPos keeps its old value.
        int p = 0;
        int pf = 0;
        selectedIndex = -1;
        count = 0;
        positionMap.clear();
        FrameSlot[] array = this.frames;
        for (FrameSlot frame : array) {
            if (frame.enabled) {
                if (-1 == this.selectedIndex) {
                    //保证第一个被使用的图片能够被选中
                    selectedPos = p;
                    this.selectedIndex = pf;
                }
                count++;
                this.positionMap.put(p, pf);
                p++;

            }
            pf++;
        }
    }

    private class FrameClickListener implements View.OnClickListener {

        private FrameViewHolder holder;

        public FrameClickListener(FrameViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The mask moves from the previous holder to this one before the page is notified.
            selectedPos = holder.position;
            selectedIndex = holder.frameIndex;
            if (selectedHolder != null) {
                selectedHolder.mask.setVisibility(View.GONE);
            }
            holder.mask.setVisibility(View.VISIBLE);
            selectedHolder = holder;//保存上次选中控件

            //通知页面更新
            Message.obtain(handler, messageWhat, holder.frameIndex, 0, holder.bitmap).sendToTarget();
        }

    }

}

/*
 * Binds comments to rows that show the poster's avatar, nick and time, the comment text, and a
 * reply button. The reply button opens a ReplyDialog aimed at the comment's poster. For non-empty
 * text, sendComment posts it through a CommentPoster on the application's executor with this
 * adapter's shareId, handler and type. Tapping the avatar starts OnlineUserWorksActivity with the
 * poster's uid, nick and avatar. Unlike CommunicationCommentAdapter, this adapter sets a plain
 * comment's text without HTML parsing and passes 0 as the poster argument.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineCommentInfo;
import com.ralneza.waller.bean.OnlineUserInfo;
import com.ralneza.waller.i.comment.CommentPoster;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.ReplyDialog;
import com.ralneza.waller.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 在线评论界面列表适配器
 */
public class OnlineCommentAdapter extends BaseAdapter {
    private Context                context;
    private ArrayList<OnlineCommentInfo> comments = null;
    private String                 shareId;
    /**
     * The handler and type are never read here except to build each CommentPoster in sendComment.
     */
    private Handler                handler;
    private int                    type;

    public OnlineCommentAdapter(Context context, ArrayList<OnlineCommentInfo> comments,
        String shareId, Handler handler, int type) {
        this.context = context;
        this.comments = comments;
        this.shareId = shareId;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested and the null branch of getView is
        // not reached.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public OnlineCommentInfo getComment(int position) {
        // There is no bounds check: a position outside 0 to size-1 throws from ArrayList.get.
        return (comments == null ? null : comments.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (comments == null) {
            convertView = null;
        } else {
            OnlineCommentInfo comment = comments.get(position);
            OnlineCommentViewHolder holder = new OnlineCommentViewHolder();

            /* 缓存View，避免了多次findViewById的调用，优化效率 */
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.item_wp_comment, null);
                holder.avatar = (RoundedImageView) convertView.findViewById(R.id.item_comments_userimage);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_comments_username);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_comments_create_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_comments_reply_content);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_comments_reply_image);
                convertView.setTag(holder);
            } else {
                holder = (OnlineCommentViewHolder) convertView.getTag();
            }

            /* 给View填入数据，-->表示为谁回复了谁 */
            ImageLoaderManager.getInstance().displayResource(comment.postuser.avatar,
                holder.avatar, R.drawable.visitor);
            // The nick is parsed as HTML, so entities and tags in it are rendered rather than
            // shown literally.
            holder.nameView.setText(Html.fromHtml(comment.postuser.nick));
            holder.timeView.setText(comment.time);
            // Example: a reply to B with text "ok" shows the comment_reply_text string, then "@B:
            // " in teal, then "ok", all parsed as HTML. Without recvuser, the data is set as plain
            // text, so the same markup would appear literally.
            if (comment.recvuser != null) {
                String contentText = context.getString(R.string.comment_reply_text) + "@<font color=#009e96>"
                    + comment.recvuser.nick + ": </font>" + comment.data;
                holder.contentView.setText(Html.fromHtml(contentText));
            } else {
                holder.contentView.setText(comment.data);
            }

            /* 给回复图片添加监听器 */
            OnClickListener commentReplyListener = new CommentReplyClickListener(comment);
            // Both listeners are replaced on every bind, so a recycled row acts on the comment and
            // user it currently shows.
            holder.imageView.setOnClickListener(commentReplyListener);
            /* 给评论作者头像也添加一个监听器（进入用户界面） */
            OnClickListener commentUserListener = new CommentUserClickListener(comment.postuser);
            holder.avatar.setOnClickListener(commentUserListener);
        }
        return convertView;
    }

    protected void sendComment(final OnlineCommentInfo comment, final String content) {
        // Without a connection nothing is queued; only a toast appears.
        if (NetworkUtils.isAnyNetworkConnected(this.context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread. The 0 is the only argument that differs from
                    // CommunicationCommentAdapter, which passes 1.
                    CommentPoster poster = new CommentPoster(OnlineCommentAdapter.this.context, 0, handler, type);
                    poster.postComment(shareId, comment.postuser.uid, comment.commentid, content);
                }
            });
        } else {
            Toast.makeText(OnlineCommentAdapter.this.context, R.string.network_not_available, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void setComments(ArrayList<OnlineCommentInfo> comments) {
        // A null argument is ignored and the previous list stays. Otherwise the new list replaces
        // the old one by reference and the rows are redrawn.
        if (comments != null) {
            this.comments = comments;
            notifyDataSetChanged();
        }
    }

    /**
     * 评论回复监听器
     */
    private class CommentReplyClickListener implements OnClickListener {

        private OnlineCommentInfo comment;

        public CommentReplyClickListener(OnlineCommentInfo comment) {
            if (comment != null) {
                this.comment = comment;
            }
        }

        @Override
        public void onClick(View v) {
            /* 给回复图片按钮添加一个点击事件，弹出一个dialog显示回复 */
            final ReplyDialog dialog = new ReplyDialog(context);
            dialog.showWho();
            // The reply is aimed at the comment's poster, so answering a reply goes to its author,
            // not its recipient.
            dialog.setReplyTo(comment.postuser.nick);
            dialog.setSendListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String content = dialog.getContent();
                    // Null or empty text sends nothing, but the dialog closes either way. Text
                    // made only of spaces is sent.
                    if (content != null && !content.isEmpty()) {
                        sendComment(comment, content);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * 点击评论作者的头像时触发
     */
    private class CommentUserClickListener implements OnClickListener {
        private OnlineUserInfo user;

        public CommentUserClickListener(OnlineUserInfo user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            /* 点击头像，跳转到在线用户界面  */
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            // The user screen receives these three values under the keys uid, nick and avatar,
            // copied from the comment's poster at bind time.
            bundle.putString("uid", user.uid);
            bundle.putString("nick", user.nick);
            bundle.putString("avatar", user.avatar);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private static class OnlineCommentViewHolder {
        /* 评论者头像 */
        private RoundedImageView avatar;
        /* 评论者名称 */
        private TextView nameView;
        /* 评论时间 */
        private TextView timeView;
        /* 评论的内容 */
        private TextView contentView;
        /* 回复按钮 */
        private ImageView imageView;
    }

}

/*
 * Binds a list of OnlineCommentInfo to rows that show each comment as one styled line: the
 * poster's nick and, for replies, the receiver's nick in a teal font tag, followed by the comment
 * text. Tapping a row opens a ReplyDialog aimed at that comment's poster. A non-empty reply goes
 * through sendComment, which checks connectivity and then, on the application's executor, hands
 * shareId, the poster's uid, the comment id and the text to a CommentPoster. The handler and type
 * given to the constructor are stored only to be passed on to that CommentPoster.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.waller.R;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.OnlineCommentInfo;
import com.ralneza.waller.i.comment.CommentPoster;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.view.ReplyDialog;

import java.util.ArrayList;

/**
 * 社区评论界面列表适配器
 * 区别：没有回复图片也没有显示时间
 */
public class CommunicationCommentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OnlineCommentInfo> comments = null;
    /**
     * The share that replies belong to; every reply sent from this adapter carries this same
     * value.
     */
    private String                 shareId;
    /**
     * The handler and type are never read here except to build each CommentPoster in sendComment.
     */
    private Handler                handler;
    private int                    type;

    public CommunicationCommentAdapter(Context context, ArrayList<OnlineCommentInfo> comments,
                                       String shareId, Handler handler, int type) {
        this.context = context;
        this.comments = comments;
        this.shareId = shareId;
        this.handler = handler;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so with no comments the list asks for no rows and the null
        // branch of getView is not reached.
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
            CommunicationCommentViewHolder holder = new CommunicationCommentViewHolder();

            if (convertView == null) {
                // Rows are inflated without a parent, and the holder is kept as the view's tag so
                // a recycled row reuses its looked-up layout and text view.
                convertView = View.inflate(context, R.layout.item_communication_comment, null);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_comments_layout);
                holder.replyContent = (TextView) convertView.findViewById(R.id.item_comments_reply_content);
                convertView.setTag(holder);
            } else {
                holder = (CommunicationCommentViewHolder) convertView.getTag();
            }

            // 设置评论的内容，颜色区分用户名，使用Html颜色标签
            String commentText = null;
            // Example: poster A replying to B with "hi" renders as "A: ", then the
            // comment_reply_text string, then "@B: ", then "hi", with both nick parts in teal. A
            // top-level comment keeps only "A: hi". Nicks and text are parsed as HTML together
            // with the tags, so any markup inside them is rendered too.
            if (comment.recvuser != null) {
                commentText = "<font color=#009e96>" + comment.postuser.nick + ": </font>"
                        + context.getString(R.string.comment_reply_text)
                        + "@<font color=#009e96>" + comment.recvuser.nick + ": </font>"
                        + comment.data;
            } else {
                commentText = "<font color=#009e96>" + comment.postuser.nick + ": </font>"
                        + comment.data;
            }
            holder.replyContent.setText(Html.fromHtml(commentText));

            /* 给每个回复点添加监听器 */
            OnClickListener listener = new CommunicationReplyClickListener(comment);
            // The listener is replaced on every bind, so a recycled row always replies to the
            // comment it currently shows.
            holder.layout.setOnClickListener(listener);
        }
        return convertView;
    }

    protected void sendComment(final OnlineCommentInfo comment, final String content) {
        // Without a connection nothing is queued; only a toast appears.
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread. The 1 here is the only argument that differs
                    // from OnlineCommentAdapter.sendComment, which passes 0.
                    CommentPoster poster = new CommentPoster(context, 1, handler, type);
                    poster.postComment(shareId, comment.postuser.uid, comment.commentid, content);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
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
     * 给每个评论点添加一个监听器
     */
    private class CommunicationReplyClickListener implements OnClickListener {

        private OnlineCommentInfo comment;

        public CommunicationReplyClickListener(OnlineCommentInfo comment) {
            if (comment != null) {
                this.comment = comment;
            }
        }

        @Override
        public void onClick(View v) {
            // 自定义dialog，放进去一个回复框
            final ReplyDialog dialog = new ReplyDialog(context);
            dialog.showWho();
            // The dialog is aimed at the comment's poster, so a reply to a reply goes to its
            // author, not to its recipient.
            dialog.setReplyTo(comment.postuser.nick);
            // 设置监听器
            dialog.setSendListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 获取信息，检查是否通过
                    String content = dialog.getContent();
                    // Null or empty text sends nothing, but the dialog closes either way. Text
                    // made only of spaces is not empty and is sent.
                    if (content != null && !content.isEmpty()) {
                        sendComment(comment, content);
                    }
                    dialog.dismiss();
                }
            });
            // 显示
            dialog.show();
        }
    }

    private static class CommunicationCommentViewHolder {
        private RelativeLayout layout;
        private TextView       replyContent;
    }

}

/*
 * Shows comments with author name, avatar, time and a trusted badge, decoding each Base64 body to
 * UTF-8 text. A disabled comment keeps its row but shows a gray placeholder instead of its text.
 * Tapping a row opens UserActivity for the author. Rows are bound per position from a list held by
 * reference.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanralix.app.R;
import com.lanralix.app.ui.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.model.Comment;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * The empty list is replaced in the constructor by the caller's list.
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Used for Glide, string and colour resources, and starting UserActivity.
     */
    public Context context;

    public CommentAdapter(List<Comment> comments, Context context) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        holder.getTime().setText(comments.get(position).getCreated());
        String commentbase64 = comments.get(position).getContent();
        // Content is stored as Base64; DEFAULT mode takes the standard alphabet with padding and
        // skips line breaks, e.g. SGk= gives the bytes of Hi. Malformed input makes decode throw
        // IllegalArgumentException.
        byte[] data = Base64.decode(commentbase64, Base64.DEFAULT);
        String text = null;
        // The bytes are read as UTF-8 so non-ASCII characters come back intact.
        text = new String(data, StandardCharsets.UTF_8);
        holder.getName().setText(comments.get(position).getUser());
        // The profile drawable shows while the avatar loads.
        Glide.with(context).load(comments.get(position).getImage())
                .placeholder(R.drawable.profile).into(holder.getAvatar());

        // Disabled comments still get a row, but their text is swapped for the comment_hidden
        // string in gray.
        if(!comments.get(position).getEnabled()){
            holder.getContent().setText(context.getResources().getString(R.string.comment_hidden));
            holder.getContent().setTextColor(context.getResources().getColor(R.color.gray_color));
        }else{
            holder.getContent().setText(text);
            // A reused row may still hold the gray of a hidden comment; the name shows the default.
            holder.getContent().setTextColor(holder.getName().getTextColors());
        }
        // Set on every bind because rows are reused; GONE rather than INVISIBLE, so the badge
        // takes no space for untrusted authors.
        holder.getTrustedBadge().setVisibility(comments.get(position).getTrusted()?View.VISIBLE:View.GONE);
        // The whole row opens UserActivity with the author's id, image, name and trusted flag,
        // read at the position captured when bound.
        holder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), UserActivity.class);
                intent.putExtra("id", comments.get(position).getUserId());
                intent.putExtra("image", comments.get(position).getImage());
                intent.putExtra("name", comments.get(position).getUser());
                intent.putExtra("trusted", comments.get(position).getTrusted());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so the XML root's size is lost; the explicit params below give
        // the row full width and content height.
        View view = inflater.inflate(R.layout.item_comment, null, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new CommentViewHolder(view);
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout layout;
        public final ImageView trustedBadge;
        public final CircleImageView avatar;
        public final TextView name;
        public final TextView time;
        public final TextView content;

        public CommentViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.relative_layout_comment_item);
            trustedBadge = view.findViewById(R.id.image_view_iten_comment_trusted);
            avatar = view.findViewById(R.id.image_view_comment_iten);
            name = view.findViewById(R.id.text_view_name_item_comment);
            time = view.findViewById(R.id.text_view_time_item_comment);
            content = view.findViewById(R.id.text_view_content_item_comment);
        }

        public TextView getTime() {
            return time;
        }

        public TextView getName() {
            return name;
        }

        public CircleImageView getAvatar() {
            return avatar;
        }

        public TextView getContent() {
            return content;
        }

        public ImageView getTrustedBadge() {
            return trustedBadge;
        }

        public RelativeLayout getLayout() {
            return layout;
        }
    }
}

/*
 * Shows followed publishers as round avatars with labels and opens UserActivity when an avatar is
 * tapped. Each bind picks either a bundled drawable or the publisher's image address and hands
 * that request to Glide.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanralix.app.R;
import com.lanralix.app.ui.UserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import app.model.Publisher;

@SuppressWarnings("ALL")
public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.FollowingViewHolder> {
    /**
     * Held by reference; read both at bind time and at tap time.
     */
    public List<Publisher> followings;
    public Activity activity;

    public FollowingAdapter(List<Publisher> followings, Activity activity) {
        this.followings = followings;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return followings.size();
    }

    @Override
    public void onBindViewHolder(FollowingViewHolder holder, final int position) {
        RequestBuilder<Drawable> glide;
        // An empty image string loads the bundled profile drawable instead of asking Glide for an
        // empty address.
        glide = followings.get(position).getImage().isEmpty()
                ? Glide.with(activity).load(R.drawable.profile)
                : Glide.with(activity).load(followings.get(position).getImage());

        // The same profile drawable serves as placeholder while loading and as the error image if
        // the load fails.
        glide.error(R.drawable.profile)
                .placeholder(R.drawable.profile)
                .into(holder.getAvatar());

        // The label is what is shown, while the name is what goes to UserActivity.
        holder.getLabel().setText(followings.get(position).getLabel());
        // Only the avatar takes taps, not the whole row.
        holder.getAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                // Extras id, image and name describe the publisher at the position captured when
                // bound.
                intent.putExtra("id", followings.get(position).getId());
                intent.putExtra("image", followings.get(position).getImage());
                intent.putExtra("name", followings.get(position).getName());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    @Override
    public FollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the root's layout size attributes are not applied and the
        // layout manager's defaults are used.
        View view = inflater.inflate(R.layout.item_following, null);
        return new FollowingViewHolder(view);
    }

    public class FollowingViewHolder extends RecyclerView.ViewHolder {
        public final CircleImageView avatar;
        public final TextView label;

        public FollowingViewHolder(View view) {
            super(view);

            avatar = view.findViewById(R.id.image_view_follow_iten);
            label = view.findViewById(R.id.text_view_follow_itme_label);
        }

        public CircleImageView getAvatar() {
            return avatar;
        }

        public TextView getLabel() {
            return label;
        }
    }
}

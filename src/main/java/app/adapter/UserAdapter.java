/*
 * Feeds a list of Publisher objects to an adapter view. Each row shows the publisher's image, name
 * and a trusted badge, and a tap opens UserActivity with those same values as extras. Row ids come
 * from each publisher's id.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.lanralix.app.R;
import com.lanralix.app.ui.UserActivity;

import app.model.Publisher;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    private List<Publisher> users ;
    private Activity activity;

    public UserAdapter(List<Publisher> users, Activity activity){
        this.users = users;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Publisher getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return users.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.v("name of user ", users.get(position).getName());
        view = layoutInflater.inflate(R.layout.user_item,null);
        ImageView trustedIcon = (AppCompatImageView) view.findViewById(R.id.image_view_user_iten_trusted);
        ImageView mImage = view.findViewById(R.id.image_view_user_iten);
        TextView userName = view.findViewById(R.id.text_view_name_item_user);
        // getImage() must not be null, since isEmpty is called on it. An empty string loads the
        // launcher icon instead, and that icon is also the error fallback when an image URL fails
        // to load.
        if (!users.get(position).getImage().isEmpty())
            Glide.with(activity).load(users.get(position).getImage()).error(R.mipmap.ic_launcher_round).placeholder(R.drawable.profile).into(mImage);
        else
            Glide.with(activity).load(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).placeholder(R.drawable.profile).into(mImage);
        // Trusted publishers show the badge; for the others it is set to GONE, so it takes up no
        // space rather than just being hidden.
        if ( users.get(position).getTrusted())
        {
            trustedIcon.setVisibility(View.VISIBLE);
        }
        else trustedIcon.setVisibility(View.GONE);
        userName.setText(users.get(position).getName());
        // position is fixed when the row is built, so the extras come from whatever users holds at
        // that index when the row is tapped. The extras are stored under the keys id, image, name
        // and trusted.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), UserActivity.class);
                intent.putExtra("id",users.get(position).getId());
                intent.putExtra("image",users.get(position).getImage());
                intent.putExtra("name",users.get(position).getName());
                intent.putExtra("trusted",users.get(position).getTrusted());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        return view;
    }
}

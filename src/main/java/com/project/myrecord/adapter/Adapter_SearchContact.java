/*
 * Shows user search results (UserMod) with an avatar, name and phone; each row's group label is
 * hidden. getView reuses rows through a ViewHolder and sets a click listener on every bind that
 * opens UserCenterAT, passing the user's ID under "userid". setMods swaps in a whole new result
 * list and redraws.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.UserCenterAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.CommWidget.RoundImageView;

import java.util.List;

public class Adapter_SearchContact extends BaseAdapter {

    Context mContext;
    List<UserMod> mods;
    private LayoutInflater mInflater;
    ImageLoader imageLoader = APP.getInstance().getImageLoader();
    /**
     * mods is not null-checked, so a null list fails in getCount.
     */
    public Adapter_SearchContact(Context mContext, List<UserMod> mods)
    {
        this.mContext=mContext;
        this.mods=mods;
        mInflater = LayoutInflater.from(mContext );
    }

    @Override
    public int getCount() {
        return mods.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact, parent, false);
            holder = new ViewHolder();
            holder.img_headicon=(RoundImageView) convertView.findViewById(R.id.img_headicon);
            holder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
            holder.tv_group=(TextView)convertView.findViewById(R.id.tv_group);
            // Visibility is set only when a row is created, and binds never change it, so the
            // group label stays hidden even though its text is still filled in below.
            holder.tv_group.setVisibility(View.GONE);
            holder.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.img_headicon.setImageUrl(mods.get(position).getAvatar(), imageLoader);
        holder.tv_username.setText(mods.get(position).getUserName());
        holder.tv_group.setText(mods.get(position).getGroupName());
        holder.tv_phone.setText(mods.get(position).getPhone());

        // Replaced on each bind, so a recycled row opens the user it shows now.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, UserCenterAT.class);
                intent.putExtra("userid",mods.get(position).getUserID());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Replaces the list reference rather than copying it, and redraws at once.
     */
    public void setMods(List<UserMod> mods){
        this.mods=mods;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private final class ViewHolder {
        RoundImageView img_headicon;
        TextView tv_username;
        TextView tv_phone;
        TextView tv_group;
    }
}

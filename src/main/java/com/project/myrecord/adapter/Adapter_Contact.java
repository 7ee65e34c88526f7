/*
 * Lists UserMod contacts with avatar, name, group and phone, and opens a contact's user page when
 * a row is tapped. The page is started through the owning contactFragment4, so its result comes
 * back to that fragment.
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
import com.project.myrecord.UIPage.FragmentPage.contactFragment4;
import com.project.myrecord.UIPage.UserCenterAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.CommWidget.RoundImageView;

import java.util.List;

public class Adapter_Contact extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    /**
     * Used only to start the user page for a result, so it must be non-null when a row is clicked.
     */
    contactFragment4 fragment;
    ImageLoader imageLoader=APP.getInstance().getImageLoader();
    List<UserMod> mods;
    public Adapter_Contact(Context context, List<UserMod> mods, contactFragment4 fragment) {

        this.mContext = context;
        this.mods=mods;
        this.mInflater = LayoutInflater.from(context);
        this.fragment=fragment;
    }

    @Override
    public int getCount() {
        return mods.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if (view == null) {
            // Passing the parent with false takes layout params from the list without attaching
            // the row; the list view attaches it itself.
            view = mInflater.inflate(R.layout.item_contact, viewgroup,false);
            holder = new ViewHolder();
            holder.img_headicon=(RoundImageView) view.findViewById(R.id.img_headicon);
            holder.tv_username=(TextView)view.findViewById(R.id.tv_username);
            holder.tv_group=(TextView)view.findViewById(R.id.tv_group);
            holder.tv_phone=(TextView)view.findViewById(R.id.tv_phone);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.img_headicon.setImageUrl(mods.get(i).getAvatar(),imageLoader);
        holder.tv_username.setText(mods.get(i).getUserName());
        holder.tv_group.setText(mods.get(i).getGroupName());
        holder.tv_phone.setText(mods.get(i).getPhone());


        // Reattached on each bind, so the captured position i always matches the row's current
        // contact. Request code 1 identifies this result in the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(mContext, UserCenterAT.class);
                intent.putExtra("userid",mods.get(i).getUserID());
                fragment.startActivityForResult(intent,1);
            }
        });
        return view;
    }

    /**
     * Replaces the list reference and redraws every row from the new entries.
     */
    public void setMods(List<UserMod> mods) {
        this.mods = mods;
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        RoundImageView img_headicon;
        TextView tv_username;
        TextView tv_group;
        TextView tv_phone;
    }
}

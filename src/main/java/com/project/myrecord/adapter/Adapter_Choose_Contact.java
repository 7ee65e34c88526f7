/*
 * Lists UserMod contacts with avatar, name, group and phone plus a check box, so any number of
 * rows can be ticked. The tick state is stored on each UserMod through setIscheck, which lets rows
 * rebuilt after scrolling show it again. getCheckMods collects the ticked entries.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.CommWidget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Choose_Contact extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    ImageLoader imageLoader=APP.getInstance().getImageLoader();
    List<UserMod> mods;
    public Adapter_Choose_Contact(Context context, List<UserMod> mods) {

        this.mContext = context;
        this.mods=mods;
        this.mInflater = LayoutInflater.from(context);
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
            view = mInflater.inflate(R.layout.item_choose_contact, viewgroup,false);
            holder = new ViewHolder();
            holder.img_headicon=(RoundImageView) view.findViewById(R.id.img_headicon);
            holder.tv_username=(TextView)view.findViewById(R.id.tv_username);
            holder.tv_group=(TextView)view.findViewById(R.id.tv_group);
            holder.tv_phone=(TextView)view.findViewById(R.id.tv_phone);
            holder.cb_1 = (CheckBox) view.findViewById(R.id.cb_1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.img_headicon.setImageUrl(mods.get(i).getAvatar(),imageLoader);
        holder.tv_username.setText(mods.get(i).getUserName());
        holder.tv_group.setText(mods.get(i).getGroupName());
        holder.tv_phone.setText(mods.get(i).getPhone());
        // A null getIscheck counts as unticked, so entries that were never touched start cleared.
        holder.cb_1.setChecked(mods.get(i).getIscheck() != null && mods.get(i).getIscheck());


        // Tapping anywhere on the row flips the box and the model flag together. The listener is
        // replaced on each bind, so position i always matches what the row now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here view is the clicked row, so the box found belongs to this row.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_1);
                if(cb.isChecked()){
                    cb.setChecked(false);
                    mods.get(i).setIscheck(false);
                }else{
                    cb.setChecked(true);
                    mods.get(i).setIscheck(true);
                }
            }
        });
        return view;
    }

    /**
     * Replaces the list reference and redraws; each tick is taken from the new entries' own flags.
     */
    public void setMods(List<UserMod> mods) {
        this.mods = mods;
        notifyDataSetChanged();
    }
    /**
     * Builds a new list on each call, in adapter order, holding only entries whose flag is true.
     * The list is empty when nothing is ticked.
     */
    public List<UserMod> getCheckMods() {
        List<UserMod> list=new ArrayList<>();
        for (UserMod mod:mods){
            if(mod.getIscheck()!=null&&mod.getIscheck())
                list.add(mod);
        }
        return list;
    }

    private final class ViewHolder {
        RoundImageView img_headicon;
        TextView tv_username;
        TextView tv_group;
        TextView tv_phone;

        CheckBox cb_1;
    }
}

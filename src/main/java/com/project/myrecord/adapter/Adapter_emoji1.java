/*
 * Shows a grid of emoji images from an ordered map of key to drawable ID. The constructor copies
 * the map's entries into the parallel arrays ids and keys, so cell n shows ids[n]. Tapping cell n
 * passes keys[n] to the host screen's AppendEditTextContent. The host is matched by instanceof
 * against four screen types, and in any other context a tap does nothing.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.project.myrecord.R;
import com.project.myrecord.UIPage.AddJubaoAT;
import com.project.myrecord.UIPage.AddPinglunAT;
import com.project.myrecord.UIPage.AddRecordAT;
import com.project.myrecord.UIPage.EditRecordAT;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adapter_emoji1 extends BaseAdapter {

    LinkedHashMap<String, Integer> mods;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Both arrays are fixed at 27 slots, and slot i holds the map's i-th entry: a map with 28 or
     * more entries throws ArrayIndexOutOfBoundsException in the constructor, while a smaller one
     * leaves unused trailing slots.
     */
    int[] ids;
    String[] keys;
    public Adapter_emoji1(Context mContext, LinkedHashMap<String, Integer> mods){
        this.mContext=mContext;
        this.mods=mods;
        mInflater = LayoutInflater.from(mContext );
        ids=new int[27];
        keys=new String[27];

        int index=0;
        // A LinkedHashMap iterates in insertion order, so the grid order matches the order the
        // keys were put into the map.
        for (Map.Entry<String, Integer> entry : mods.entrySet()) {
            ids[index]=entry.getValue();
            keys[index]=entry.getKey();
            // Prints every entry to standard output while copying.
            System.out.println("key= " + entry.getKey() + " and value= "+ entry.getValue());
            index++;
        }
    }

    @Override
    public int getCount() {
        // The count follows the map's size, so array slots beyond it are never bound.
        return mods.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_emoji_img, parent, false);
            //初始化holder
            holder = new ViewHolder();
            holder.img=(ImageView)convertView.findViewById(R.id.img);
            // Attached once per newly created cell, not on each bind; it relies on the image tag
            // set in getView to know its current position.
            holder.img.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The position is read from the tag set on each bind, so a recycled cell
                    // gives the key it now shows.
                    int position = (Integer) view.getTag();
                    // The checks run in order and at most one branch appends; other context types
                    // fall through without effect.
                    if(mContext instanceof AddRecordAT){
                        ((AddRecordAT)mContext).AppendEditTextContent(keys[position]);
                    }else if(mContext instanceof EditRecordAT){
                        ((EditRecordAT)mContext).AppendEditTextContent(keys[position]);
                    }else if(mContext instanceof  AddJubaoAT){
                        ((AddJubaoAT)mContext).AppendEditTextContent(keys[position]);
                    }else if(mContext instanceof  AddPinglunAT){
                        ((AddPinglunAT)mContext).AppendEditTextContent(keys[position]);
                    }
                }

            });
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so recycled views show this position's image and give its key.
        holder.img.setImageResource(ids[position]);
        // The image view's tag holds the Integer position, while the row view's tag holds the
        // ViewHolder; they are different views, so the two tags don't clash.
        holder.img.setTag(position);
        return convertView;
    }

    private final class ViewHolder {
        ImageView img;

    }
}

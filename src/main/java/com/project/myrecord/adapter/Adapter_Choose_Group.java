/*
 * Shows UserGroupMod entries as rows, each with a name and a check box, and records which groups
 * are picked. Depending on the constructor flag, either at most one or any number can be picked.
 * The selection is kept as group ID strings in selectedGroup: getView reads it to set each box,
 * and getSelectGroup returns it to the caller. Every inflated check box is also kept in
 * checkBoxList, so a single-choice tap can clear the other boxes directly.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Choose_Group extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    Boolean isSingleChoose=false;
    private List<UserGroupMod> mods;
    List<String> selectedGroup;
    /**
     * Gains one entry per inflated row, not per position. Recycled rows are not added again, so
     * the list holds only views that exist.
     */
    List<CheckBox> checkBoxList;

    public Adapter_Choose_Group(Context context, List<UserGroupMod> mods, boolean isSingleChoose) {

        this.mContext = context;
        this.isSingleChoose=isSingleChoose;
        this.mods=mods;
        this.mInflater = LayoutInflater.from(context);
        selectedGroup=new ArrayList<>();
        checkBoxList=new ArrayList<>();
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

    public List<String> getSelectGroup(){
        return selectedGroup;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_pop_choosegroup, viewgroup,false);
            holder = new ViewHolder();
            holder.rela_item=(RelativeLayout) view.findViewById(R.id.rela_item);
            holder.tv_groupName=(TextView)view.findViewById(R.id.tv_groupName);
            holder.cb_check=(CheckBox)view.findViewById(R.id.cb_check);
            checkBoxList.add((CheckBox)view.findViewById(R.id.cb_check));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_groupName.setText(mods.get(i).getGroupName());
        // The tag carries the group ID. It is rewritten on each bind, so after recycling it names
        // the group now shown in that row, and so is the tick, from the selection.
        holder.cb_check.setTag(mods.get(i).getID());
        holder.cb_check.setChecked(selectedGroup.contains(mods.get(i).getID()));


        holder.rela_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example in single mode with rows A and B, A ticked: tapping B ticks it and
                // resets selectedGroup to [B], then unchecks every tracked box whose tag is not B,
                // so A clears. Tapping B again unticks it and leaves selectedGroup empty.
                if (isSingleChoose) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                    checkBox.setChecked(!checkBox.isChecked());
                    if(checkBox.isChecked()){
                        selectedGroup.clear();
                        selectedGroup.add(checkBox.getTag().toString());
                    }else{
                        selectedGroup.clear();
                    }
                    for (CheckBox checkBox1 : checkBoxList) {
                        if (!checkBox1.getTag().toString().equals(checkBox.getTag().toString())) {
                            checkBox1.setChecked(false);
                        }
                    }
                } else {
                    // Multi mode flips only the clicked box and adds or removes its ID, leaving
                    // other rows untouched.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
                    checkBox.setChecked(!checkBox.isChecked());
                    if(checkBox.isChecked()){
                        selectedGroup.add(checkBox.getTag().toString());
                    }else{
                        // Walks backwards so a removal does not shift entries still to be checked.
                        // Each match removes one copy of the ID, so duplicates are all cleared.
                        for(int j=selectedGroup.size()-1;j>=0;j--){
                            if(checkBox.getTag().toString().equals(selectedGroup.get(j))){
                                String ename=selectedGroup.get(j);
                                selectedGroup.remove(ename);
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    private final class ViewHolder {
        RelativeLayout rela_item;
        TextView tv_groupName;
        CheckBox cb_check;
    }
}

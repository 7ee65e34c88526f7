/*
 * Lists comment records (OPRecordMod): each row shows the commenter's avatar, name, time and
 * comment, plus the commented record's photo, content and publisher. Tapping a row opens
 * RecordDetailAT for that record. getView reuses rows through a ViewHolder. It then rebuilds the
 * comment text as a SpannableStringBuilder, where bracketed keys found by a regex get emoji image
 * spans from EmojiImageUtils. addMods appends another batch to the same list and redraws.
 */
package com.project.myrecord.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.project.myrecord.ClassMod.OPRecordMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.RecordDetailAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.unitls.EmojiImageUtils;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Adapter_Pinglun extends BaseAdapter {

    Context mContext;
    List<OPRecordMod> mods;
    private LayoutInflater mInflater;
    ImageLoader imageLoader = APP.getInstance().getImageLoader();
    /**
     * A null list is replaced by an empty one, so getCount and addMods work before any data
     * arrives; a non-null list is held by reference.
     */
    public Adapter_Pinglun(Context mContext ,List<OPRecordMod> list )
    {
        if(list==null){
            mods=new ArrayList<OPRecordMod>();
        }else{
            mods=list;
        }

        this.mContext=mContext;
        mInflater = LayoutInflater.from(mContext );
    }

    @Override
    public int getCount() {
        return mods.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the list view attaches it.
            convertView = mInflater.inflate(R.layout.pinglun_list_item, parent, false);
            holder = new ViewHolder();
            holder.img_headicon=(RoundImageView) convertView.findViewById(R.id.img_headicon);

            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
            holder.img_record=(ImageView) convertView.findViewById(R.id.img_record);//记录图片
            holder.tv_recordcontent=(TextView) convertView.findViewById(R.id.tv_recordcontent);//记录内容
            holder.tv_releasename=(TextView) convertView.findViewById(R.id.tv_releasename);//发记录者

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Replaced on every bind so the tap opens the record of the position now shown;
        // startActivityForResult needs mContext to be an Activity, or the cast throws
        // ClassCastException.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(mContext, RecordDetailAT.class);
                // The record ID, not the comment's own data, is what the detail screen receives
                // under "modid".
                intent.putExtra("modid",mods.get(position).getRecordID());
                ((Activity)(mContext)).startActivityForResult(intent,1);
            }

        });

        holder.img_headicon.setImageUrl(mods.get(position).getAvatar(), imageLoader);
        holder.tv_name.setText(mods.get(position).getUserName());
        holder.tv_time.setText(mods.get(position).getShowTime());
        holder.tv_content.setText(mods.get(position).getContent());
        holder.tv_recordcontent.setText(mods.get(position).getRecordContent());
        holder.tv_releasename.setText(mods.get(position).getReleaseName());
        // The record photo goes through Universal Image Loader's singleton, while the avatar above
        // uses the Volley loader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mods.get(position).getRecordPhoto(),holder.img_record);

        String text = mods.get(position).getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        //正则表达式比配字符串里是否含有表情，如： 我好[开心]啊
        String regex ="\\[([\u4e00-\u9fa5\\w])+\\]";

        // Compiled on every bind. For "我好[开心]啊" the match runs from index 2 to 6, so the key is
        // "[开心]" and the span covers those four characters.
        Pattern patten = Pattern.compile(regex);
        Matcher matcher = patten.matcher(text);
        while (matcher.find()) {
            // 获取匹配到的具体字符
            String key = text.substring(matcher.start(),matcher.end());
            // A value of 0 means the key has no drawable, and the bracketed text then stays as
            // plain text.
            if(EmojiImageUtils.getValue(key)!=0){
                Drawable drawable = mContext.getResources().getDrawable(
                        EmojiImageUtils.getValue(key));
                // Bounds give a 15dp square, converted with PublicUnitls.dip2px and shifted 5 px
                // down, to line up with the text's baseline.
                drawable.setBounds(0, 5, PublicUnitls.dip2px(mContext,15f), PublicUnitls.dip2px(mContext,15f)+5);
// 创建一个 ImageSpan 对象，参数是用来被替代文字的图片
                ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
// 用这个对象代替字符串
                builder.setSpan(span,matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Overwrites the plain text set earlier with the spanned version; the characters under
        // each span stay in the string and the image is drawn over them.
        holder.tv_content.setText(builder);

        return convertView;
    }

    /**
     * Appends to the same list given to the constructor and redraws once after the whole batch; a
     * null argument throws.
     */
    public void addMods(List<OPRecordMod> list){
        for(OPRecordMod mod:list){
            mods.add(mod);
        }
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
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        ImageView img_record;
        TextView  tv_recordcontent;
        TextView  tv_releasename;
    }
}

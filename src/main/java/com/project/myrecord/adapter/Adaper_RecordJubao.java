/*
 * Binds RecordJubaoMod entries into rows that show an avatar, a name, a time and content text,
 * with bracketed tokens in the content replaced by emoji images. Each getView call either inflates
 * item_recordpinlun and caches its views in a ViewHolder, or reuses the holder of a recycled row,
 * then fills it from mods at that position. Tapping the avatar opens UserCenterAT, and tapping the
 * content opens RecordDetailAT for a result, so the context must be an Activity.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.project.myrecord.ClassMod.RecordJubaoMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.RecordDetailAT;
import com.project.myrecord.UIPage.UserCenterAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.unitls.EmojiImageUtils;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Adaper_RecordJubao extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    List<RecordJubaoMod> mods;
    /**
     * Looked up once at construction; getView repeats the lookup while this is still null.
     */
    ImageLoader imageLoader=APP.getInstance().getImageLoader();
    public Adaper_RecordJubao(Context context, List<RecordJubaoMod> mods) {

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
        if(imageLoader==null){
            imageLoader=APP.getInstance().getImageLoader();
        }
        ViewHolder holder;
        // A null view means there is no row to recycle, so views are found once and kept in the
        // tag. A recycled row keeps its holder, and every field below is rebound because the row
        // still shows an older position.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_recordpinlun, null);
            holder = new ViewHolder();
            holder.img_headicon=(RoundImageView) view.findViewById(R.id.img_headicon);
            holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
            holder.tv_time=(TextView)view.findViewById(R.id.tv_time);
            holder.tv_content=(TextView)view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.img_headicon.setImageUrl(mods.get(i).getAvatar(),imageLoader);
        holder.img_headicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the row's user ID with the one AppConfig holds for this context, so
                // tapping your own avatar does nothing.
                if(!mods.get(i).getUserID().equals(AppConfig.getUserid(mContext))) {
                    Intent intent = new Intent(mContext, UserCenterAT.class);
                    intent.putExtra("userid", mods.get(i).getUserID());
                    mContext.startActivity(intent);
                }
            }
        });
        holder.tv_name.setText(mods.get(i).getUserName());
        holder.tv_time.setText(mods.get(i).getShowTime());
        holder.tv_content.setText(mods.get(i).getContent());

        String inputStr = mods.get(i).getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder(inputStr);
        //处理[表情]
        String tempText;
        // Matches a bracket pair around one or more CJK ideographs or word characters, such as
        // "[smile]" in "hi[smile]". Each match is looked up separately, so "[a][b]" gives two
        // matches.
        String pattern = "\\[([\u4e00-\u9fa5\\w])+\\]";
        Pattern p=Pattern.compile(pattern);
        Matcher m=p.matcher(inputStr);
        while(m.find()){
            tempText=inputStr.substring(m.start(), m.end());
            int value = EmojiImageUtils.getValue(tempText);
            // A result of 0 means no drawable for that token, so the bracketed text stays as
            // written.
            if(value != 0){
                Drawable drawable=mContext.getResources().getDrawable(value);
                // The bounds form a square dip2px(15) pixels on a side with its top at 5 rather
                // than 0, which shifts the image down 5 pixels. If dip2px(15) returned 45, the
                // rectangle would be (0,5) to (45,50).
                drawable.setBounds(0, 5, PublicUnitls.dip2px(mContext, 15), PublicUnitls.dip2px(mContext, 15)+5);
                ImageSpan span=new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                builder.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.tv_content.setText(builder);

        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext,RecordDetailAT.class);
                // Request code 1 returns to the hosting Activity's onActivityResult. The cast on
                // the next line fails if the context is not an Activity.
                intent.putExtra("modid",mods.get(i).getRecordID());
                ((Activity)mContext).startActivityForResult(intent,1);
            }
        });

        return view;
    }

    public void setMods(List<RecordJubaoMod> mods) {
        this.mods = mods;
        notifyDataSetChanged();
    }
    /**
     * Appends into the current list object in place. That list must be mutable, and the list given
     * to the constructor or to setMods is changed too.
     */
    public void addMods(List<RecordJubaoMod> lists) {
        for (RecordJubaoMod mod:lists){
            this.mods.add(mod);
        }
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        RoundImageView img_headicon;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
    }
}

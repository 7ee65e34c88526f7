/*
 * Shows LocalMedia picks as thumbnails with a close button, and holds a listener that reopens
 * PictureSelector with the current picks. Each row loads the compressed path through Universal
 * Image Loader. Closing an item removes it from mods and, when the host is EditRecordAT, tells
 * that activity which path went away. Picker results come back under request code 1.
 */
package com.project.myrecord.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.EditRecordAT;

import java.util.List;

public class Adapter_Choose_Image extends BaseAdapter {
    private LayoutInflater mInflater;
    Context mContext;
    List<LocalMedia> mods;
    public Adapter_Choose_Image(Context context, List<LocalMedia> mods) {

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
            view = mInflater.inflate(R.layout.item_record_img, viewgroup,false);
            holder = new ViewHolder();
            holder.img=(ImageView) view.findViewById(R.id.img);
            holder.img_close=(ImageView)view.findViewById(R.id.img_close);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Clears the recycled image first, because the load below is asynchronous and the row
        // would otherwise show the previous picture until it finishes.
        holder.img.setImageResource(0);
        final String imgpath=mods.get(i).getCompressPath();
        holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String image_new="";
        if(imgpath.length()>4&&imgpath.substring(0,4).toLowerCase().equals("http")){
            image_new=imgpath;
        }else{
            image_new="file://"+imgpath;
        }
        ImageLoader.getInstance().displayImage(image_new, holder.img);

        holder.img.setOnClickListener(null);
        holder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the original path, not the compressed one, to the editing screen before
                // the item leaves the list by position i.
                if(mContext instanceof EditRecordAT){
                    ((EditRecordAT)mContext).removeReturnImagePath(mods.get(i).getPath());
                }
                mods.remove(i);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    View.OnClickListener listener= new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // One entry with a null path opens the gallery with nothing preselected. Nine entries
            // whose last has a path are all preselected. Nine entries with a null last entry, or
            // any other count, lose the last entry, and the rest are preselected.
            if(mods.size()==1&&mods.get(0).getPath()==null) {
                PictureSelector.create((Activity) mContext)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .forResult(1);
            }else {
                if (mods.size() == 9) {
                    if (mods.get(8).getPath() != null) {
                        PictureSelector.create((Activity) mContext)
                                .openGallery(PictureMimeType.ofImage())
                                .compress(true)
                                .selectionMedia(mods)//添加默认图片
                                .forResult(1);
                    } else {
                        mods.remove(mods.size() - 1);
                        PictureSelector.create((Activity) mContext)
                                .openGallery(PictureMimeType.ofImage())
                                .compress(true)
                                .selectionMedia(mods)//添加默认图片
                                .forResult(1);
                    }
                } else {
                    mods.remove(mods.size() - 1);
                    PictureSelector.create((Activity) mContext)
                            .openGallery(PictureMimeType.ofImage())
                            .compress(true)
                            .selectionMedia(mods)
                            .forResult(1);
                }
            }
        }
    };

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must refresh
     * the view.
     */
    public void setMods(List<LocalMedia> mods) {
        this.mods = mods;
    }

    public List<LocalMedia> getMods() {
        return mods;
    }

    private final class ViewHolder {
        ImageView img, img_close;
    }
}

/*
 * Binds a list of ContactMod entries to rows showing an avatar, the contact name, a nickname and a
 * follow button, and posts a follow request when that button is tapped. getView reuses rows
 * through a ViewHolder kept in each row's tag, and styles the button from the entry's isFollow
 * string, "0" or "1". A tap shows the shared dialog and sends a UserFollow POST to User.ashx with
 * the current user's ID and the row's ID. On a reply with code "0", the returned state is written
 * into every entry with that ID and the list is redrawn; the error and failure callbacks close the
 * dialog and show a toast.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.project.myrecord.ClassMod.ContactMod;
import com.project.myrecord.R;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：手机联系人列表
 */
public class Adapter_PhoneContact extends BaseAdapter {
    /**
     * Held by reference, not copied, so the follow callback's setIsFollow calls change the
     * caller's own list.
     */
    ArrayList<ContactMod> mods;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * One progress dialog is built in the constructor and shared by every row and every tap.
     */
    protected CommDialog dialog;

    /**
     * Volley image loader from the app singleton; getView passes it to each avatar's setImageUrl.
     */
    ImageLoader imageLoader = APP.getInstance().getImageLoader();
    public Adapter_PhoneContact(Context mContext, ArrayList<ContactMod> mods){
        this.mods=mods;
        this.mContext=mContext;
        dialog=new CommDialog(mContext);
        dialog.setTxtTitle("正在操作");
        mInflater = LayoutInflater.from(mContext );
    }

    @Override
    public int getCount() {
        // mods is never null-checked, so a null list fails here.
        return mods.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read by position straight from mods, so this and getItemId return placeholders.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a fresh row: the holder is built once and stored in the tag,
        // and recycled rows take it back from there.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_phone_contact, null);
            //初始化holder
            holder = new ViewHolder();
            holder.img_headicon=(RoundImageView) convertView.findViewById(R.id.img_headicon);
            holder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
            holder.tv_nick=(TextView)convertView.findViewById(R.id.tv_nick);
            holder.btn_follow=(Button) convertView.findViewById(R.id.btn_follow);


            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.img_headicon.setImageUrl(mods.get(position).getAvatar(),imageLoader);
        holder.tv_username.setText(mods.get(position).getContactName());
        holder.tv_nick.setText("昵称:"+mods.get(position).getUserName());


        // Only "0" and "1" change the button; any other value leaves the text and colours from
        // whatever entry this recycled row showed before.
        if(mods.get(position).getIsFollow().equals("0")){
            holder.btn_follow.setText("关注");

            holder.btn_follow.setBackground(mContext.getDrawable(R.drawable.checkbox_checked));
            holder.btn_follow.setTextColor(Color.WHITE);
        }else if(mods.get(position).getIsFollow().equals("1")){
            holder.btn_follow.setBackgroundColor(Color.parseColor("#00000000"));
            holder.btn_follow.setText("已关注");
            holder.btn_follow.setTextColor(Color.parseColor("#2e2e2e"));
        }

        // The listener is replaced on every bind, so it captures the position this row currently
        // shows.
        holder.btn_follow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Shown before the request goes out; each callback below closes it again.
                dialog.show();
                WebHelper helper=new WebHelper(mContext, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String methodName, String string) {
                        try {
                            JSONObject json=new JSONObject(string);

                            // A code of "0" marks success, and the new state is then read from
                            // data.FollowState.
                            if(json.getString("code").equals("0")) {
                                JSONObject data=(JSONObject)json.get("data");
                                String FollowState=data.getString("FollowState");
                                // The server's FollowState is mapped onto the local isFollow
                                // values: 1 (none) and 3 (follows me) become 0, 2 (I follow) and
                                // 4 (mutual) become 1. The order of these two checks matters,
                                // because if they were swapped a "2" would turn into "1" and then
                                // into "0".
                                if(FollowState.equals("1")||FollowState.equals("3")){
                                    FollowState="0";
                                }
                                if(FollowState.equals("2")||FollowState.equals("4")){
                                    FollowState="1";
                                }

                                // Every entry sharing the tapped ID is updated, so duplicate rows
                                // for one user flip together: two rows with ID "7" both become "1"
                                // when the reply holds FollowState "2".
                                String followID=mods.get(position).getID();

                                for(ContactMod mod:mods){
                                    if(mod.getID().equals(followID) ){
                                        mod.setIsFollow(FollowState);
                                    }
                                }
                                // Runs only after a code "0" reply; any other code shows the
                                // server's msg text instead.
                                Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                            }else{
                                String msg=json.getString("msg");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                            // Runs for both success and error codes, so rows are redrawn from
                            // whatever isFollow values the entries hold now.
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                        }

                        // Sits after the try/catch, so a reply that fails JSON parsing still
                        // closes the dialog, though no toast is shown.
                        dialog.dismiss();
                    }

                    @Override
                    public void RequestError(String methodName, String string) {
                        // A request error leaves every isFollow value unchanged and only reports
                        // failure.
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void RequestFailed(String methodName, String string) {
                        // Same handling as RequestError: the list is left as it was.
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // The request carries no desired state; the new state arrives in the reply's
                // FollowState.
                Map<String, String> post = new HashMap<String, String>();
                post.put("Method", "UserFollow");
                post.put("UserID", AppConfig.getUserid(mContext));
                post.put("FollowUserID", mods.get(position).getID());
                helper.RequestPostString("User.ashx", post);
            }

        });
        return convertView;
    }

    /**
     * Caches the four child views of a row so rebinding skips findViewById.
     */
    private final class ViewHolder {
        RoundImageView img_headicon;
        TextView tv_username;
        TextView tv_nick;
        Button btn_follow;
    }
}

/*
 * Binds the user's own records to list rows. Each row can show text with emoji images and a
 * five-line fold, up to nine photos, a voice clip, a video preview, up to three attached files,
 * counters, a review-state label and up to seven group checkboxes. Row views are cached in a
 * ViewHolder kept in the view's tag, and getView resets each optional section before filling it,
 * so a recycled row does not keep another record's content. Screens are opened with intents,
 * server calls go through WebHelper to Record.ashx or Collection.ashx, and group changes, reloads,
 * voice playback and sharing are passed to the owning recordFragment3. Fold state per position is
 * kept in mTextStateList, which notifyDataSetChanged replaces with an empty map.
 */
package com.project.myrecord.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.project.myrecord.ClassMod.DetailMod;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.ChooseContactAT;
import com.project.myrecord.UIPage.EditRecordAT;
import com.project.myrecord.UIPage.FragmentPage.recordFragment3;
import com.project.myrecord.UIPage.LookImgAT;
import com.project.myrecord.UIPage.MainActivity;
import com.project.myrecord.UIPage.RecordJubaoListAT;
import com.project.myrecord.UIPage.RecordPinglunListAT;
import com.project.myrecord.UIPage.VideoPlayAT;
import com.project.myrecord.UIPage.WebViewAT;
import com.project.myrecord.UIPage.WebViewTitleAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.CommWidget.PopBottomMenu;
import com.project.myrecord.frame.CommWidget.PopUpdateRecordGroup;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.CommWidget.SquareLayout;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.EmojiImageUtils;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over the mods list. It keeps the list object it is given rather than a copy, so addMods
 * appends to the caller's list as well. Click handlers look up mods.get(i) when they run, not when
 * they are bound, so they act on whatever record sits at that position at click time.
 */
public class Adapter_MyRecord extends BaseAdapter{
	/**
	 * A text longer than this many laid-out lines is cut to this count and gets the toggle label
	 * under it.
	 */
	private final int MAX_LINE_COUNT = 5;// 最大显示行数
	/**
	 * STATE_UNKNOW is the default that mTextStateList.get returns for a position not yet measured.
	 * The other three values are stored only by the pre-draw measurement or by the toggle click.
	 */
	private final int STATE_UNKNOW = -1;// 未知状态
	private final int STATE_NOT_OVERFLOW = 1;// 文本行数无溢出
	private final int STATE_COLLAPSED = 2;// 折叠状态
	private final int STATE_EXPANDED = 3;// 展开状态
	private LayoutInflater mInflater;
	Context mContext;
	
	/**
	 * Records indexed by list position. getCount and every bind read it directly, so it must not
	 * be null.
	 */
	List<RecordMod> mods;
	/**
	 * The user's groups. The bind loop gives a checkbox only to indexes 0 to 6, while the group
	 * popup receives the whole list.
	 */
	List<UserGroupMod> groupmods;
	/**
	 * Receives the work the adapter does not do itself: UpdateGroup, refresh, playVoice, showShare
	 * and startActivityForResult. Its activity is cast to MainActivity for the dim overlay.
	 */
	recordFragment3 fragment;
    /**
     * Fold state keyed by adapter position, not by record ID, so it only stays valid while the
     * positions hold the same records.
     */
    private SparseArray<Integer> mTextStateList;
    /**
     * One progress dialog, shown while a delete request is running and dismissed in each of its
     * callbacks.
     */
    CommDialog dialog ; 
    

	/**
	 * Takes both lists by reference. groupmods is read on every bind, so changes the caller makes
	 * to it show up on the next redraw.
	 */
	public Adapter_MyRecord(Context context,List<RecordMod> list,List<UserGroupMod> list2,recordFragment3 fragment){
		this.mContext = context;
		this.mods = list;
		mInflater = LayoutInflater.from(context);
		this.groupmods = list2;
		this.fragment = fragment;
		// Created once here and reused for every delete, instead of a new dialog per request.
		dialog = new CommDialog(context);
		 mTextStateList = new SparseArray<Integer>();
	}

	@Override
	public int getCount() {
		// One row per record. An empty list gives zero rows and getView is not called.
		return mods.size();
	}

	/**
	 * Field initializers run before the constructor body, so this reads the application-wide
	 * Volley ImageLoader as the adapter is built. getView reads it again if it was null at that
	 * point.
	 */
	ImageLoader imageLoader = APP.getInstance().getImageLoader();
	/**
	 * Callback for the group popup. It joins the chosen group IDs into one string with a ';' after
	 * each ID. For example ["4","9"] gives "4;9;", and an empty selection gives "", which clears
	 * every group.
	 */
	private PopUpdateRecordGroup.SelectCategory selectCategory = new PopUpdateRecordGroup.SelectCategory() {
		@Override
		public void selectCategory(List<String> list, String RecordID) {
			LogHelper.w(RecordID);
			String GroupIDs = "";
			if (list.size() > 0) {
				for (String string :list) {
					GroupIDs += string + ";";
				}
			}
			// Uses the record ID the popup hands back rather than a list position, so the update
			// is correct even if the list has shifted meanwhile.
			fragment.UpdateGroup(RecordID, GroupIDs);
		}
	};
	// 底部菜单：发送、编辑、删除
	private PopBottomMenu.SelectOptype selectOptype = new PopBottomMenu.SelectOptype() {
		// Handles the bottom-menu choice for one record. The three checks are separate ifs, not
		// else-ifs, and a type string that matches none of them does nothing.
		@Override
		public void selectOptype(String RecordID, String type, RecordMod mod) {
			if (type.equals("send")) {
				// "send" opens the contact chooser with the record's share URL as the "link"
				// extra.
				Intent intent = new Intent(mContext, ChooseContactAT.class);
				intent.putExtra("link", mod.getShareUrl());
				mContext.startActivity(intent);
			}
			if (type.equals("edit")) {
				// "edit" is started through the fragment with request code 3, so the fragment's
				// onActivityResult gets the result. Putting the record object into an extra
				// requires RecordMod to be Serializable or Parcelable.
				Intent intent = new Intent(mContext, EditRecordAT.class);
				intent.putExtra("mod", mod);
				fragment.startActivityForResult(intent, 3);
			}
			if (type.equals("delete")) {
				// The dialog goes up before the request starts. RequestFinish, RequestFailed and
				// RequestError each dismiss it.
				dialog.show();
				WebHelper helper = new WebHelper(mContext, new IRequestListiner() {
					@Override
					public void RequestFinish(String which, String ResultString) {
						try {
							// Only a "code" of "0" counts as success: it shows a toast and asks
							// the fragment to reload. Any other code closes the dialog with no
							// message. A body that is not JSON is only logged, and the dismiss
							// after the catch still runs.
							if (new JSONObject(ResultString).getString("code").equals("0")) {
								Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
								fragment.refresh();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
					@Override
					public void RequestFailed(String which, String ResultString) {
						dialog.dismiss();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void RequestError(String which, String ResultString) {
						dialog.dismiss();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
				// POST form for the delete: method name, the logged-in user's ID from AppConfig,
				// and the record ID.
				Map<String, String> map = new HashMap<String, String>();
				map.put("Method", "DeleteRecord");
				map.put("UserID", AppConfig.getUserid(mContext));
				map.put("RecordID", RecordID);
				helper.RequestPostString("Record.ashx", map);
			}
		}
	};
	/**
	 * Builds or recycles one row. It first finds the views once per inflated row, then for every
	 * bind resets and fills the link, group checkboxes, text fold, photos, voice, video, files,
	 * counters, state label and header, in that order, and finally attaches the popup and share
	 * handlers. Each listener closes over position i and the holder, and it is set again on every
	 * bind so a recycled view does not act for its previous record.
	 */
	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		// Retries the shared ImageLoader in case it was not ready when the field was initialized.
		// Without it the NetworkImageView calls below would get a null loader.
		if(imageLoader == null){
			imageLoader = APP.getInstance().getImageLoader();
		}
		final ViewHolder viewHolder;
		// Views are looked up only when there is no recycled view. Inflating with a null parent
		// means the XML root's own layout_ params are not applied by this call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_record, null);
			viewHolder = new ViewHolder();
			
			viewHolder.line_link = (LinearLayout)convertView.findViewById(R.id.line_link);//外链
			viewHolder.line_text = (LinearLayout)convertView.findViewById(R.id.line_text);//文本部分
			viewHolder.img_headicon = (RoundImageView) convertView.findViewById(R.id.img_headicon);//头像
			viewHolder.tv_username = (TextView)convertView.findViewById(R.id.tv_username);//标题
			viewHolder.tv_group = (TextView)convertView.findViewById(R.id.tv_group);//权限设置
			// The group text view is hidden in this list.
			viewHolder.tv_group.setVisibility(View.GONE);
			viewHolder.tv_from_msg = (TextView)convertView.findViewById(R.id.tv_from_msg);//副标题
			viewHolder.btn_sendmsg = (Button)convertView.findViewById(R.id.btn_sendmsg);
			viewHolder.btn_follow = (Button)convertView.findViewById(R.id.btn_follow);//关注
			// My own records: no message or follow buttons, as on RecordDetailAT.
			viewHolder.btn_sendmsg.setVisibility(View.GONE);
			viewHolder.btn_follow.setVisibility(View.GONE);
			viewHolder.tv_record_text = (TextView)convertView.findViewById(R.id.tv_record_text);//正文
			viewHolder.tv_record_all = (TextView)convertView.findViewById(R.id.tv_record_all);//全文
			viewHolder.line_voice = (LinearLayout)convertView.findViewById(R.id.line_voice);//音频部分
			viewHolder.rela_voice_paly = (RelativeLayout)convertView.findViewById(R.id.rela_voice_paly);//播放按钮对应区域
			viewHolder.img_voice = (ImageView)convertView.findViewById(R.id.img_voice);
			viewHolder.tv_voice = (TextView) convertView.findViewById(R.id.tv_voice);
			viewHolder.line_video = (RelativeLayout)convertView.findViewById(R.id.line_video);
			viewHolder.img_video = (NetworkImageView)convertView.findViewById(R.id.img_video);
			viewHolder.img_on_off = (ImageView)convertView.findViewById(R.id.img_on_off);//开关
			
			viewHolder.tv_groupName = (TextView)convertView.findViewById(R.id.tv_groupName);//分组名称
			viewHolder.img_more = (ImageView) convertView.findViewById(R.id.img_more);//更多操作
			
			
			viewHolder.line_files = (LinearLayout) convertView.findViewById(R.id.line_files);
			viewHolder.rela_file1 = (RelativeLayout)convertView.findViewById(R.id.rela_file1);
			viewHolder.rela_file2 = (RelativeLayout)convertView.findViewById(R.id.rela_file2);
			viewHolder.rela_file3 = (RelativeLayout)convertView.findViewById(R.id.rela_file3);
			viewHolder.img_file_type1 = (ImageView)convertView.findViewById(R.id.img_file_type1);
			viewHolder.tv_filename1 = (TextView)convertView.findViewById(R.id.tv_filename1);
			viewHolder.tv_typeandsize1 = (TextView)convertView.findViewById(R.id.tv_typeandsize1);
			viewHolder.img_file_type2 = (ImageView)convertView.findViewById(R.id.img_file_type2);
			viewHolder.tv_filename2 = (TextView)convertView.findViewById(R.id.tv_filename2);
			viewHolder.tv_typeandsize2 = (TextView)convertView.findViewById(R.id.tv_typeandsize2);
			viewHolder.img_file_type3 = (ImageView)convertView.findViewById(R.id.img_file_type3);
			viewHolder.tv_filename3 = (TextView)convertView.findViewById(R.id.tv_filename3);
			viewHolder.tv_typeandsize3 = (TextView)convertView.findViewById(R.id.tv_typeandsize3);
			
			viewHolder.square_1 = (SquareLayout)convertView.findViewById(R.id.square_1);
			viewHolder.img_1 = (NetworkImageView)convertView.findViewById(R.id.img_1);
			viewHolder.square_2 = (SquareLayout)convertView.findViewById(R.id.square_2);
			viewHolder.img_2 = (NetworkImageView)convertView.findViewById(R.id.img_2);
			viewHolder.square_3 = (SquareLayout)convertView.findViewById(R.id.square_3);
			viewHolder.img_3 = (NetworkImageView)convertView.findViewById(R.id.img_3);
			viewHolder.square_4 = (SquareLayout)convertView.findViewById(R.id.square_4);
			viewHolder.img_4 = (NetworkImageView)convertView.findViewById(R.id.img_4);
			viewHolder.square_5 = (SquareLayout)convertView.findViewById(R.id.square_5);
			viewHolder.img_5 = (NetworkImageView)convertView.findViewById(R.id.img_5);
			viewHolder.square_6 = (SquareLayout)convertView.findViewById(R.id.square_6);
			viewHolder.img_6 = (NetworkImageView)convertView.findViewById(R.id.img_6);
			viewHolder.square_7 = (SquareLayout)convertView.findViewById(R.id.square_7);
			viewHolder.img_7 = (NetworkImageView)convertView.findViewById(R.id.img_7);
			viewHolder.square_8 = (SquareLayout)convertView.findViewById(R.id.square_8);
			viewHolder.img_8 = (NetworkImageView)convertView.findViewById(R.id.img_8);
			viewHolder.square_9 = (SquareLayout)convertView.findViewById(R.id.square_9);
			viewHolder.img_9 = (NetworkImageView)convertView.findViewById(R.id.img_9);
			
			viewHolder.tv_report = (TextView)convertView.findViewById(R.id.tv_report);
			viewHolder.tv_comments = (TextView)convertView.findViewById(R.id.tv_comments);
			viewHolder.tv_share = (TextView)convertView.findViewById(R.id.tv_share);
			viewHolder.tv_collection = (TextView)convertView.findViewById(R.id.tv_collection);

			viewHolder.img_collection = (ImageView)convertView.findViewById(R.id.img_collection);
			viewHolder.img_share = (ImageView)convertView.findViewById(R.id.img_share);
			viewHolder.img_comments = (ImageView)convertView.findViewById(R.id.img_comments);
			viewHolder.img_report = (ImageView)convertView.findViewById(R.id.img_report);

			viewHolder.rela_collection = (RelativeLayout)convertView.findViewById(R.id.rela_collection);
			viewHolder.rela_share = (RelativeLayout)convertView.findViewById(R.id.rela_share);
			viewHolder.rela_comments = (RelativeLayout)convertView.findViewById(R.id.rela_comments);
			viewHolder.rela_report = (RelativeLayout)convertView.findViewById(R.id.rela_report);
			
			viewHolder.tv_state = (TextView)convertView.findViewById(R.id.tv_state);

            //媒体资源
            viewHolder.mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(mods.get(i).getVoice()));
            
            viewHolder.cb_1 = (CheckBox)convertView.findViewById(R.id.cb_1);
            viewHolder.cb_2 = (CheckBox)convertView.findViewById(R.id.cb_2);
            viewHolder.cb_3 = (CheckBox)convertView.findViewById(R.id.cb_3);
            viewHolder.cb_4 = (CheckBox)convertView.findViewById(R.id.cb_4);
            viewHolder.cb_5 = (CheckBox)convertView.findViewById(R.id.cb_5);
            viewHolder.cb_6 = (CheckBox)convertView.findViewById(R.id.cb_6);
            viewHolder.cb_7 = (CheckBox)convertView.findViewById(R.id.cb_7);
            
			// Storing the holder in the tag lets a recycled view skip all the findViewById calls
			// above.
			convertView.setTag(viewHolder);
		}else {
			// A recycled holder still shows its previous record, which is why each section below
			// resets its views before filling them.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//===================================================================
		viewHolder.square_1.setVisibility(View.GONE);//img1重置
		// Together with the line before it, every photo cell starts hidden. The photo switch
		// further down then shows only the cells it needs for this record.
		viewHolder.square_2.setVisibility(View.GONE);//img2重置
		viewHolder.square_3.setVisibility(View.GONE);//img3重置
		viewHolder.square_4.setVisibility(View.GONE);//img4重置
		viewHolder.square_5.setVisibility(View.GONE);//img5重置
		viewHolder.square_6.setVisibility(View.GONE);//img6重置
		viewHolder.square_7.setVisibility(View.GONE);//img7重置
		viewHolder.square_8.setVisibility(View.GONE);//img8重置
		viewHolder.square_9.setVisibility(View.GONE);//img9重置
		
		// The link bar is shown only for a non-null, non-empty link. The else branch removes the
		// click listener so a recycled row cannot open a previous record's link.
		if (mods.get(i).getLink() != null && !mods.get(i).getLink().equals("")) {
			viewHolder.line_link.setVisibility(View.VISIBLE);
			viewHolder.line_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,WebViewTitleAT.class);
					intent.putExtra("url", mods.get(i).getLink());
					mContext.startActivity(intent);
				}
			});
		}else {
			viewHolder.line_link.setVisibility(View.GONE);
			viewHolder.line_link.setOnClickListener(null);
		}

		// 点击checkbox 改变分组
		for (int j = 0; j < groupmods.size(); j++) {
			// Index j maps to checkbox cb_(j+1). Groups from index 7 on get no checkbox, and this
			// loop sets only the checkboxes that have a group; it does not hide the rest.
			if (j == 0) {
				viewHolder.cb_1.setText(groupmods.get(j).getGroupName());
				// The group ID is kept in the tag and read back in onClick, so the handler does
				// not need j.
				viewHolder.cb_1.setTag(groupmods.get(j).getID());
				viewHolder.cb_1.setVisibility(View.VISIBLE);
				// The checked state is set on every bind because the checkbox may be recycled from
				// another row. The ID is matched whole between ';' separators.
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_1.setChecked(true);
				}else {
					viewHolder.cb_1.setChecked(false);
				}
				// By the time onClick runs, the CheckBox has already toggled itself, so
				// isChecked() below returns the new state the user asked for.
				viewHolder.cb_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						// A record in state "3" cannot change groups. The toast is shown and
						// setChecked flips the box back, undoing the user's toggle, before
						// returning without any request.
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_1.isChecked()) {//如果已经被选中
								viewHolder.cb_1.setChecked(false);
							}else {
								viewHolder.cb_1.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						// Adding appends the ID and a ';'. For example "4;9;" with ID 12 becomes
						// "4;9;12;", and "" becomes "12;".
						if (viewHolder.cb_1.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_1.getTag().toString()+";";
						}else {
							// Removal matches the whole ';'-bounded ID, so an ID inside another
							// stays. Example: "a;b;c;" without "b" becomes "a;c;", and "1;12;"
							// without "1" becomes "12;".
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_1.getTag().toString() + ";", ";").substring(1);
						}
						// One pass of replace folds each doubled ';' into one. For example
						// "4;;12;" becomes "4;12;". Three in a row become two, because matches do
						// not overlap.
						changeGroupIds = changeGroupIds.replace(";;", ";");
						// Only the fragment is told about the change; mods.get(i).getGroupID() is
						// not updated here. The box and the record's stored string stay different
						// until the fragment changes the data.
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
			// Branches j == 1 through j == 6 repeat the cb_1 logic on cb_2 through cb_7 with the
			// group at that index. A change to the rule has to be made in all seven copies.
			if (j == 1) {
				viewHolder.cb_2.setText(groupmods.get(j).getGroupName());
				viewHolder.cb_2.setTag(groupmods.get(j).getID());
				viewHolder.cb_2.setVisibility(View.VISIBLE);
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_2.setChecked(true);
				}else {
					viewHolder.cb_2.setChecked(false);
				}
				viewHolder.cb_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_2.isChecked()) {//如果已经被选中
								viewHolder.cb_2.setChecked(false);
							}else {
								viewHolder.cb_2.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						if (viewHolder.cb_2.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_2.getTag().toString()+";";
						}else {
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_2.getTag().toString() + ";", ";").substring(1);
						}
						changeGroupIds = changeGroupIds.replace(";;", ";");
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
			if (j == 2) {
				viewHolder.cb_3.setText(groupmods.get(j).getGroupName());
				viewHolder.cb_3.setTag(groupmods.get(j).getID());
				viewHolder.cb_3.setVisibility(View.VISIBLE);
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_3.setChecked(true);
				}else {
					viewHolder.cb_3.setChecked(false);
				}
				viewHolder.cb_3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_3.isChecked()) {//如果已经被选中
								viewHolder.cb_3.setChecked(false);
							}else {
								viewHolder.cb_3.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						if (viewHolder.cb_3.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_3.getTag().toString()+";";
						}else {
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_3.getTag().toString() + ";", ";").substring(1);
						}
						changeGroupIds = changeGroupIds.replace(";;", ";");
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
			if (j == 3) {
				viewHolder.cb_4.setText(groupmods.get(j).getGroupName());
				viewHolder.cb_4.setTag(groupmods.get(j).getID());
				viewHolder.cb_4.setVisibility(View.VISIBLE);
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_4.setChecked(true);
				}else {
					viewHolder.cb_4.setChecked(false);
				}
				viewHolder.cb_4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_4.isChecked()) {//如果已经被选中
								viewHolder.cb_4.setChecked(false);
							}else {
								viewHolder.cb_4.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						if (viewHolder.cb_4.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_4.getTag().toString()+";";
						}else {
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_4.getTag().toString() + ";", ";").substring(1);
						}
						changeGroupIds = changeGroupIds.replace(";;", ";");
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
			if (j == 4) {
				viewHolder.cb_5.setText(groupmods.get(j).getGroupName());
				viewHolder.cb_5.setTag(groupmods.get(j).getID());
				viewHolder.cb_5.setVisibility(View.VISIBLE);
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_5.setChecked(true);
				}else {
					viewHolder.cb_5.setChecked(false);
				}
				viewHolder.cb_5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_5.isChecked()) {//如果已经被选中
								viewHolder.cb_5.setChecked(false);
							}else {
								viewHolder.cb_5.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						if (viewHolder.cb_5.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_5.getTag().toString()+";";
						}else {
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_5.getTag().toString() + ";", ";").substring(1);
						}
						changeGroupIds = changeGroupIds.replace(";;", ";");
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
			if (j == 5) {
				viewHolder.cb_6.setText(groupmods.get(j).getGroupName());
				viewHolder.cb_6.setTag(groupmods.get(j).getID());
				viewHolder.cb_6.setVisibility(View.VISIBLE);
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_6.setChecked(true);
				}else {
					viewHolder.cb_6.setChecked(false);
				}
				viewHolder.cb_6.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_6.isChecked()) {//如果已经被选中
								viewHolder.cb_6.setChecked(false);
							}else {
								viewHolder.cb_6.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						if (viewHolder.cb_6.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_6.getTag().toString()+";";
						}else {
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_6.getTag().toString() + ";", ";").substring(1);
						}
						changeGroupIds = changeGroupIds.replace(";;", ";");
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
			// The last checkbox, for group index 6, which is the highest index that gets a box.
			if (j == 6) {
				viewHolder.cb_7.setText(groupmods.get(j).getGroupName());
				viewHolder.cb_7.setTag(groupmods.get(j).getID());
				viewHolder.cb_7.setVisibility(View.VISIBLE);
				if ((";" + mods.get(i).getGroupID()).contains(";" + groupmods.get(j).getID() + ";")) {//checkbox选中状态是否被选中
					viewHolder.cb_7.setChecked(true);
				}else {
					viewHolder.cb_7.setChecked(false);
				}
				viewHolder.cb_7.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String GroupIDs = mods.get(i).getGroupID();
						if (mods.get(i).getCheckState().equals("3")) {
							Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
							if (viewHolder.cb_7.isChecked()) {//如果已经被选中
								viewHolder.cb_7.setChecked(false);
							}else {
								viewHolder.cb_7.setChecked(true);
							}
							return ;
						}
						String changeGroupIds;
						if (viewHolder.cb_7.isChecked()) {//选中
							changeGroupIds = GroupIDs + viewHolder.cb_7.getTag().toString()+";";
						}else {
							changeGroupIds = (";" + GroupIDs).replace(";" + viewHolder.cb_7.getTag().toString() + ";", ";").substring(1);
						}
						changeGroupIds = changeGroupIds.replace(";;", ";");
						fragment.UpdateGroup(mods.get(i).getID(), changeGroupIds);
					}
				});
			}
		}

		viewHolder.line_text.setVisibility(View.VISIBLE);
		// Sets plain text first. Both branches below then replace it with a copy in which emoji
		// tokens are shown as images.
		viewHolder.tv_record_text.setText(mods.get(i).getContent());//文本设置-----------------------------------------------------------------
		// The toggle label stays hidden unless the measurement or the stored state shows the text
		// is longer than the limit.
		viewHolder.tv_record_all.setVisibility(View.GONE);//全文显示设置	
		
		// Returns STATE_UNKNOW for a position with no entry, which is the case for every position
		// after a notifyDataSetChanged.
		int state = mTextStateList.get(i, STATE_UNKNOW);
		if (state == STATE_UNKNOW) {
			// The line count is only known after layout, so the check is deferred to a pre-draw
			// callback, which runs once the TextView has been laid out with the full text.
			viewHolder.tv_record_text.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The listener is removed first so it runs only once for this bind. Left in
					// place, it would measure and rebuild the text again before every frame.
					viewHolder.tv_record_text.getViewTreeObserver().removeOnPreDrawListener(this);
					// maxLines was set to Integer.MAX_VALUE just after this listener was added, so
					// getLineCount counts the whole text. For example 8 lines is more than 5, so
					// the text is cut to 5 lines and the label shows "全文". A text of exactly 5
					// lines is stored as not overflowing.
					if (viewHolder.tv_record_text.getLineCount() > MAX_LINE_COUNT) {
						viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
						viewHolder.tv_record_all.setVisibility(View.VISIBLE);
						viewHolder.tv_record_all.setText("全文");
						// Stored by position, so the next bind of this position uses the switch
						// below instead of measuring again.
						mTextStateList.put(i, STATE_COLLAPSED);
					} else {
						viewHolder.tv_record_all.setVisibility(View.GONE);
						mTextStateList.put(i, STATE_NOT_OVERFLOW);
					}
					// Turns bracketed tokens, such as a word or CJK characters between '[' and
					// ']', into inline images. A token that EmojiImageUtils maps to 0 has no image
					// and stays as plain text.
					String string = mods.get(i).getContent();
					SpannableStringBuilder builder = new SpannableStringBuilder(string);
			        Pattern p = Pattern.compile("\\[([\u4E00-\u9FA5\\w])+\\]");  
			        Matcher m = p.matcher(string);
			        while (m.find()){    
			            String tempText = string.substring(m.start(), m.end());
			            // 显示表情  
			            if(EmojiImageUtils.getValue(tempText)!=0){  
			                Drawable drawable = mContext.getResources().getDrawable(EmojiImageUtils.getValue(tempText));  
			                // Each emoji is a 15dp square whose top and bottom edges are moved
			                // down 5 pixels from the baseline-aligned position.
			                drawable.setBounds(0, 5, PublicUnitls.dip2px(mContext, 15), PublicUnitls.dip2px(mContext, 15)+5);  
			                ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);  
			                // The span covers exactly the matched token, so the image replaces
			                // those characters on screen while the underlying text stays the same.
			                builder.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			            }  
			        }  
			        viewHolder.tv_record_text.setText(builder);
					// Returning true lets the current frame draw. The setText above causes another
					// layout pass with the new maxLines.
					return true;
				}
			});
			// Clears any line limit left on a recycled view, so the pending measurement counts the
			// full text. It runs when the listener is added, before the listener fires.
			viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
		} else {
			// A known state is applied directly without measuring. The emoji conversion after the
			// switch is a second copy of the one in the pre-draw listener, and the two must be
			// kept in step.
			switch (state) {
			case STATE_NOT_OVERFLOW:
				viewHolder.tv_record_all.setVisibility(View.GONE);
				break;
			case STATE_COLLAPSED:
				viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
				viewHolder.tv_record_all.setVisibility(View.VISIBLE);
				viewHolder.tv_record_all.setText("全文");
				break;
			case STATE_EXPANDED:
				viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
				viewHolder.tv_record_all.setVisibility(View.VISIBLE);
				viewHolder.tv_record_all.setText("收起");
				break;
			}
			viewHolder.tv_record_text.setText(mods.get(i).getContent());
			String string = mods.get(i).getContent();
			SpannableStringBuilder builder = new SpannableStringBuilder(string);
	        Pattern p = Pattern.compile("\\[([\u4E00-\u9FA5\\w])+\\]");  
	        Matcher m = p.matcher(string);
	        while (m.find()){    
	            String tempText = string.substring(m.start(), m.end());
	            // 显示表情  
	            if(EmojiImageUtils.getValue(tempText)!=0){  
	                Drawable drawable = mContext.getResources().getDrawable(EmojiImageUtils.getValue(tempText));  
	                drawable.setBounds(0, 5, PublicUnitls.dip2px(mContext, 15), PublicUnitls.dip2px(mContext, 15)+5);  
	                ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);  
	                builder.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	            }  
	        }  
	        viewHolder.tv_record_text.setText(builder);
		}
		

		// 全文点击展开
		viewHolder.tv_record_all.setOnClickListener(new View.OnClickListener() {
			// Reads the state when clicked. Only COLLAPSED and EXPANDED switch; UNKNOW and
			// NOT_OVERFLOW do nothing. The label is only visible in those two states anyway.
			@Override
			public void onClick(View v) {
				int state = mTextStateList.get(i, STATE_UNKNOW);
				if (state == STATE_COLLAPSED) {
					viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
					viewHolder.tv_record_all.setText("收起");
					// 更改de 当前条目为展开状态
					mTextStateList.put(i, STATE_EXPANDED);
				} else if (state == STATE_EXPANDED) {
					// Collapsing restores the five-line limit and the "全文" label and stores
					// COLLAPSED again.
					viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
					viewHolder.tv_record_all.setText("全文");
					mTextStateList.put(i, STATE_COLLAPSED);
				}
			}
		});

		//================================小记图片==================================
		if (!mods.get(i).getPhoto().equals("")) {
			// The photo string is a ';'-separated URL list. Java's split drops trailing empty
			// pieces, so "a;b;" gives 2. The empty-string check matters because "".split(";")
			// returns one empty element. A length above 9 matches no case and leaves all cells
			// hidden.
			String[] photos = mods.get(i).getPhoto().split(";");
			switch (photos.length) {
			// With one photo, cells 2 and 3 are set INVISIBLE rather than left GONE. INVISIBLE
			// keeps their space in the layout, while GONE would free it.
			case 1:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				// Every shown image carries the whole photo string in its tag, so listener_img can
				// pass the full set along with the tapped URL.
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.INVISIBLE);
				viewHolder.img_2.setVisibility(View.INVISIBLE);
				// An empty URL clears an image left from a recycled row. Volley's NetworkImageView
				// shows its default image or nothing for an empty URL.
				viewHolder.img_2.setImageUrl("", imageLoader);
				viewHolder.square_3.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setImageUrl("", imageLoader);
				break;
			// Two photos: cells 1 and 2 are filled and cell 3 keeps its space as INVISIBLE.
			case 2:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setImageUrl("", imageLoader);
				viewHolder.img_3.setVisibility(View.INVISIBLE);

				break;
			// Three photos fill cells 1 to 3 and need no placeholder.
			case 3:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				break;
			// Four photos fill cells 1 to 4. Cells 5 and 6 are INVISIBLE placeholders, and cells 7
			// to 9 stay GONE from the reset at the top.
			case 4:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(photos[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(i).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img);
				viewHolder.square_5.setVisibility(View.INVISIBLE);
				viewHolder.img_5.setVisibility(View.INVISIBLE);
				viewHolder.img_5.setImageUrl("", imageLoader);
				viewHolder.square_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setImageUrl("", imageLoader);
				break;
				
			// Five photos: cell 6 is the only placeholder needed, and cells 7 to 9 stay GONE.
			case 5:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(photos[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(i).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img);
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(photos[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(i).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img);
				viewHolder.square_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setImageUrl("", imageLoader);
				break;
			// Six photos fill cells 1 to 6 with no placeholder.
			case 6:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(photos[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(i).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img);
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(photos[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(i).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img);
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(photos[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(i).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img);
				break;
			// Seven photos fill cells 1 to 7, with cells 8 and 9 as INVISIBLE placeholders.
			case 7:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(photos[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(i).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img);
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(photos[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(i).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img);
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(photos[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(i).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img);
				viewHolder.square_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setImageUrl(photos[6], imageLoader);
				viewHolder.img_7.setTag(mods.get(i).getPhoto());
				viewHolder.img_7.setOnClickListener(listener_img);
				viewHolder.square_8.setVisibility(View.INVISIBLE);
				viewHolder.img_8.setVisibility(View.INVISIBLE);
				viewHolder.img_8.setImageUrl("", imageLoader);
				viewHolder.square_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setImageUrl("", imageLoader);
				break;
			// Eight photos fill cells 1 to 8, with cell 9 as the only placeholder.
			case 8:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(photos[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(i).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img);
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(photos[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(i).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img);
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(photos[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(i).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img);
				viewHolder.square_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setImageUrl(photos[6], imageLoader);
				viewHolder.img_7.setTag(mods.get(i).getPhoto());
				viewHolder.img_7.setOnClickListener(listener_img);
				viewHolder.square_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setImageUrl(photos[7], imageLoader);
				viewHolder.img_8.setTag(mods.get(i).getPhoto());
				viewHolder.img_8.setOnClickListener(listener_img);
				viewHolder.square_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setImageUrl("", imageLoader);
				break;
			// Nine photos, the most this switch handles, fill every cell.
			case 9:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(photos[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(i).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img);
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(photos[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(i).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img);
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(photos[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(i).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img);
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(photos[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(i).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img);
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(photos[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(i).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img);
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(photos[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(i).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img);
				viewHolder.square_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setImageUrl(photos[6], imageLoader);
				viewHolder.img_7.setTag(mods.get(i).getPhoto());
				viewHolder.img_7.setOnClickListener(listener_img);
				viewHolder.square_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setImageUrl(photos[7], imageLoader);
				viewHolder.img_8.setTag(mods.get(i).getPhoto());
				viewHolder.img_8.setOnClickListener(listener_img);
				viewHolder.square_9.setVisibility(View.VISIBLE);
				viewHolder.img_9.setVisibility(View.VISIBLE);
				viewHolder.img_9.setImageUrl(photos[8], imageLoader);
				viewHolder.img_9.setTag(mods.get(i).getPhoto());
				viewHolder.img_9.setOnClickListener(listener_img);
				break;
			}
		}
        //=========================================================================
		viewHolder.line_voice.setVisibility(View.GONE);
        // The voice block was hidden on the line before and is shown only when a voice path
        // exists. Its label is the record's duration text.
        if (! mods.get(i).getVoice().equals("")) {
        	viewHolder.line_voice.setVisibility(View.VISIBLE);
        	viewHolder.tv_voice.setText(mods.get(i).getDuration());
        	viewHolder.rela_voice_paly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback is left to the fragment, which gets the path, the position and the
					// voice image view of this row.
					fragment.playVoice(mods.get(i).getVoice() ,i ,viewHolder.img_voice);
				}
			});
		}
        // ==============================视频==================================
        viewHolder.line_video.setVisibility(View.GONE);
        // Clears a preview left by a recycled row before deciding whether this record has a video.
        viewHolder.img_video.setImageUrl("", imageLoader);
        if (! mods.get(i).getVideo().equals("")) {
        	viewHolder.line_video.setVisibility(View.VISIBLE);
        	viewHolder.img_video.setImageUrl(mods.get(i).getVideoPhoto(), imageLoader);
        	// Width and height arrive as strings. A value that is not an integer throws
        	// NumberFormatException here and stops the bind.
        	int imgWidth =Integer.parseInt(mods.get(i).getVideoPhotoDetailmod().getWidth());
        	int imgHeight =Integer.parseInt(mods.get(i).getVideoPhotoDetailmod().getHeight());
        	// A landscape preview spans the screen width minus 20dp and keeps its aspect ratio.
        	// For example, on a 1080px-wide screen at density 3 the width is 1080 - 60 = 1020. A
        	// 1920x1080 image has a ratio of about 1.778, which gives a height of about 573. A
        	// square or portrait preview gets a quarter of the screen width and a quarter of the
        	// screen height, for example 270 x 480 on a 1080x1920 screen, whatever its own ratio.
        	if (imgWidth-imgHeight>0) {
        		ViewGroup.LayoutParams params = viewHolder.img_video.getLayoutParams();
        		params.width = PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 20);
        		params.height = (int) ((PublicUnitls.getScreenWidth(mContext)-PublicUnitls.dip2px(mContext, 20)) / ((float)imgWidth/imgHeight));
        		viewHolder.img_video.setLayoutParams(params);
			}else {
				ViewGroup.LayoutParams params = viewHolder.img_video.getLayoutParams();
        		params.width = PublicUnitls.getScreenWidth(mContext)/4;
        		params.height = PublicUnitls.getScreenHeight(mContext)/4;
        		viewHolder.img_video.setLayoutParams(params);
			}
        	// The play button opens the video screen with the video path. The listener is only set
        	// when a video exists.
        	viewHolder.img_on_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,VideoPlayAT.class);
					intent.putExtra("videoPath", mods.get(i).getVideo());
					mContext.startActivity(intent);
				}
			});
		}
        // -------------------------------文件-----------------------------------------
        viewHolder.line_files.setVisibility(View.GONE);
        // All three file slots start hidden. The container is shown when the record has a file
        // string, and then one slot is filled per entry of getDmods(), for lists of 1, 2 or 3
        // entries.
        viewHolder.rela_file1.setVisibility(View.GONE);
        viewHolder.rela_file2.setVisibility(View.GONE);
        viewHolder.rela_file3.setVisibility(View.GONE);
        if (!mods.get(i).getFile().equals("")) {
        	viewHolder.line_files.setVisibility(View.VISIBLE);
			List<DetailMod> dmods = mods.get(i).getDmods();
			if (dmods.size() == 1) {
				// The icon is chosen from the extension that getFileTypeStr takes from the path:
				// Word, Excel, PDF or PowerPoint types get their own icon, and anything else gets
				// the generic icon. The slot's tag holds the path for listener_view.
				String filetype = PublicUnitls.getFileTypeStr(dmods.get(0).getPath());
				viewHolder.rela_file1.setVisibility(View.VISIBLE);
				viewHolder.rela_file1.setTag(dmods.get(0).getPath());
				viewHolder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String typeandSize = dmods.get(0).getSizeText();
				if (filetype.equals("doc")|| filetype.equals("docx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(typeandSize);
				}else  if (filetype.equals("xls")|| filetype.equals("xlsx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(typeandSize);
				}else if(filetype.equals("pdf")|| filetype.equals("pdf")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(typeandSize);
				}else if(filetype.equals("ppt")|| filetype.equals("pptx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(typeandSize);
				}else {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(typeandSize);
				}
			}
			// Two files: the same type-to-icon choice is applied to slot 1 and then to slot 2.
			if (dmods.size() == 2) {
				String filetype1 = PublicUnitls.getFileTypeStr(dmods.get(0).getPath());
				viewHolder.rela_file1.setVisibility(View.VISIBLE);
				viewHolder.rela_file1.setTag(dmods.get(0).getPath());
				viewHolder.rela_file1.setOnClickListener(listener_view);
				String filename1 = dmods.get(0).getFileName();
				String typeandSize1 = dmods.get(0).getSizeText();
				if (filetype1.equals("doc")|| filetype1.equals("docx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else  if (filetype1.equals("xls")|| filetype1.equals("xlsx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else if(filetype1.equals("pdf")|| filetype1.equals("pdf")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else if(filetype1.equals("ppt")|| filetype1.equals("pptx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}
				
				// The second file fills slot 2 by the same rules as slot 1.
				String filetype2 = PublicUnitls.getFileTypeStr(dmods.get(1).getPath());
				viewHolder.rela_file2.setVisibility(View.VISIBLE);
				viewHolder.rela_file2.setTag(dmods.get(1).getPath());
				viewHolder.rela_file2.setOnClickListener(listener_view);
				String filename2 = dmods.get(1).getFileName();
				String typeandSize2 = dmods.get(1).getSizeText();
				if (filetype2.equals("doc")|| filetype2.equals("docx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else  if (filetype2.equals("xls")|| filetype2.equals("xlsx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else if(filetype2.equals("pdf")|| filetype2.equals("pdf")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else if(filetype2.equals("ppt")|| filetype2.equals("pptx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}
			}
			// Three files fill every slot. This is the largest list handled; a longer list matches
			// none of these size checks and shows no slot.
			if (dmods.size() == 3) {
				String filetype1 = PublicUnitls.getFileTypeStr(dmods.get(0).getPath());
				viewHolder.rela_file1.setVisibility(View.VISIBLE);
				viewHolder.rela_file1.setTag(dmods.get(0).getPath());
				viewHolder.rela_file1.setOnClickListener(listener_view);
				String filename1 = dmods.get(0).getFileName();
				String typeandSize1 = dmods.get(0).getSizeText();
				if (filetype1.equals("doc")|| filetype1.equals("docx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else  if (filetype1.equals("xls")|| filetype1.equals("xlsx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else if(filetype1.equals("pdf")|| filetype1.equals("pdf")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else if(filetype1.equals("ppt")|| filetype1.equals("pptx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}else {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename1.setText(filename1);
					viewHolder.tv_typeandsize1.setText(typeandSize1);
				}
				
				String filetype2 = PublicUnitls.getFileTypeStr(dmods.get(1).getPath());
				viewHolder.rela_file2.setVisibility(View.VISIBLE);
				viewHolder.rela_file2.setTag(dmods.get(1).getPath());
				viewHolder.rela_file2.setOnClickListener(listener_view);
				String filename2 = dmods.get(1).getFileName();
				String typeandSize2 = dmods.get(1).getSizeText();
				if (filetype2.equals("doc")|| filetype2.equals("docx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else  if (filetype2.equals("xls")|| filetype2.equals("xlsx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else if(filetype2.equals("pdf")|| filetype2.equals("pdf")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else if(filetype2.equals("ppt")|| filetype2.equals("pptx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}else {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename2.setText(filename2);
					viewHolder.tv_typeandsize2.setText(typeandSize2);
				}

				// The third file fills slot 3 by the same rules.
				String filetype3 = PublicUnitls.getFileTypeStr(dmods.get(2).getPath());
				viewHolder.rela_file3.setVisibility(View.VISIBLE);
				viewHolder.rela_file3.setTag(dmods.get(2).getPath());
				viewHolder.rela_file3.setOnClickListener(listener_view);
				String filename3 = dmods.get(2).getFileName();
				String typeandSize3 = dmods.get(2).getSizeText();
				if (filetype3.equals("doc")|| filetype3.equals("docx")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename3.setText(filename3);
					viewHolder.tv_typeandsize3.setText(typeandSize3);
				}else  if (filetype3.equals("xls")|| filetype3.equals("xlsx")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename3.setText(filename3);
					viewHolder.tv_typeandsize3.setText(typeandSize3);
				}else if(filetype3.equals("pdf")|| filetype3.equals("pdf")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename3.setText(filename3);
					viewHolder.tv_typeandsize3.setText(typeandSize3);
				}else if(filetype3.equals("ppt")|| filetype3.equals("pptx")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename3.setText(filename3);
					viewHolder.tv_typeandsize3.setText(typeandSize3);
				}else {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename3.setText(filename3);
					viewHolder.tv_typeandsize3.setText(typeandSize3);
				}
			}
		}
        
        // The counters are shown as the record stores them, without formatting.
        viewHolder.tv_report.setText(mods.get(i).getReportCount());
        viewHolder.rela_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report list opens only when IsReport is "1", through the fragment with
				// request code 1. Any other value shows a toast saying reporting is closed.
				if (mods.get(i).getIsReport().equals("1")) {
					Intent intent = new Intent(mContext,RecordJubaoListAT.class);
					intent.putExtra("recordid", mods.get(i).getID());
					fragment.startActivityForResult(intent, 1);
				}else {
					Toast.makeText(mContext, "该记录已关闭举报", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        viewHolder.tv_comments.setText(mods.get(i).getCommentCount());
        viewHolder.rela_comments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment list opens only when IsComment is "1", with request code 2.
				// Otherwise a toast says comments are closed.
				if (mods.get(i).getIsComment().equals("1")) {
					Intent intent = new Intent(mContext,RecordPinglunListAT.class);
					intent.putExtra("recordid", mods.get(i).getID());
					fragment.startActivityForResult(intent, 2);
				}else {
					Toast.makeText(mContext, "该记录已关闭评论", Toast.LENGTH_SHORT).show();
				}
			}
		});

        viewHolder.tv_share.setText(mods.get(i).getShareCount());
        viewHolder.tv_collection.setText(mods.get(i).getCollectionCount());
        viewHolder.rela_collection.setTag(mods.get(i).getIsCollection());
        // The icon and count color show whether the user has collected the record. Any value other
        // than "1" shows the not-collected look.
        if (mods.get(i).getIsCollection().equals("1")) {//已收藏
        	viewHolder.img_collection.setImageResource(R.mipmap.index_icon_collection_select);
        	viewHolder.tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_dz));
		}else {
			viewHolder.img_collection.setImageResource(R.mipmap.index_icon_collection);
			viewHolder.tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_777777));
		}
        // Toggles collection on the server. The reply's data.IsCollection is the new flag. The
        // local count goes up by one when it is "1" and down by one otherwise, for example "5"
        // becomes "6". Then the list is rebound. A code other than "0" changes nothing and shows
        // no message.
        viewHolder.rela_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebHelper helper = new WebHelper(mContext, new IRequestListiner() {
					@Override
					public void RequestFinish(String which, String ResultString) {
						try {
							JSONObject jsonObject = new JSONObject(ResultString);
							if (jsonObject.getString("code").equals("0")) {
								JSONObject data = (JSONObject) jsonObject.get("data");
								String IsCollection = data.getString("IsCollection");
								mods.get(i).setIsCollection(IsCollection);
								if (IsCollection.equals("1")) {
									int intCount = Integer.parseInt(mods.get(i).getCollectionCount())+1;
									mods.get(i).setCollectionCount(""+intCount);
								}else {
									int intCount = Integer.parseInt(mods.get(i).getCollectionCount())-1;
									mods.get(i).setCollectionCount(""+intCount);
								}
								// Runs the overridden notifyDataSetChanged, so besides redrawing
								// it also drops every stored fold state.
								notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void RequestFailed(String which, String ResultString) {
						Toast.makeText(mContext, "操作失败",Toast.LENGTH_SHORT).show();
					}
					@Override
					public void RequestError(String which, String ResultString) {
						Toast.makeText(mContext, "操作失败",Toast.LENGTH_SHORT).show();
					}
				});
				
				// The same UserID and RecordID form as the delete request, sent to Collection.ashx
				// with the RecordCollection method.
				Map<String, String> map = new HashMap<String, String>();
				map.put("Method", "RecordCollection");
				map.put("UserID", AppConfig.getUserid(mContext));
				map.put("RecordID", mods.get(i).getID());
				helper.RequestPostString("Collection.ashx", map);
			}
		});
        
        viewHolder.tv_username.setText(mods.get(i).getUserName());
        // The subtitle joins the show time, "来自" and the phone field with no spaces.
        viewHolder.tv_from_msg.setText(mods.get(i).getShowTime()+"来自"+mods.get(i).getPhone());
        // Any state other than "0", "2" or "3" sets an empty label but leaves it VISIBLE.
        if (mods.get(i).getCheckState().equals("0")) {//0：审核中；2：审核未通过；3：停止分享
        	viewHolder.tv_state.setText("审核中");
        	viewHolder.tv_state.setVisibility(View.VISIBLE);
		}else if (mods.get(i).getCheckState().equals("2")) {
			viewHolder.tv_state.setText("审核未通过");
        	viewHolder.tv_state.setVisibility(View.VISIBLE);
		}
        else if (mods.get(i).getCheckState().equals("3")) {
			viewHolder.tv_state.setText("停止分享");
        	viewHolder.tv_state.setVisibility(View.VISIBLE);
		}else {
			viewHolder.tv_state.setText("");
        	viewHolder.tv_state.setVisibility(View.VISIBLE);
		}

		// The avatar is loaded through the shared Volley loader on each bind.
		viewHolder.img_headicon.setImageUrl(mods.get(i).getAvatar(), imageLoader);
		//分组
		viewHolder.tv_groupName.setOnClickListener(new View.OnClickListener() {
			// Opens the group popup unless the record has stopped sharing (state "3"), in which
			// case only a toast is shown.
			@Override
			public void onClick(final View v) {
				if (mods.get(i).getCheckState().equals("3")) {
					Toast.makeText(mContext, "该记录已停止分享", Toast.LENGTH_SHORT).show();
					return ;
				}
				((MainActivity)fragment.getActivity()).ShowZheZhao();
				// The popup reports its choice through selectCategory, which rebuilds the group
				// list. ShowZheZhao above is paired with DissmisZhezhao in onDismiss. The casts
				// require the fragment to sit in a MainActivity and mContext to be an Activity.
				PopUpdateRecordGroup menuWindow = new PopUpdateRecordGroup(groupmods,
						(Activity) mContext, selectCategory, mods.get(i).getID(),false);
				// The dismiss listener is attached after show, and it removes the overlay however
				// the popup is closed.
				menuWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						((MainActivity)fragment.getActivity()).DissmisZhezhao();
					}
				});
			}
		});
        //更多
		viewHolder.img_more.setOnClickListener(new View.OnClickListener() {
			// Dims the host screen and opens the bottom menu for this record. The user's choice
			// comes back through selectOptype, and closing the menu removes the overlay.
			@Override
			public void onClick(final View v) {
				((MainActivity)fragment.getActivity()).ShowZheZhao();
				// The whole record is handed to the menu, because the "send" and "edit" choices
				// need its share URL and its data.
				PopBottomMenu menuWindow = new PopBottomMenu((Activity)mContext,selectOptype, mods.get(i));
				menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						((MainActivity)fragment.getActivity()).DissmisZhezhao();
					}
				});
			}
		});
        
        viewHolder.rela_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing is handed to the fragment with the record's share title, share URL, send
				// URL, description, photo and ID.
				fragment.showShare(
						mods.get(i).getShareTitle(),
						mods.get(i).getShareUrl(),
						mods.get(i).getSendUrl(),
						mods.get(i).getShareDesc(),
						mods.get(i).getSharePhoto(),
						mods.get(i).getID());
			}
		});
        
        // A long press opens the same bottom menu as the more icon.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				((MainActivity)fragment.getActivity()).ShowZheZhao();
				PopBottomMenu menuWindow = new PopBottomMenu((Activity)mContext,selectOptype, mods.get(i));
				menuWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						((MainActivity)fragment.getActivity()).DissmisZhezhao();
					}
				});
				// Returning false leaves the long press unconsumed, so an item long-click handler
				// set on the list can still receive it.
				return false;
			}
		});
        
		return convertView;
	}
	
	/**
	 * Opens a file for preview. The tag holds the file path, which is URL-encoded with Uri.encode
	 * (so ':' and '/' are escaped too) and added as the src parameter of an online office viewer.
	 * The result is opened in WebViewAT titled "预览".
	 */
	View.OnClickListener listener_view = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 预览word、excel、ppt
			String string = "https://view.officeapps.live.com/op/view.aspx?src="+Uri.encode(v.getTag().toString());
			Intent intent = new Intent(mContext,WebViewAT.class);
			intent.putExtra("url", string);
			intent.putExtra("title", "预览");
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Opens the image viewer with the tapped image's URL and the full ';'-separated list from its
	 * tag. This works only on NetworkImageView instances carrying that tag.
	 */
	View.OnClickListener listener_img= new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			NetworkImageView img_temp=(NetworkImageView) v;
			Intent intent = new Intent(mContext, LookImgAT.class);
			intent.putExtra("nowurl", img_temp.getImageURL());
			intent.putExtra("urls", v.getTag().toString());
			mContext.startActivity(intent);
		}
	};

	/**
	 * Replaces the list reference. notifyDataSetChanged then clears the fold states, which matters
	 * because positions may now hold different records.
	 */
	public void setMods(List<RecordMod> mods) {
		this.mods = mods;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to the list already held, which may be the caller's own list. The clear when the
	 * list is empty runs before the appends, and notifyDataSetChanged then replaces the map
	 * anyway.
	 */
	public void addMods(List<RecordMod> mods) {
		if (this.mods.size()==0) {
			mTextStateList.clear();
		}
		for (RecordMod record:mods) {
			this.mods.add(record);
		}
		notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
        // A fresh map means every position reads as STATE_UNKNOW on its next bind and is measured
        // again by the pre-draw listener.
        mTextStateList = new SparseArray<Integer>();
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns no item and ID 0 for every position, so callers must read records from the list
		// by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the views of one inflated row, stored in the row's tag and reused whenever the row is
	 * recycled for another position.
	 */
	private final class ViewHolder {
		
		LinearLayout line_link;
		LinearLayout line_text;
		RoundImageView img_headicon;
		TextView tv_username ; 
		TextView tv_group ; 
		TextView tv_from_msg ; 
		TextView tv_record_text ; 
		TextView tv_record_all ;
		Button btn_sendmsg;
		Button btn_follow;

		LinearLayout line_voice ; //音频部分
		RelativeLayout rela_voice_paly ; //播放按钮区域
		ImageView img_voice ;//声音动画
		TextView tv_voice ;//时长

		RelativeLayout line_video ; 
		NetworkImageView img_video ; 
		ImageView img_on_off ;
		

		TextView tv_groupName ;
		ImageView img_more ;
		LinearLayout line_files ; 
		/**
		 * Three attachment slots. The file section fills as many as the record's getDmods() list
		 * has entries, up to three.
		 */
		RelativeLayout rela_file1 ;
		RelativeLayout rela_file2 ;
		RelativeLayout rela_file3 ;
		ImageView img_file_type1 ;
		TextView tv_filename1 ;
		TextView tv_typeandsize1 ;
		ImageView img_file_type2 ;
		TextView tv_filename2 ;
		TextView tv_typeandsize2 ;
		ImageView img_file_type3 ;
		TextView tv_filename3 ;
		TextView tv_typeandsize3 ;


		/**
		 * Nine photo cells, each a SquareLayout container with its NetworkImageView. The photo
		 * switch sets visibility on both parts of a pair.
		 */
		SquareLayout square_1;
		NetworkImageView img_1;
		SquareLayout square_2;
		NetworkImageView img_2;
		SquareLayout square_3;
		NetworkImageView img_3;
		SquareLayout square_4;
		NetworkImageView img_4;
		SquareLayout square_5;
		NetworkImageView img_5;
		SquareLayout square_6;
		NetworkImageView img_6;
		SquareLayout square_7;
		NetworkImageView img_7;
		SquareLayout square_8;
		NetworkImageView img_8;
		SquareLayout square_9;
		NetworkImageView img_9;

		TextView tv_report;
		TextView tv_comments;
		TextView tv_share;
		TextView tv_collection;

		ImageView img_collection ;
		ImageView img_share ;
		ImageView img_comments ;
		ImageView img_report ;

		RelativeLayout rela_collection;
		RelativeLayout rela_share;
		RelativeLayout rela_comments;
		RelativeLayout rela_report;
		
		TextView tv_state;

        MediaPlayer mMediaPlayer  ;
        
        /**
         * Group checkboxes cb_1 to cb_7, matched to groupmods indexes 0 to 6. Each one's tag holds
         * its group ID.
         */
        CheckBox cb_1;
        CheckBox cb_2;
        CheckBox cb_3;
        CheckBox cb_4;
        CheckBox cb_5;
        CheckBox cb_6;
        CheckBox cb_7;
	}
}

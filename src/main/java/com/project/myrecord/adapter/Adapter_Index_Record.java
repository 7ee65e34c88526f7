/*
 * Fills each feed row from one RecordMod: author header, follow and chat buttons, text with inline
 * emoji images and a five-line fold, up to nine photos, voice, video cover, up to three
 * attachments, and report, comment, share and collection counters. getView reuses a ViewHolder
 * kept as the row's tag, hides each optional section, then shows only those whose field is
 * non-empty. Click listeners capture the row index and read mods when tapped. The mods list, a
 * position-keyed text-state map and one progress dialog are shared by all rows.
 * notifyDataSetChanged discards the text states, and host-screen actions go through
 * IndexFragment1.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.project.myrecord.ClassMod.DetailMod;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.FragmentPage.IndexFragment1;
import com.project.myrecord.UIPage.LookImgAT;
import com.project.myrecord.UIPage.RecordJubaoListAT;
import com.project.myrecord.UIPage.RecordPinglunListAT;
import com.project.myrecord.UIPage.UserCenterAT;
import com.project.myrecord.UIPage.VideoPlayAT;
import com.project.myrecord.UIPage.WebViewAT;
import com.project.myrecord.UIPage.WebViewTitleAT;
import com.project.myrecord.UIPage.chat.ChatActivity;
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
 * Row data is read by index from mods while binding and again inside click listeners. The list
 * must therefore still hold an entry at every index on screen until the next refresh.
 */
public class Adapter_Index_Record extends BaseAdapter{		
	private LayoutInflater mInflater;
	
	/**
	 * Serves as both threshold and limit. A post laid out in more than five lines is cut to
	 * exactly five and gets the toggle. A post of five lines or fewer is left whole.
	 */
	private final int MAX_LINE_COUNT=5;// 最大显示行数

	/**
	 * Default that mTextStateList.get returns for a position not measured since the last refresh.
	 * getView treats it as a request to measure the text before drawing.
	 */
	private final int STATE_UNKNOW=-1;// 未知状态

	/**
	 * Stored when the laid-out text fits within the limit; the toggle stays hidden for that row.
	 */
	private final int STATE_NOT_OVERFLOW=1;// 文本行数小于最大显示行数

	/**
	 * Collapsed and expanded are the only two states the toggle click switches between. Any other
	 * stored state makes the click do nothing.
	 */
	private final int STATE_COLLAPSED=2;// 折叠

	private final int STATE_EXPANDED=3;// 展开

	/**
	 * Held by reference. addMods appends into this same list object, so a list passed to the
	 * constructor grows with it.
	 */
	List<RecordMod> mods;
	Context mContext;
	List<UserGroupMod> groupmods;

	/**
	 * Host screen that receives activity results: request code 1 from the report tap, 2 from
	 * comments and 3 from the avatar. It also receives the playVoice, showShare and UpdateGroup
	 * calls.
	 */
	IndexFragment1 fragment;

	/**
	 * One progress dialog shared by the follow and collection requests. It is shown on click and
	 * dismissed in each of the request listener's three callbacks, including after a JSON parse
	 * error.
	 */
	protected CommDialog dialog;
	/**
	 * Maps list position to one of the STATE_ values. Keys are positions, not record ids, so
	 * entries only hold while positions point to the same records; notifyDataSetChanged replaces
	 * the map for that reason.
	 */
	private SparseArray<Integer> mTextStateList;

    /**
     * Only stores its arguments and builds helpers; no row is bound here. The dialog title set
     * below is shown for every follow and collection request.
     */
    public Adapter_Index_Record(
            Context context,
            List<RecordMod> mods,
            List<UserGroupMod> groupmods,
            IndexFragment1 fragment){
    	this.mContext=context;
    	this.mods=mods;
    	mInflater = LayoutInflater.from(context);
    	this.groupmods=groupmods;
    	this.fragment=fragment;
		mTextStateList=new SparseArray<>();
    	dialog=new CommDialog(context);
		dialog.setTxtTitle("正在操作");
    }
    
    /**
     * Field initializers run before the constructor body, so this takes the loader from the
     * application singleton at construction. getView fetches it again if it is still null.
     */
    ImageLoader imageLoader  = APP.getInstance().getImageLoader();

    
    /**
     * Joins the chosen ids with a semicolon after each one, then passes the category and that
     * string to fragment.UpdateGroup. Example: ["3","7"] gives "3;7;". An empty list gives an
     * empty id string.
     */
    private PopUpdateRecordGroup.SelectCategory selectCategory=new PopUpdateRecordGroup.SelectCategory() {
		@Override
		public void selectCategory(List<String> list,String cat) {
			LogHelper.w(cat);
			String catid="";
			if (list.size()>0) {
				for (String str : list) {
					catid+=str+";";
				}
			}
			fragment.UpdateGroup(cat,catid);
		}
	};

	private PopBottomMenu.SelectOptype selectOptype=new PopBottomMenu.SelectOptype() {
		@Override
		public void selectOptype(String optype, String userid, RecordMod mod) {
		}
	};

    
	/**
	 * Reads the live size of mods, so addMods or setMods change the row count once the list
	 * refreshes.
	 */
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


	/**
	 * Binds one row in a fixed order: the holder is found or created, each optional section is
	 * reset, and then each section is shown and filled from mods.get(position). Listeners are
	 * attached again on every bind. Otherwise a recycled row would keep handlers holding the index
	 * of the record it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;  
		// Listeners capture this index and look the record up when tapped, so they see changes
		// made to that entry after binding, such as a new follow state.
		final int i=position;

		// Covers the case where the application loader was not yet available when the adapter was
		// built.
		if (imageLoader==null) {
			imageLoader  = APP.getInstance().getImageLoader();
		}

        // A recycled row already carries its holder as a tag. Only a fresh row is inflated and has
        // its children looked up.
        if (convertView == null) {  
            convertView = mInflater.inflate(R.layout.item_index_record, null);
            viewHolder = new ViewHolder();
            viewHolder.line_link=(LinearLayout)convertView.findViewById(R.id.line_link);
            viewHolder.line_text=(LinearLayout)convertView.findViewById(R.id.line_text);
            viewHolder.img_headicon=(RoundImageView)convertView.findViewById(R.id.img_headicon);
            viewHolder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
            viewHolder.tv_group=(TextView)convertView.findViewById(R.id.tv_group);
            viewHolder.tv_from_msg=(TextView)convertView.findViewById(R.id.tv_from_msg);
            viewHolder.btn_sendmsg=(Button)convertView.findViewById(R.id.btn_sendmsg);
            viewHolder.btn_follow=(Button)convertView.findViewById(R.id.btn_follow);
            viewHolder.tv_record_text=(TextView)convertView.findViewById(R.id.tv_record_text);
            viewHolder.tv_record_all=(TextView)convertView.findViewById(R.id.tv_record_all);

            viewHolder.line_voice=(LinearLayout)convertView.findViewById(R.id.line_voice);
            viewHolder.rela_voice_paly=(RelativeLayout)convertView.findViewById(R.id.rela_voice_paly);
            viewHolder.img_voice=(ImageView)convertView.findViewById(R.id.img_voice);
            viewHolder.tv_voice=(TextView)convertView.findViewById(R.id.tv_voice);

            viewHolder.line_video=(RelativeLayout) convertView.findViewById(R.id.line_video);
            viewHolder.img_video=(NetworkImageView) convertView.findViewById(R.id.img_video);
            viewHolder.img_on_off=(ImageView)convertView.findViewById(R.id.img_on_off);

            viewHolder.line_files=(LinearLayout) convertView.findViewById(R.id.line_files);
            viewHolder.rela_file1=(RelativeLayout) convertView.findViewById(R.id.rela_file1);
            viewHolder.rela_file2=(RelativeLayout) convertView.findViewById(R.id.rela_file2);
            viewHolder.rela_file3=(RelativeLayout) convertView.findViewById(R.id.rela_file3);
            viewHolder.img_file_type1=(ImageView)convertView.findViewById(R.id.img_file_type1);
            viewHolder.tv_filename1=(TextView)convertView.findViewById(R.id.tv_filename1);
            viewHolder.tv_typeandsize1=(TextView)convertView.findViewById(R.id.tv_typeandsize1);
            viewHolder.img_file_type2=(ImageView)convertView.findViewById(R.id.img_file_type2);
            viewHolder.tv_filename2=(TextView)convertView.findViewById(R.id.tv_filename2);
            viewHolder.tv_typeandsize2=(TextView)convertView.findViewById(R.id.tv_typeandsize2);
            viewHolder.img_file_type3=(ImageView)convertView.findViewById(R.id.img_file_type3);
            viewHolder.tv_filename3=(TextView)convertView.findViewById(R.id.tv_filename3);
            viewHolder.tv_typeandsize3=(TextView)convertView.findViewById(R.id.tv_typeandsize3);

            // Each photo cell is a SquareLayout wrapping a NetworkImageView, and getView toggles
            // the two together.
            viewHolder.square_1=(SquareLayout)convertView.findViewById(R.id.square_1);
            viewHolder.img_1=(NetworkImageView)convertView.findViewById(R.id.img_1);
            viewHolder.square_2=(SquareLayout)convertView.findViewById(R.id.square_2);
            viewHolder.img_2=(NetworkImageView)convertView.findViewById(R.id.img_2);
            viewHolder.square_3=(SquareLayout)convertView.findViewById(R.id.square_3);
            viewHolder.img_3=(NetworkImageView)convertView.findViewById(R.id.img_3);
            viewHolder.square_4=(SquareLayout)convertView.findViewById(R.id.square_4);
            viewHolder.img_4=(NetworkImageView)convertView.findViewById(R.id.img_4);
            viewHolder.square_5=(SquareLayout)convertView.findViewById(R.id.square_5);
            viewHolder.img_5=(NetworkImageView)convertView.findViewById(R.id.img_5);
            viewHolder.square_6=(SquareLayout)convertView.findViewById(R.id.square_6);
            viewHolder.img_6=(NetworkImageView)convertView.findViewById(R.id.img_6);
            viewHolder.square_7=(SquareLayout)convertView.findViewById(R.id.square_7);
            viewHolder.img_7=(NetworkImageView)convertView.findViewById(R.id.img_7);
            viewHolder.square_8=(SquareLayout)convertView.findViewById(R.id.square_8);
            viewHolder.img_8=(NetworkImageView)convertView.findViewById(R.id.img_8);
            viewHolder.square_9=(SquareLayout)convertView.findViewById(R.id.square_9);
            viewHolder.img_9=(NetworkImageView)convertView.findViewById(R.id.img_9);

            viewHolder.tv_report=(TextView)convertView.findViewById(R.id.tv_report);
            viewHolder.tv_comments=(TextView)convertView.findViewById(R.id.tv_comments);
            viewHolder.tv_share=(TextView)convertView.findViewById(R.id.tv_share);
            viewHolder.tv_collection=(TextView)convertView.findViewById(R.id.tv_collection);

            viewHolder.img_collection=(ImageView)convertView.findViewById(R.id.img_collection);
            viewHolder.img_share=(ImageView)convertView.findViewById(R.id.img_share);
            viewHolder.img_comments=(ImageView)convertView.findViewById(R.id.img_comments);
            viewHolder.img_report=(ImageView)convertView.findViewById(R.id.img_report);

            viewHolder.rela_collection=(RelativeLayout) convertView.findViewById(R.id.rela_collection);
            viewHolder.rela_share=(RelativeLayout) convertView.findViewById(R.id.rela_share);
            viewHolder.rela_comments=(RelativeLayout) convertView.findViewById(R.id.rela_comments);
            viewHolder.rela_report=(RelativeLayout) convertView.findViewById(R.id.rela_report);
            // Storing the holder lets later binds of this view skip all the lookups above.
            convertView.setTag(viewHolder);
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        }

        // Opens a one-to-one chat with the post's author, passing id, name and avatar read at tap
        // time.
        viewHolder.btn_sendmsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.startC2CChat(mContext, mods.get(i).getUserID(),mods.get(i).getUserName(),mods.get(i).getAvatar());
			}
		});
        
        // All nine photo cells start hidden because a recycled row may still show another post's
        // photos. The switch below shows again only the cells the current post needs. A post with
        // no photos, or with more than nine, keeps all of them hidden.
        viewHolder.square_1.setVisibility(View.GONE);
        viewHolder.square_2.setVisibility(View.GONE);
        viewHolder.square_3.setVisibility(View.GONE);
        viewHolder.square_4.setVisibility(View.GONE);
        viewHolder.square_5.setVisibility(View.GONE);
        viewHolder.square_6.setVisibility(View.GONE);
        viewHolder.square_7.setVisibility(View.GONE);
        viewHolder.square_8.setVisibility(View.GONE);
        viewHolder.square_9.setVisibility(View.GONE);

        // getLink must not be null, since equals is called on it. The handler is cleared for a
        // post without a link, so the hidden row carries no click action.
        if (!mods.get(position).getLink().equals("")) {
            viewHolder.line_link.setVisibility(View.VISIBLE);
            viewHolder.line_link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext,WebViewTitleAT.class);
                    intent.putExtra("url",mods.get(i).getLink());
                    mContext.startActivity(intent);
                }
            });
        }else {
            viewHolder.line_link.setVisibility(View.GONE);
            viewHolder.line_link.setOnClickListener(null);
        }

        // Starts the user page through the fragment with request code 3, so the result is
        // delivered to the fragment's own onActivityResult.
        viewHolder.img_headicon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,UserCenterAT.class);
				intent.putExtra("userid",mods.get(i).getUserID());
				fragment.startActivityForResult(intent,3);
			}
		});
        
        String follow="关注";
        if (mods.get(position).getFollowState().equals("1")) {
        	follow="关注";
        }else if (mods.get(position).getFollowState().equals("2")) {
        	follow="我关注";
        }else if (mods.get(position).getFollowState().equals("3")) {
        	follow="关注我";
        }else if (mods.get(position).getFollowState().equals("4")) {
        	follow="互关注";
        }
        viewHolder.btn_follow.setText(follow);
        // Posts Method=UserFollow to User.ashx with the current user and the post's author. The
        // server's reply, not the tap, decides the new state, so the label changes only after a
        // successful reply and the refresh.
        viewHolder.btn_follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				WebHelper helper=new WebHelper(mContext, new IRequestListiner() {
					@Override
					public void RequestFinish(String json, String flag) {
						try {
				        	// The reply is parsed from the flag argument as an object with a code
				        	// field, plus data on success or msg on failure. A missing field
				        	// throws JSONException, which skips the refresh but still reaches
				        	// dismiss.
				        	JSONObject jsonobjcet = new JSONObject(flag);
				            String errorcode = jsonobjcet.getString("code");
				            // Code "0" is success, and its data object carries the new
				            // FollowState.
				            if (errorcode.equals("0")) {
				            	JSONObject json_data = (JSONObject) jsonobjcet.get("data");
				            	
					            	String followflag = json_data.getString("FollowState");
						        	String userid=mods.get(i).getUserID();
						        	// Every record by the same author gets the new state, so all
						        	// their posts show the same label after the refresh. Example:
						        	// three posts by author 42 and a reply of "4" turn all three
						        	// buttons to mutual.
						        	for (RecordMod mod : mods) {
										if (mod.getUserID().equals(userid)) {
											mod.setFollowState(followflag);
										}
									}
									Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
								
							}else{
								// Non-zero code: the server's msg is shown and no record changes.
								String msg=jsonobjcet.getString("msg");
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
				            // Runs for both a success and a server error code. It also clears
				            // every text state, so expanded posts fold back.
				            notifyDataSetChanged();
			            } catch (JSONException e) {
				        }
						// Reached whether or not the JSON parsed, so the dialog never stays open
						// after a reply.
						dialog.dismiss();
					}

					@Override
					public void RequestError(String error, String flag) {
						// Network errors and failed requests both end with the generic failure
						// toast and leave every record unchanged.
						dialog.dismiss();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void RequestFailed(String json, String flag) {
						dialog.dismiss();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
		        // The current user's id comes from AppConfig, and the target id is read from the
		        // record at tap time.
		        Map<String,String>map=new HashMap<String, String>();
		        map.put("Method", "UserFollow");
		        map.put("UserID", AppConfig.getUserid(mContext));
		        map.put("FollowUserID", mods.get(i).getUserID());
		        helper.RequestPostString("User.ashx", map);
			}
		});
		// Plain content is set first so the TextView can lay it out and count lines; emoji spans
		// replace it later. The toggle starts hidden until the state says otherwise.
		viewHolder.line_text.setVisibility(View.VISIBLE);
		viewHolder.tv_record_text.setText(mods.get(position).getContent());
		viewHolder.tv_record_all.setVisibility(View.GONE);
		// 获取该条目文本状态，初始为 -1，未知状态
		int state = mTextStateList.get(position, STATE_UNKNOW);
		// No stored state: the line count is only known after layout, so the check waits for this
		// TextView's next pre-draw pass.
		if (state == STATE_UNKNOW)
		{
			// 未知状态，监听获取 TextView 布局信息；
			viewHolder.tv_record_text.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener()
					{
						@Override
						public boolean onPreDraw()
						{
							// Removed at once, so the check runs a single time per bind instead of
							// before every frame.
							viewHolder.tv_record_text.getViewTreeObserver().removeOnPreDrawListener(this);
							if (viewHolder.tv_record_text.getLineCount() > MAX_LINE_COUNT)
							{
								// 大于最大显示行数，折叠状态
								viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
								// The full-text label is shown and the position is stored as
								// collapsed, so later binds skip measuring.
								viewHolder.tv_record_all.setVisibility(View.VISIBLE);
								viewHolder.tv_record_all.setText("全文");
								mTextStateList.put(position, STATE_COLLAPSED);
							} else
							{
								// 小于最大显示行数，不显示全文/收起
								viewHolder.tv_record_all.setVisibility(View.GONE);
								// Stored so the next bind of this position takes the known-state
								// path directly.
								mTextStateList.put(position, STATE_NOT_OVERFLOW);
							}
							// Rebuilds the text with emoji images. The pattern matches square
							// brackets around one or more CJK ideographs or word characters; for
							// "hi [ab] x" it finds "[ab]". EmojiImageUtils.getValue gives a
							// drawable id, and a token with value 0 stays as plain text. The
							// bounds make each image 15dp by 15dp, offset 5 px down.
							String obj=mods.get(i).getContent();
							SpannableStringBuilder sp = new SpannableStringBuilder(obj);
							Pattern dd=Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
							Matcher matherContext = dd.matcher(obj);
							while (matherContext.find()){
								String emoji=obj.substring(matherContext.start(),matherContext.end());
								if(EmojiImageUtils.getValue(emoji)!=0){
									Drawable drawable= mContext.getResources().getDrawable(EmojiImageUtils.getValue(emoji));
									drawable.setBounds(0,5, PublicUnitls.dip2px(mContext,15),PublicUnitls.dip2px(mContext,15)+5);
									sp.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),matherContext.start(),matherContext.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//添加对应表情符号
								}
							}
							// Replacing the text keeps the max-lines limit set just above, so the
							// collapsed state still applies to the spanned text.
							viewHolder.tv_record_text.setText(sp);
							// Returning true lets this frame draw with the limit and text just
							// set.
							return true;
						}
					});
			// Runs right away, before the pre-draw check fires. Lifting the limit first makes the
			// check measure the whole text, not a five-line cap left on a recycled view.
			viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
	    } else{
			// 已知状态
			switch (state){
				// Known state: the stored value is applied again to the recycled views without
				// measuring.
				case STATE_NOT_OVERFLOW:
					// 小于最大显示行数，不显示全文/收起
					viewHolder.tv_record_all.setVisibility(View.GONE);
					break;
				case STATE_COLLAPSED:
					// 大于最大显示行数，折叠状态
					viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
					// Collapsed rows are cut to five lines and offer the full-text label.
					viewHolder.tv_record_all.setVisibility(View.VISIBLE);
					viewHolder.tv_record_all.setText("全文");
					break;
				case STATE_EXPANDED:
					// 大于最大显示行数，展开状态
					viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
					// Expanded rows show every line and offer the collapse label.
					viewHolder.tv_record_all.setVisibility(View.VISIBLE);
					viewHolder.tv_record_all.setText("收起");
					break;
			}

			// Same emoji pass as in the pre-draw branch, done at once because no measurement is
			// pending.
			String obj=mods.get(position).getContent();
			SpannableStringBuilder sp = new SpannableStringBuilder(obj);
			Pattern dd=Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
			Matcher matherContext = dd.matcher(obj);
			while (matherContext.find()){
				String emoji=obj.substring(matherContext.start(),matherContext.end());
				if(EmojiImageUtils.getValue(emoji)!=0){
					Drawable drawable=mContext.getResources().getDrawable(EmojiImageUtils.getValue(emoji));
					drawable.setBounds(0,5, PublicUnitls.dip2px(mContext,15),PublicUnitls.dip2px(mContext,15)+5);
					sp.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),matherContext.start(),matherContext.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//添加对应表情符号
				}
			}
			viewHolder.tv_record_text.setText(sp);
		}
		// Reads the state at tap time and flips collapsed to expanded or back. It changes the
		// views directly instead of refreshing, because a refresh would wipe every stored state.
		// Rows that fit, or were never measured, ignore the tap.
		viewHolder.tv_record_all.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int state = mTextStateList.get(i, STATE_UNKNOW);
				if (state == STATE_COLLAPSED)
				{
					// 折叠状态
					viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
					viewHolder.tv_record_all.setText("收起");
					mTextStateList.put(i, STATE_EXPANDED);
				} else if (state == STATE_EXPANDED)
				{
					// 展开状态
					viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
					viewHolder.tv_record_all.setText("全文");
					mTextStateList.put(i, STATE_COLLAPSED);
				}
			}
		});
      
        // The photo field holds URLs separated by semicolons, and the count decides how many cells
        // are filled, in order. String.split drops trailing empty pieces, so "a;b;" counts as two
        // photos. getPhoto must not be null.
        if (!mods.get(position).getPhoto().equals("")) {
            
			// Some cells after the last photo are set INVISIBLE rather than GONE, so they still
			// take up space. Example: four photos fill cells 1 to 4 and leave 5 and 6 invisible,
			// while 7 to 9 stay GONE from the reset above.
			switch (mods.get(position).getPhoto().split(";").length) {
			case 1:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				// Each cell's tag holds the whole photo string, so the tap handler can pass every
				// photo, not just this one.
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.INVISIBLE);
				viewHolder.img_2.setVisibility(View.INVISIBLE);
				// An empty URL clears any image this recycled cell still holds from an earlier
				// post.
				viewHolder.img_2.setImageUrl("", imageLoader);
				viewHolder.square_3.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setImageUrl("", imageLoader);
				break;
			case 2:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.INVISIBLE);
				viewHolder.img_3.setImageUrl("", imageLoader);
				viewHolder.img_3.setVisibility(View.INVISIBLE);
				break;
			case 3:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				break;
			case 4:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(mods.get(position).getPhoto().split(";")[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(position).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img); 
				viewHolder.square_5.setVisibility(View.INVISIBLE);
				viewHolder.img_5.setVisibility(View.INVISIBLE);
				viewHolder.img_5.setImageUrl("", imageLoader);
				viewHolder.square_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setImageUrl("", imageLoader);
				break;
			case 5:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(mods.get(position).getPhoto().split(";")[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(position).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img); 
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(mods.get(position).getPhoto().split(";")[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(position).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img); 
				viewHolder.square_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setVisibility(View.INVISIBLE);
				viewHolder.img_6.setImageUrl("", imageLoader);
				break;
			case 6:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(mods.get(position).getPhoto().split(";")[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(position).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img); 
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(mods.get(position).getPhoto().split(";")[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(position).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img); 
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(mods.get(position).getPhoto().split(";")[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(position).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img); 
				break;
			case 7:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(mods.get(position).getPhoto().split(";")[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(position).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img); 
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(mods.get(position).getPhoto().split(";")[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(position).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img); 
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(mods.get(position).getPhoto().split(";")[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(position).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img); 
				viewHolder.square_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setImageUrl(mods.get(position).getPhoto().split(";")[6], imageLoader);
				viewHolder.img_7.setTag(mods.get(position).getPhoto());
				viewHolder.img_7.setOnClickListener(listener_img); 
				viewHolder.square_8.setVisibility(View.INVISIBLE);
				viewHolder.img_8.setVisibility(View.INVISIBLE);
				viewHolder.img_8.setImageUrl("", imageLoader);
				viewHolder.square_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setImageUrl("", imageLoader);
				break;
			case 8:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(mods.get(position).getPhoto().split(";")[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(position).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img); 
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(mods.get(position).getPhoto().split(";")[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(position).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img); 
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(mods.get(position).getPhoto().split(";")[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(position).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img); 
				viewHolder.square_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setImageUrl(mods.get(position).getPhoto().split(";")[6], imageLoader);
				viewHolder.img_7.setTag(mods.get(position).getPhoto());
				viewHolder.img_7.setOnClickListener(listener_img); 
				viewHolder.square_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setImageUrl(mods.get(position).getPhoto().split(";")[7], imageLoader);
				viewHolder.img_8.setTag(mods.get(position).getPhoto());
				viewHolder.img_8.setOnClickListener(listener_img); 
				viewHolder.square_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setVisibility(View.INVISIBLE);
				viewHolder.img_9.setImageUrl("", imageLoader);
				break;
			case 9:
				viewHolder.square_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setVisibility(View.VISIBLE);
				viewHolder.img_1.setImageUrl(mods.get(position).getPhoto().split(";")[0], imageLoader);
				viewHolder.img_1.setTag(mods.get(position).getPhoto());
				viewHolder.img_1.setOnClickListener(listener_img); 
				viewHolder.square_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setVisibility(View.VISIBLE);
				viewHolder.img_2.setImageUrl(mods.get(position).getPhoto().split(";")[1], imageLoader);
				viewHolder.img_2.setTag(mods.get(position).getPhoto());
				viewHolder.img_2.setOnClickListener(listener_img); 
				viewHolder.square_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setVisibility(View.VISIBLE);
				viewHolder.img_3.setImageUrl(mods.get(position).getPhoto().split(";")[2], imageLoader);
				viewHolder.img_3.setTag(mods.get(position).getPhoto());
				viewHolder.img_3.setOnClickListener(listener_img); 
				viewHolder.square_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setVisibility(View.VISIBLE);
				viewHolder.img_4.setImageUrl(mods.get(position).getPhoto().split(";")[3], imageLoader);
				viewHolder.img_4.setTag(mods.get(position).getPhoto());
				viewHolder.img_4.setOnClickListener(listener_img); 
				viewHolder.square_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setVisibility(View.VISIBLE);
				viewHolder.img_5.setImageUrl(mods.get(position).getPhoto().split(";")[4], imageLoader);
				viewHolder.img_5.setTag(mods.get(position).getPhoto());
				viewHolder.img_5.setOnClickListener(listener_img); 
				viewHolder.square_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setVisibility(View.VISIBLE);
				viewHolder.img_6.setImageUrl(mods.get(position).getPhoto().split(";")[5], imageLoader);
				viewHolder.img_6.setTag(mods.get(position).getPhoto());
				viewHolder.img_6.setOnClickListener(listener_img); 
				viewHolder.square_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setVisibility(View.VISIBLE);
				viewHolder.img_7.setImageUrl(mods.get(position).getPhoto().split(";")[6], imageLoader);
				viewHolder.img_7.setTag(mods.get(position).getPhoto());
				viewHolder.img_7.setOnClickListener(listener_img); 
				viewHolder.square_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setVisibility(View.VISIBLE);
				viewHolder.img_8.setImageUrl(mods.get(position).getPhoto().split(";")[7], imageLoader);
				viewHolder.img_8.setTag(mods.get(position).getPhoto());
				viewHolder.img_8.setOnClickListener(listener_img); 
				viewHolder.square_9.setVisibility(View.VISIBLE);
				viewHolder.img_9.setVisibility(View.VISIBLE);
				viewHolder.img_9.setImageUrl(mods.get(position).getPhoto().split(";")[8], imageLoader);
				viewHolder.img_9.setTag(mods.get(position).getPhoto());
				viewHolder.img_9.setOnClickListener(listener_img); 
				break;

			// Counts above nine land here, leaving every cell hidden.
			default:
				break;
			}
		}


        // The voice block is hidden by default. Its handler is replaced only for posts with a
        // clip, and a hidden block cannot be tapped.
        viewHolder.line_voice.setVisibility(View.GONE);
        // Tagged with the row position on every bind, so the tag always matches the record now
        // shown.
        viewHolder.rela_voice_paly.setTag(position);
        if (!mods.get(position).getVoice().equals("")) {
        	viewHolder.line_voice.setVisibility(View.VISIBLE);
			// getDuration is shown as given, with no formatting.
			viewHolder.tv_voice.setText(mods.get(position).getDuration());
			viewHolder.rela_voice_paly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the clip, the row index and the voice icon view to
					// fragment.playVoice.
					fragment.playVoice(mods.get(i).getVoice(),i,viewHolder.img_voice);
				}
			});
		}
        
        // Hidden and cleared first, so a recycled row never shows another post's video cover.
        viewHolder.line_video.setVisibility(View.GONE);
        viewHolder.img_video.setImageUrl("", imageLoader);
        if (!mods.get(position).getVideo().equals("")) {
        	viewHolder.line_video.setVisibility(View.VISIBLE);
            viewHolder.img_video.setImageUrl(mods.get(position).getVideoPhoto(), imageLoader);
            // Width and height arrive as strings; parseInt throws NumberFormatException unless
            // both are plain integers. A height of 0 with a positive width takes the landscape
            // branch, where the ratio becomes infinite and the computed height 0.
            int wi=Integer.parseInt(mods.get(position).getVideoPhotoDetailmod().getWidth());
            int hei=Integer.parseInt(mods.get(position).getVideoPhotoDetailmod().getHeight());
            // Landscape covers fill the screen width minus 20dp and keep their aspect ratio.
            // Example: with a 1080 px screen, 20dp as 60 px and a 1920 by 1080 cover, width is
            // 1020 and the ratio about 1.78, so height is (int)(1020 / 1.78) = 573.
            if(wi-hei>0){
                ViewGroup.LayoutParams rl = viewHolder.img_video.getLayoutParams();
                rl.width=PublicUnitls.getScreenWidth(mContext)-PublicUnitls.dip2px(mContext,20);
                float bili=(float)wi/(float)hei;
                rl.height=(int)((PublicUnitls.getScreenWidth(mContext)-PublicUnitls.dip2px(mContext,20))/bili);
                viewHolder.img_video.setLayoutParams(rl);
            }else{
                ViewGroup.LayoutParams rl = viewHolder.img_video.getLayoutParams();
                rl.width=PublicUnitls.getScreenWidth(mContext)/4;
                rl.height=PublicUnitls.getScreenHeight(mContext)/4;
                viewHolder.img_video.setLayoutParams(rl);
            }


            // Only the play icon starts playback, opening VideoPlayAT with the post's video path.
            viewHolder.img_on_off.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent videoListIntent = new Intent(mContext, VideoPlayAT.class);
					videoListIntent.putExtra("videoPath", mods.get(i).getVideo());
					mContext.startActivity(videoListIntent);
				}
			});
        }
        
        
        // All three attachment rows start hidden. The container is shown for any post whose file
        // field is non-empty, but rows are filled only for one, two or three detail entries. An
        // empty list, or more than three entries, leaves an empty container.
        viewHolder.line_files.setVisibility(View.GONE);
        viewHolder.rela_file1.setVisibility(View.GONE);
        viewHolder.rela_file2.setVisibility(View.GONE);
        viewHolder.rela_file3.setVisibility(View.GONE);
        if (!mods.get(position).getFile().equals("")) {
        	viewHolder.line_files.setVisibility(View.VISIBLE);
			List<DetailMod> dmods=mods.get(position).getDmods();
			// Icons are chosen by extension: doc or docx, xls or xlsx, pdf, and ppt or pptx each
			// get their own icon, and anything else gets the generic one. Name and size text are
			// set the same way in every branch.
			if (dmods.size()==1) {
				String filetype= PublicUnitls.getFileTypeStr(dmods.get(0).getPath());
				viewHolder.rela_file1.setVisibility(View.VISIBLE);
				// This path tag is what listener_view reads to build the preview address.
				viewHolder.rela_file1.setTag(dmods.get(0).getPath());
				viewHolder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String size=dmods.get(0).getSizeText();
				if (filetype.equals("doc")||filetype.equals("docx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("xls")||filetype.equals("xlsx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("pdf")||filetype.equals("pdf")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("ppt")||filetype.equals("pptx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}
			}
			
			// Two entries: the first row repeats the one-entry logic, and the second row uses
			// dmods.get(1).
			if (dmods.size()==2) {
				String filetype= PublicUnitls.getFileTypeStr(dmods.get(0).getPath());
				viewHolder.rela_file1.setVisibility(View.VISIBLE);
				viewHolder.rela_file1.setTag(dmods.get(0).getPath());
				viewHolder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String size=dmods.get(0).getSizeText();
				if (filetype.equals("doc")||filetype.equals("docx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("xls")||filetype.equals("xlsx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("pdf")||filetype.equals("pdf")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("ppt")||filetype.equals("pptx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}
				
				String filetype1= PublicUnitls.getFileTypeStr(dmods.get(1).getPath());
				viewHolder.rela_file2.setVisibility(View.VISIBLE);
				viewHolder.rela_file2.setTag(dmods.get(1).getPath());
				viewHolder.rela_file2.setOnClickListener(listener_view);
				String filename1 = dmods.get(1).getFileName();
				String size1=dmods.get(1).getSizeText();
				if (filetype1.equals("doc")||filetype1.equals("docx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else if (filetype1.equals("xls")||filetype1.equals("xlsx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else if (filetype1.equals("pdf")||filetype1.equals("pdf")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else if (filetype1.equals("ppt")||filetype1.equals("pptx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}
			}
			
			// Three entries fill all three rows, each with the same extension-to-icon mapping.
			if (dmods.size()==3) {
				String filetype= PublicUnitls.getFileTypeStr(dmods.get(0).getPath());
				viewHolder.rela_file1.setVisibility(View.VISIBLE);
				viewHolder.rela_file1.setTag(dmods.get(0).getPath());
				viewHolder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String size=dmods.get(0).getSizeText();
				if (filetype.equals("doc")||filetype.equals("docx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("xls")||filetype.equals("xlsx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("pdf")||filetype.equals("pdf")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else if (filetype.equals("ppt")||filetype.equals("pptx")) {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}else {
					viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename1.setText(filename);
					viewHolder.tv_typeandsize1.setText(size);
				}
				
				String filetype1= PublicUnitls.getFileTypeStr(dmods.get(1).getPath());
				viewHolder.rela_file2.setVisibility(View.VISIBLE);
				viewHolder.rela_file2.setTag(dmods.get(1).getPath());
				viewHolder.rela_file2.setOnClickListener(listener_view);
				String filename1 = dmods.get(1).getFileName();
				String size1=dmods.get(1).getSizeText();
				if (filetype1.equals("doc")||filetype1.equals("docx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else if (filetype1.equals("xls")||filetype1.equals("xlsx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else if (filetype1.equals("pdf")||filetype1.equals("pdf")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else if (filetype1.equals("ppt")||filetype1.equals("pptx")) {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}else {
					viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename2.setText(filename1);
					viewHolder.tv_typeandsize2.setText(size1);
				}
				
				String filetype2= PublicUnitls.getFileTypeStr(dmods.get(2).getPath());
				viewHolder.rela_file3.setVisibility(View.VISIBLE);
				viewHolder.rela_file3.setTag(dmods.get(2).getPath());
				viewHolder.rela_file3.setOnClickListener(listener_view);
				String size2=dmods.get(2).getSizeText();
				String filename2 = dmods.get(2).getFileName();
				if (filetype2.equals("doc")||filetype2.equals("docx")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_word);
					viewHolder.tv_filename3.setText(filename2);
					viewHolder.tv_typeandsize3.setText(size2);
				}else if (filetype2.equals("xls")||filetype2.equals("xlsx")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_excel);
					viewHolder.tv_filename3.setText(filename2);
					viewHolder.tv_typeandsize3.setText(size2);
				}else if (filetype2.equals("pdf")||filetype2.equals("pdf")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
					viewHolder.tv_filename3.setText(filename2);
					viewHolder.tv_typeandsize3.setText(size2);
				}else if (filetype2.equals("ppt")||filetype2.equals("pptx")) {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
					viewHolder.tv_filename3.setText(filename2);
					viewHolder.tv_typeandsize3.setText(size2);
				}else {
					viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
					viewHolder.tv_filename3.setText(filename2);
					viewHolder.tv_typeandsize3.setText(size2);
				}
			}
		}

        // Counters are strings taken from the record and shown unchanged.
        viewHolder.tv_report.setText(mods.get(position).getReportCount());
        // Opens the report list with request code 1 only when IsReport is "1". Otherwise a toast
        // says reporting is closed for this record.
        viewHolder.rela_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mods.get(i).getIsReport().equals("1")) {
					Intent intent=new Intent(mContext,RecordJubaoListAT.class);
					intent.putExtra("recordid",mods.get(i).getID());
					fragment.startActivityForResult(intent,1);
				}else {
					Toast.makeText(mContext, "该记录已关闭举报", Toast.LENGTH_SHORT).show();
				}
			}
		});
        viewHolder.tv_comments.setText(mods.get(position).getCommentCount());
        // Same pattern for comments, gated by IsComment and using request code 2.
        viewHolder.rela_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mods.get(i).getIsComment().equals("1")) {
					Intent intent=new Intent(mContext,RecordPinglunListAT.class);
					intent.putExtra("recordid",mods.get(i).getID());
					fragment.startActivityForResult(intent,2);
				}else {
					Toast.makeText(mContext, "该记录已关闭评论", Toast.LENGTH_SHORT).show();
				}
			}
		});
        viewHolder.tv_share.setText(mods.get(position).getShareCount());
        viewHolder.tv_collection.setText(mods.get(position).getCollectionCount());
        viewHolder.rela_collection.setTag(mods.get(position).getIsCollection());
		// IsCollection "1" selects the highlighted icon and text colour; any other value shows the
		// plain ones. The tag set just above holds the same flag.
		if (mods.get(position).getIsCollection().equals("1")) {
			viewHolder.img_collection.setImageResource(R.mipmap.index_icon_collection_select);
			viewHolder.tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_dz));
		}else{
			viewHolder.img_collection.setImageResource(R.mipmap.index_icon_collection);
			viewHolder.tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_777777));
		}
		// Posts Method=RecordCollection to Collection.ashx. On code "0" the returned IsCollection
		// becomes the record's flag and moves the count by one. "1" adds and anything else
		// subtracts, so "12" becomes "13" or "11". The count must be a decimal string, because
		// parseInt's NumberFormatException is not caught here. A non-zero code changes nothing and
		// shows no message.
		viewHolder.rela_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				WebHelper helper=new WebHelper(mContext, new IRequestListiner() {
					@Override
					public void RequestFinish(String json, String flag) {
						try {
							JSONObject jsonobjcet = new JSONObject(flag);
				            String errorcode = jsonobjcet.getString("code");
				            if (errorcode.equals("0")) {
				            	JSONObject json_data = (JSONObject) jsonobjcet.get("data");

				            	String followflag = json_data.getString("IsCollection");
					            mods.get(i).setIsCollection(followflag);
				            	if (followflag.equals("1")) {
				            		int co=Integer.parseInt(mods.get(i).getCollectionCount());
					            	co++;
					            	mods.get(i).setCollectionCount(""+co);
								}else {
									int co=Integer.parseInt(mods.get(i).getCollectionCount());
									co--;
					            	mods.get(i).setCollectionCount(""+co);
								}
								// The refresh redraws icon, colour and count from the updated
								// record, and also resets every row's text state.
								notifyDataSetChanged();
							}
			            } catch (JSONException e) {
			            	e.printStackTrace();
				        }
						dialog.dismiss();
					}
					@Override
					public void RequestError(String error, String flag) {
						dialog.dismiss();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void RequestFailed(String json, String flag) {
						dialog.dismiss();
						Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
		        Map<String,String>map=new HashMap<String, String>();
		        map.put("Method", "RecordCollection");
		        map.put("UserID", AppConfig.getUserid(mContext));
		        // RecordID names the post; the IsCollection in the reply gives the resulting flag.
		        map.put("RecordID", mods.get(i).getID());
		        helper.RequestPostString("Collection.ashx", map);
			}
		});

        // The group label is always hidden. The subtitle joins the show time, the literal 来自 and
        // getPhone, so "3h" and "X" give "3h来自X".
        viewHolder.tv_username.setText(mods.get(position).getUserName());
        viewHolder.tv_group.setVisibility(View.GONE);
        viewHolder.tv_from_msg.setText(mods.get(position).getShowTime()+"来自"+mods.get(position).getPhone());
        mods.get(position).getGroupName();
        // Set on every bind, so a recycled header switches to the current author's avatar.
        viewHolder.img_headicon.setImageUrl(mods.get(position).getAvatar(), imageLoader);


		// Collects the record's share fields at tap time and passes them to fragment.showShare.
		// The argument order (title, url, sendUrl, text, img, id) differs from the order in which
		// they are read.
		viewHolder.rela_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=mods.get(i).getShareDesc();  //内容
				String title=mods.get(i).getShareTitle();   //分享小标题
				String sendUrl=mods.get(i).getSendUrl();  //分享链接
				String url=mods.get(i).getShareUrl();
				String img=mods.get(i).getSharePhoto();
				String id=mods.get(i).getID();
				fragment.showShare(title,url,sendUrl,text,img,id);
			}
		});
		
        return convertView;  
	}
	
	/**
	 * Shared by the three attachment rows. Each row's tag was set to its file path in getView, and
	 * the viewer opens with the title extra 预览.
	 */
	OnClickListener listener_view=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mContext,WebViewAT.class);
			// The path is URL-encoded into the online document viewer's query string. The tag must
			// be set, or toString fails.
			intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src="+Uri.encode(v.getTag().toString()));
			intent.putExtra("title", "预览");
			mContext.startActivity(intent);
		}
	};
	
	
    /**
     * Shared by all nine photo cells. Because of the cast, it must only be attached to
     * NetworkImageView views. The tapped cell's URL goes in as nowurl, and the tag, the whole
     * semicolon-separated photo string, goes in as urls.
     */
    OnClickListener listener_img=new OnClickListener() {
		@Override
		public void onClick(View v) {
			NetworkImageView img=(NetworkImageView)v;
			Intent intent=new Intent(mContext,LookImgAT.class);
			intent.putExtra("nowurl",img.getImageURL());
			intent.putExtra("urls",v.getTag().toString());
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Appends the new records in order to the list already held. When that list was empty, the
	 * text-state map is cleared first; the overridden notifyDataSetChanged then starts a fresh map
	 * in every case. The argument must not be the adapter's own list, since adding to a list while
	 * iterating it throws ConcurrentModificationException.
	 */
	public void addMods(List<RecordMod> mods){
		if (this.mods.size()==0) {
			mTextStateList.clear();
		}
		for (RecordMod mod : mods) {
			this.mods.add(mod);
		}
	    this.notifyDataSetChanged();
	}
	
	/**
	 * Swaps in another list as it is, and later addMods calls append to that list.
	 */
	public void setMods(List<RecordMod> mods){
		this.mods=mods;
		this.notifyDataSetChanged();
	}

	/**
	 * Starts a fresh state map before the base refresh, so every row bound afterwards measures its
	 * text again. A post the user expanded shows collapsed after any refresh, including the follow
	 * and collection updates.
	 */
	@Override
	public void notifyDataSetChanged(){
		mTextStateList=new SparseArray<Integer>();
		super.notifyDataSetChanged();
	}

    /**
     * Caches the child views of one inflated row. There is one instance per row view, stored as
     * its tag.
     */
    private final class ViewHolder {
        LinearLayout line_link;
        LinearLayout line_text;
        RoundImageView img_headicon;
        TextView tv_username;
        TextView tv_group;
        TextView tv_from_msg;
        Button btn_sendmsg;
        Button btn_follow;
        TextView tv_record_text;
        TextView tv_record_all;

        /**
         * Voice block: the tap area, the icon handed to playVoice and the duration text.
         */
        RelativeLayout rela_voice_paly;
        ImageView img_voice;
        ImageView img_on_off;
        TextView tv_voice;
        LinearLayout line_voice;
        MediaPlayer mMediaPlayer;

        RelativeLayout line_video;
        NetworkImageView img_video;

        LinearLayout line_files;
        /**
         * Three fixed attachment rows, so a post can display at most three files.
         */
        RelativeLayout rela_file1;
        RelativeLayout rela_file2;
        RelativeLayout rela_file3;
        ImageView img_file_type1;
        TextView tv_filename1;
        TextView tv_typeandsize1;
        ImageView img_file_type2;
        TextView tv_filename2;
        TextView tv_typeandsize2;
        ImageView img_file_type3;
        TextView tv_filename3;
        TextView tv_typeandsize3;

        /**
         * Nine cell and image pairs; pair n shows the photo at index n-1 of the split photo
         * string.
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

        /**
         * Counter texts and the tap areas that open the report and comment lists, start sharing
         * and toggle collection.
         */
        TextView tv_report;
        TextView tv_comments;
        TextView tv_share;
        TextView tv_collection;
		ImageView img_collection;
		ImageView img_share;
		ImageView img_comments;
		ImageView img_report;
        RelativeLayout rela_collection;
		RelativeLayout rela_share;
		RelativeLayout rela_comments;
		RelativeLayout rela_report;
    }
}

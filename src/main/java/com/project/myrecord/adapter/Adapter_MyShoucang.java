/*
 * Binds a list of RecordMod entries to rows of a social feed layout. Each row shows the author, a
 * follow button, text with emoji image spans and a five-line collapse toggle, up to nine photo
 * thumbnails, a voice clip, a video cover, up to three file attachments, and report, comment,
 * share and collection counters. getView finds each row's child views once, keeps them in a
 * ViewHolder stored as the view tag, and then on every call resets each section before showing
 * what the record at that position holds. The collapse state of each position is kept in
 * mTextStateList; setMods clears it, and addMods clears it when the list starts empty. Follow and
 * collection taps post to the server through WebHelper. On code "0" they update the shared
 * RecordMod objects and call notifyDataSetChanged so the rows redraw, while voice playback and
 * sharing are handed to the owning MyShoucangListAT.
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
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.project.myrecord.R;
import com.project.myrecord.UIPage.LookImgAT;
import com.project.myrecord.UIPage.MyShoucangListAT;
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
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.CommWidget.SquareLayout;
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
 * Keeps no copy of the records: mods is the caller's list. getView and every click handler it
 * creates read that list by position at the moment they run, so a handler sees whatever record
 * sits at its index when tapped.
 */
public class Adapter_MyShoucang extends BaseAdapter {

	/**
	 * Text that lays out to more than this many lines starts out cut to this many lines, with a
	 * "全文" link under it.
	 */
	private final int MAX_LINE_COUNT = 5;
	/**
	 * Default value of every mTextStateList lookup, meaning the position's text has not been
	 * measured yet. It is never stored, only returned for missing keys.
	 */
	private final int STATE_UNKNOW = -1;
	/**
	 * Stored after measuring when the text fits in MAX_LINE_COUNT lines, so no toggle link is
	 * shown.
	 */
	private final int STATE_NOT_OVERFLOW = 1;
	/**
	 * Stored when the text overflows and is shown cut to MAX_LINE_COUNT lines with "全文". The
	 * toggle swaps it with STATE_EXPANDED.
	 */
	private final int STATE_COLLAPSED = 2;
	/**
	 * Stored after the user expands overflowing text; the row then shows every line and the link
	 * reads "收起".
	 */
	private final int STATE_EXPANDED = 3;
	/**
	 * Avatar clicks cast this to Activity, so the adapter must be built with an Activity context.
	 */
	Context mContext;
	/**
	 * The same list object the caller passed in. setMods replaces it and addMods appends to it in
	 * place.
	 */
	List<RecordMod> mods;
	private LayoutInflater mInflater;
	/**
	 * Keyed by list position, not by record, so entries stay meaningful only while each position
	 * keeps its record. For that reason setMods clears it.
	 */
	private SparseArray<Integer> mTextStateList;
	/**
	 * Read once in the constructor and compared with each record's author ID to tell the user's
	 * own records from others.
	 */
	String userid = "";
	/**
	 * Owner that plays voice clips, shows the share sheet and starts the report and comment lists
	 * with request codes 1 and 2.
	 */
	MyShoucangListAT fragment;
	/**
	 * One progress dialog shared by the follow and collection requests. It is shown on tap and
	 * dismissed in every callback path.
	 */
	protected CommDialog dialog;
	/**
	 * Taken from the application singleton. getView fetches it again if it is still null at bind
	 * time.
	 */
	ImageLoader imageLoader = APP.getInstance().getImageLoader();

	public Adapter_MyShoucang(Context context, List<RecordMod> mods,
			MyShoucangListAT fragment) {
		// Context, list and owner are stored as given. The inflater, state map, dialog and user ID
		// are built here once for the adapter's lifetime.
		this.mContext = context;
		this.mods = mods;
		mInflater = LayoutInflater.from(context);
		this.fragment = fragment;
		mTextStateList = new SparseArray<Integer>();
		dialog = new CommDialog(mContext);
		dialog.setTxtTitle("正在操作");
		userid = AppConfig.getUserid(context);
	}

	@Override
	public int getCount() {
		// Row count is the size of the backing list, which must not be null.
		return mods.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Records are reached through mods by position, not through getItem.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports ID 0; nothing in this adapter reads item IDs.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Fallback in case the loader was not ready when the field initializer ran.
		if (imageLoader == null) {
			imageLoader = APP.getInstance().getImageLoader();
		}

		// First use of this row view: each child is looked up once and kept in a new ViewHolder,
		// which later binds reuse through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_index_record, null);
			holder = new ViewHolder();
			holder.line_link = (LinearLayout) convertView
					.findViewById(R.id.line_link);
			holder.line_text = (LinearLayout) convertView
					.findViewById(R.id.line_text);

			holder.img_headicon = (RoundImageView) convertView
					.findViewById(R.id.img_headicon);
			holder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.tv_group = (TextView) convertView
					.findViewById(R.id.tv_group);

			holder.tv_from_msg = (TextView) convertView
					.findViewById(R.id.tv_from_msg);
			holder.btn_sendmsg = (Button) convertView
					.findViewById(R.id.btn_sendmsg);
			holder.btn_follow = (Button) convertView
					.findViewById(R.id.btn_follow);

			holder.tv_record_text = (TextView) convertView
					.findViewById(R.id.tv_record_text);
			holder.tv_record_all = (TextView) convertView
					.findViewById(R.id.tv_record_all);

			holder.line_voice = (LinearLayout) convertView
					.findViewById(R.id.line_voice);
			holder.rela_voice_paly = (RelativeLayout) convertView
					.findViewById(R.id.rela_voice_paly);
			holder.img_voice = (ImageView) convertView
					.findViewById(R.id.img_voice);
			holder.tv_voice = (TextView) convertView
					.findViewById(R.id.tv_voice);

			holder.line_video = (RelativeLayout) convertView
					.findViewById(R.id.line_video);
			holder.img_video = (NetworkImageView) convertView
					.findViewById(R.id.img_video);
			holder.img_on_off = (ImageView) convertView
					.findViewById(R.id.img_on_off);

			holder.line_files = (LinearLayout) convertView
					.findViewById(R.id.line_files);
			holder.rela_file1 = (RelativeLayout) convertView
					.findViewById(R.id.rela_file1);
			holder.rela_file2 = (RelativeLayout) convertView
					.findViewById(R.id.rela_file2);
			holder.rela_file3 = (RelativeLayout) convertView
					.findViewById(R.id.rela_file3);
			holder.img_file_type1 = (ImageView) convertView
					.findViewById(R.id.img_file_type1);
			holder.tv_filename1 = (TextView) convertView
					.findViewById(R.id.tv_filename1);
			holder.tv_typeandsize1 = (TextView) convertView
					.findViewById(R.id.tv_typeandsize1);
			holder.img_file_type2 = (ImageView) convertView
					.findViewById(R.id.img_file_type2);
			holder.tv_filename2 = (TextView) convertView
					.findViewById(R.id.tv_filename2);
			holder.tv_typeandsize2 = (TextView) convertView
					.findViewById(R.id.tv_typeandsize2);
			holder.img_file_type3 = (ImageView) convertView
					.findViewById(R.id.img_file_type3);
			holder.tv_filename3 = (TextView) convertView
					.findViewById(R.id.tv_filename3);
			holder.tv_typeandsize3 = (TextView) convertView
					.findViewById(R.id.tv_typeandsize3);
			holder.square_1 = (SquareLayout) convertView
					.findViewById(R.id.square_1);
			holder.img_1 = (NetworkImageView) convertView
					.findViewById(R.id.img_1);
			holder.square_2 = (SquareLayout) convertView
					.findViewById(R.id.square_2);
			holder.img_2 = (NetworkImageView) convertView
					.findViewById(R.id.img_2);
			holder.square_3 = (SquareLayout) convertView
					.findViewById(R.id.square_3);
			holder.img_3 = (NetworkImageView) convertView
					.findViewById(R.id.img_3);
			holder.square_4 = (SquareLayout) convertView
					.findViewById(R.id.square_4);
			holder.img_4 = (NetworkImageView) convertView
					.findViewById(R.id.img_4);
			holder.square_5 = (SquareLayout) convertView
					.findViewById(R.id.square_5);
			holder.img_5 = (NetworkImageView) convertView
					.findViewById(R.id.img_5);
			holder.square_6 = (SquareLayout) convertView
					.findViewById(R.id.square_6);
			holder.img_6 = (NetworkImageView) convertView
					.findViewById(R.id.img_6);
			holder.square_7 = (SquareLayout) convertView
					.findViewById(R.id.square_7);
			holder.img_7 = (NetworkImageView) convertView
					.findViewById(R.id.img_7);
			holder.square_8 = (SquareLayout) convertView
					.findViewById(R.id.square_8);
			holder.img_8 = (NetworkImageView) convertView
					.findViewById(R.id.img_8);
			holder.square_9 = (SquareLayout) convertView
					.findViewById(R.id.square_9);
			holder.img_9 = (NetworkImageView) convertView
					.findViewById(R.id.img_9);

			holder.tv_report = (TextView) convertView
					.findViewById(R.id.tv_report);

			holder.tv_comments = (TextView) convertView
					.findViewById(R.id.tv_comments);

			holder.tv_share = (TextView) convertView
					.findViewById(R.id.tv_share);

			holder.tv_collection = (TextView) convertView
					.findViewById(R.id.tv_collection);
			holder.img_collection = (ImageView) convertView
					.findViewById(R.id.img_collection);
			holder.img_share = (ImageView) convertView
					.findViewById(R.id.img_share);
			holder.img_comments = (ImageView) convertView
					.findViewById(R.id.img_comments);
			holder.img_report = (ImageView) convertView
					.findViewById(R.id.img_report);

			holder.rela_collection = (RelativeLayout) convertView
					.findViewById(R.id.rela_collection);
			holder.rela_share = (RelativeLayout) convertView
					.findViewById(R.id.rela_share);
			holder.rela_comments = (RelativeLayout) convertView
					.findViewById(R.id.rela_comments);
			holder.rela_report = (RelativeLayout) convertView
					.findViewById(R.id.rela_report);
			// The tag is what lets the else branch below skip every findViewById on recycled rows.
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the previous record's content, which the resets below
			// overwrite.
			holder = (ViewHolder) convertView.getTag();
		}
		// The signed-in user's own records hide follow, message and group, and their avatar opens
		// nothing. The next block shows them again for other authors, because a recycled row may
		// have shown either kind before.
		if (userid.equals(mods.get(position).getUserID())) {
			holder.btn_follow.setVisibility(View.GONE);
			holder.btn_sendmsg.setVisibility(View.GONE);
			holder.tv_group.setVisibility(View.GONE);
			holder.tv_group.setText("");
			holder.img_headicon.setOnClickListener(null);
		}
		if (!userid.equals(mods.get(position).getUserID())) {
			holder.btn_follow.setVisibility(View.VISIBLE);
			holder.btn_sendmsg.setVisibility(View.VISIBLE);
			holder.tv_group.setVisibility(View.VISIBLE);
			// An author without a group name hides the group label, though its text is still set
			// to the empty name.
			if (mods.get(position).getUserGroupName().equals("")) {
				holder.tv_group.setVisibility(View.GONE);
			}
			holder.tv_group.setText(mods.get(position).getUserGroupName());
			// Avatar opens the author's user centre with request code 3. This is started on the
			// Activity context, not on the owner, unlike the report and comment lists.
			holder.img_headicon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, UserCenterAT.class);
					intent.putExtra("userid", mods.get(position).getUserID());
					((Activity) mContext).startActivityForResult(intent, 3);
				}
			});
		}
		// All nine thumbnail cells start hidden. The photo switch below reveals only the cells the
		// current record needs, so a reused row never keeps old thumbnails.
		holder.square_1.setVisibility(View.GONE);
		holder.square_2.setVisibility(View.GONE);
		holder.square_3.setVisibility(View.GONE);
		holder.square_4.setVisibility(View.GONE);
		holder.square_5.setVisibility(View.GONE);
		holder.square_6.setVisibility(View.GONE);
		holder.square_7.setVisibility(View.GONE);
		holder.square_8.setVisibility(View.GONE);
		holder.square_9.setVisibility(View.GONE);
		// A null or empty link hides the link row and removes its listener. Otherwise a tap opens
		// the URL in WebViewTitleAT.
		if (mods.get(position).getLink() != null
				&& !mods.get(position).getLink().equals("")) {
			holder.line_link.setVisibility(View.VISIBLE);
			holder.line_link.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, WebViewTitleAT.class);
					intent.putExtra("url", mods.get(position).getLink());
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.line_link.setVisibility(View.GONE);
			holder.line_link.setOnClickListener(null);
		}

		// Server states "1" to "4" pick the label. Any other value keeps the default "关注".
		String btn_follow_text = "关注";
		if (mods.get(position).getFollowState().equals("1")) {
			btn_follow_text = "关注";
		} else if (mods.get(position).getFollowState().equals("2")) {
			btn_follow_text = "我关注";
		} else if (mods.get(position).getFollowState().equals("3")) {
			btn_follow_text = "关注我";
		} else if (mods.get(position).getFollowState().equals("4")) {
			btn_follow_text = "互关注";
		}
		holder.btn_follow.setText(btn_follow_text);
		// Each tap sends one UserFollow request. The label shown after it comes from the
		// FollowState the server returns, not from local toggling.
		holder.btn_follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The shared "正在操作" dialog covers the request and is dismissed when it ends.
				dialog.show();
				WebHelper webHelper = new WebHelper(mContext,
						new IRequestListiner() {

							@Override
							public void RequestFinish(String urlKey,
									String result) {
								try {
									JSONObject json = new JSONObject(result);
									// Code "0" means success. The returned FollowState is copied
									// to every loaded record by the same author, so if three of
									// that author's records are listed, all three buttons change
									// after the refresh.
									if (json.getString("code").equals("0")) {
										JSONObject data = (JSONObject) json
												.get("data");
										String FollowState = data
												.getString("FollowState");
										// This local shadows the signed-in userid field; here it
										// holds the author whose button was tapped.
										String userid = mods.get(position)
												.getUserID();
										for (RecordMod mod : mods) {
											if (mod.getUserID().equals(userid)) {
												mod.setFollowState(FollowState);
											}
										}
										Toast.makeText(mContext, "操作成功",
												Toast.LENGTH_SHORT).show();
									} else {
										// Any other code shows the server's msg text and leaves
										// all follow states as they were.
										String msg = json.getString("msg");
										Toast.makeText(mContext, msg,
												Toast.LENGTH_SHORT).show();
									}
									// Runs after both success and error codes. A reply that fails
									// to parse jumps to the catch, skipping the toast and the
									// refresh, but the dialog is still dismissed below.
									notifyDataSetChanged();
								} catch (JSONException e) {
								}
								dialog.dismiss();
							}

							@Override
							public void RequestFailed(String arg0, String arg1) {
								// Transport failure or error: no record is changed, only the
								// dialog is closed and a failure toast shown.
								dialog.dismiss();
								Toast.makeText(mContext, "操作失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void RequestError(String arg0, String arg1) {
								dialog.dismiss();
								Toast.makeText(mContext, "操作失败",
										Toast.LENGTH_SHORT).show();
							}
						});
				// UserID is read from AppConfig at tap time, not from the cached field.
				// FollowUserID is the tapped record's author, and the form is posted to User.ashx.
				Map<String, String> param = new HashMap<String, String>();
				param.put("Method", "UserFollow");
				param.put("UserID", AppConfig.getUserid(mContext));
				param.put("FollowUserID", mods.get(position).getUserID());
				webHelper.RequestPostString("User.ashx", param);
			}
		});

		holder.btn_sendmsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens a one-to-one chat with the author, passing ID, name and avatar URL as the
				// record holds them.
				ChatActivity.startC2CChat(mContext,
						mods.get(position).getUserID(), mods.get(position)
								.getUserName(), mods.get(position).getAvatar());
			}
		});
		// Plain text is set first so it can be measured. Emoji spans replace it afterwards in both
		// branches, and the toggle link stays hidden until a state calls for it.
		holder.line_text.setVisibility(View.VISIBLE);
		holder.tv_record_text.setText(mods.get(position).getContent());
		holder.tv_record_all.setVisibility(View.GONE);
		// Positions never measured, and every position after setMods or a fresh addMods, return
		// STATE_UNKNOW.
		int state = mTextStateList.get(position, STATE_UNKNOW);
		// 根据状态设置文本展示样式
		if (state == STATE_UNKNOW) {
			// The line count is only known once the TextView has been laid out, so the check waits
			// for the next pre-draw pass of this row's view tree.
			holder.tv_record_text.getViewTreeObserver()
					.addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {
								@Override
								public boolean onPreDraw() {
									// Removed first so the measurement runs once per bind, not on
									// every later frame.
									holder.tv_record_text
											.getViewTreeObserver()
											.removeOnPreDrawListener(this);
									// For example, text that wraps to 7 lines gives 7 > 5, so it
									// is cut to 5 lines, "全文" appears and COLLAPSED is stored.
									// Text of exactly 5 lines stores NOT_OVERFLOW.
									if (holder.tv_record_text.getLineCount() > MAX_LINE_COUNT) {
										holder.tv_record_text
												.setMaxLines(MAX_LINE_COUNT);
										holder.tv_record_all
												.setVisibility(View.VISIBLE);
										holder.tv_record_all.setText("全文");
										mTextStateList
												.put(position, STATE_COLLAPSED);
									} else {
										holder.tv_record_all
												.setVisibility(View.GONE);
										mTextStateList.put(position,
												STATE_NOT_OVERFLOW);
									}
									// Reads the text from the record again when the pass runs,
									// rather than from the view, so the spans match the model
									// text.
									String text = mods.get(position)
											.getContent();
									SpannableStringBuilder ss = new SpannableStringBuilder(
											text);
									// Matches a '[' followed by one or more CJK ideographs or word
									// characters and then ']'. Tokens with spaces or punctuation
									// inside the brackets stay plain text.
									Pattern pattern = Pattern
											.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
									Matcher matcher = pattern.matcher(text);
									while (matcher.find()) {
										final CharSequence subSequence = text
												.subSequence(matcher.start(),
														matcher.end());

										// A resource ID of 0 means the token is no known emoji, so
										// that bracketed text is left as typed.
										int res = EmojiImageUtils
												.getValue((String) subSequence);
										if (res != 0) {
											Drawable drawable = mContext
													.getResources()
													.getDrawable(res);
											// The drawable is 15dp on each side, shifted 5 pixels
											// down from the top. Its top is 5 and its bottom is
											// the 15dp size plus 5.
											drawable
													.setBounds(
															0,
															5,
															PublicUnitls
																	.dip2px(
																			mContext,
																			15),
															PublicUnitls.dip2px(
																	mContext,
																	15) + 5);
											ImageSpan span = new ImageSpan(
													drawable,
													DynamicDrawableSpan.ALIGN_BASELINE);
											// EXCLUSIVE_EXCLUSIVE keeps the image span from
											// growing over text inserted at either edge of the
											// token.
											ss.setSpan(span, matcher.start(),
													matcher.end(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										}
									}
									// The line count was checked on the plain text set earlier, so
									// swapping tokens for 15dp images does not change the stored
									// state.
									holder.tv_record_text.setText(ss);
									// Returning true lets this frame draw with the limits and text
									// just applied.
									return true;
								}
							});
			// Lifts any 5-line limit left by a recycled row, so the pending measurement counts the
			// full text rather than a capped count of at most 5.
			holder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
		} else {
			// Measured positions reapply their stored limit and link straight away, with no
			// pre-draw pass.
			switch (state) {
			case STATE_NOT_OVERFLOW:
				holder.tv_record_all.setVisibility(View.GONE);
				break;
			case STATE_COLLAPSED:
				holder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
				holder.tv_record_all.setVisibility(View.VISIBLE);
				holder.tv_record_all.setText("全文");
				break;
			case STATE_EXPANDED:
				holder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
				holder.tv_record_all.setVisibility(View.VISIBLE);
				holder.tv_record_all.setText("收起");
				break;
			}
			// Same emoji span pass as in the pre-draw listener, run at once here because no
			// measurement is pending.
			String text = mods.get(position).getContent();
			SpannableStringBuilder ss = new SpannableStringBuilder(text);
			Pattern pattern = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {

				final CharSequence subSequence = text.subSequence(
						matcher.start(), matcher.end());

				int res = EmojiImageUtils.getValue((String) subSequence);
				if (res != 0) {
					Drawable drawable = mContext.getResources().getDrawable(res);
					drawable.setBounds(0, 5, PublicUnitls.dip2px(mContext, 15),
							PublicUnitls.dip2px(mContext, 15) + 5);
					ImageSpan span = new ImageSpan(drawable,
							DynamicDrawableSpan.ALIGN_BASELINE);
					ss.setSpan(span, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.tv_record_text.setText(ss);
		}
		// Final copy so the anonymous listener can reach this row's views.
		final ViewHolder viewHolder = holder;
		// Only flips between COLLAPSED and EXPANDED. A tap while the state is unknown or not
		// overflowing does nothing. For example, COLLAPSED becomes EXPANDED with every line shown
		// and the link set to "收起".
		holder.tv_record_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = mTextStateList.get(position, STATE_UNKNOW);
				// 根据状态设置相应的文本样式（收起和全文）
				if (state == STATE_COLLAPSED) {
					viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
					viewHolder.tv_record_all.setText("收起");
					mTextStateList.put(position, STATE_EXPANDED);
				} else if (state == STATE_EXPANDED) {
					viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
					viewHolder.tv_record_all.setText("全文");
					mTextStateList.put(position, STATE_COLLAPSED);
				}
			}
		});
		// Photo holds semicolon-separated image URLs. For example, "a.jpg;b.jpg" splits into 2 and
		// takes the two-image case.
		if (!mods.get(position).getPhoto().equals("")) {
			// String.split drops trailing empty strings, so "a.jpg;b.jpg;" still counts 2.
			final String[] imgs = mods.get(position).getPhoto().split(";");
			// Counts above nine match no case, so all nine cells stay hidden from the reset above.
			switch (imgs.length) {
			// One image: cell 1 is shown, and cells 2 and 3 are made INVISIBLE so they keep their
			// layout space, unlike GONE.
			case 1:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				// Each thumbnail's tag holds the whole Photo string, so the viewer gets the full
				// list along with the tapped URL.
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.INVISIBLE);
				holder.img_2.setVisibility(View.INVISIBLE);
				// An empty URL makes the NetworkImageView drop any earlier request and image left
				// from a previous record.
				holder.img_2.setImageUrl("", imageLoader);

				holder.square_3.setVisibility(View.INVISIBLE);
				holder.img_3.setVisibility(View.INVISIBLE);
				holder.img_3.setImageUrl("", imageLoader);

				break;
			// Two images fill cells 1 and 2. Cell 3 is blanked but keeps its space, as in the
			// one-image case.
			case 2:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setImageUrl(imgs[1], imageLoader);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);

				holder.square_3.setVisibility(View.INVISIBLE);
				holder.img_3.setImageUrl("", imageLoader);
				holder.img_3.setVisibility(View.INVISIBLE);

				break;
			// Three images fill the first three cells. Cells 4 to 9 stay hidden from the reset.
			case 3:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);
				holder.img_2.setImageUrl(imgs[1], imageLoader);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);
				holder.img_3.setImageUrl(imgs[2], imageLoader);

				break;
			// Four images fill cells 1 to 4. Cells 5 and 6 are made INVISIBLE and blanked, and 7
			// to 9 stay GONE.
			case 4:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);
				holder.img_1.setImageUrl(imgs[0], imageLoader);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);
				holder.img_2.setImageUrl(imgs[1], imageLoader);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);
				holder.img_3.setImageUrl(imgs[2], imageLoader);

				holder.square_4.setVisibility(View.VISIBLE);
				holder.img_4.setVisibility(View.VISIBLE);
				holder.img_4.setTag(mods.get(position).getPhoto());
				holder.img_4.setOnClickListener(listener_img);
				holder.img_4.setImageUrl(imgs[3], imageLoader);

				holder.square_5.setVisibility(View.INVISIBLE);
				holder.img_5.setVisibility(View.INVISIBLE);
				holder.img_5.setImageUrl("", imageLoader);

				holder.square_6.setVisibility(View.INVISIBLE);
				holder.img_6.setVisibility(View.INVISIBLE);
				holder.img_6.setImageUrl("", imageLoader);

				break;
			// Five images fill cells 1 to 5, and cell 6 is made INVISIBLE and blanked.
			case 5:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);
				holder.img_1.setImageUrl(imgs[0], imageLoader);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);
				holder.img_2.setImageUrl(imgs[1], imageLoader);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);
				holder.img_3.setImageUrl(imgs[2], imageLoader);

				holder.square_4.setVisibility(View.VISIBLE);
				holder.img_4.setVisibility(View.VISIBLE);
				holder.img_4.setTag(mods.get(position).getPhoto());
				holder.img_4.setOnClickListener(listener_img);
				holder.img_4.setImageUrl(imgs[3], imageLoader);

				holder.square_5.setVisibility(View.VISIBLE);
				holder.img_5.setVisibility(View.VISIBLE);
				holder.img_5.setTag(mods.get(position).getPhoto());
				holder.img_5.setOnClickListener(listener_img);
				holder.img_5.setImageUrl(imgs[4], imageLoader);

				holder.square_6.setVisibility(View.INVISIBLE);
				holder.img_6.setVisibility(View.INVISIBLE);
				holder.img_6.setImageUrl("", imageLoader);

				break;
			// Six images fill cells 1 to 6. Cells 7 to 9 stay hidden from the reset.
			case 6:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setImageUrl(imgs[1], imageLoader);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setImageUrl(imgs[2], imageLoader);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);

				holder.square_4.setVisibility(View.VISIBLE);
				holder.img_4.setVisibility(View.VISIBLE);
				holder.img_4.setImageUrl(imgs[3], imageLoader);
				holder.img_4.setTag(mods.get(position).getPhoto());
				holder.img_4.setOnClickListener(listener_img);

				holder.square_5.setVisibility(View.VISIBLE);
				holder.img_5.setVisibility(View.VISIBLE);
				holder.img_5.setImageUrl(imgs[4], imageLoader);
				holder.img_5.setTag(mods.get(position).getPhoto());
				holder.img_5.setOnClickListener(listener_img);

				holder.square_6.setVisibility(View.VISIBLE);
				holder.img_6.setVisibility(View.VISIBLE);
				holder.img_6.setImageUrl(imgs[5], imageLoader);
				holder.img_6.setTag(mods.get(position).getPhoto());
				holder.img_6.setOnClickListener(listener_img);

				break;
			// Seven images fill cells 1 to 7. Cells 8 and 9 are made INVISIBLE and blanked.
			case 7:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setImageUrl(imgs[1], imageLoader);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setImageUrl(imgs[2], imageLoader);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);

				holder.square_4.setVisibility(View.VISIBLE);
				holder.img_4.setVisibility(View.VISIBLE);
				holder.img_4.setImageUrl(imgs[3], imageLoader);
				holder.img_4.setTag(mods.get(position).getPhoto());
				holder.img_4.setOnClickListener(listener_img);

				holder.square_5.setVisibility(View.VISIBLE);
				holder.img_5.setVisibility(View.VISIBLE);
				holder.img_5.setImageUrl(imgs[4], imageLoader);
				holder.img_5.setTag(mods.get(position).getPhoto());
				holder.img_5.setOnClickListener(listener_img);

				holder.square_6.setVisibility(View.VISIBLE);
				holder.img_6.setVisibility(View.VISIBLE);
				holder.img_6.setImageUrl(imgs[5], imageLoader);
				holder.img_6.setTag(mods.get(position).getPhoto());
				holder.img_6.setOnClickListener(listener_img);

				holder.square_7.setVisibility(View.VISIBLE);
				holder.img_7.setVisibility(View.VISIBLE);
				holder.img_7.setImageUrl(imgs[6], imageLoader);
				holder.img_7.setTag(mods.get(position).getPhoto());
				holder.img_7.setOnClickListener(listener_img);

				holder.square_8.setVisibility(View.INVISIBLE);
				holder.img_8.setVisibility(View.INVISIBLE);
				holder.img_8.setImageUrl("", imageLoader);

				holder.square_9.setVisibility(View.INVISIBLE);
				holder.img_9.setVisibility(View.INVISIBLE);
				holder.img_9.setImageUrl("", imageLoader);

				break;
			// Eight images fill cells 1 to 8, and cell 9 is made INVISIBLE and blanked.
			case 8:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setImageUrl(imgs[1], imageLoader);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setImageUrl(imgs[2], imageLoader);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);

				holder.square_4.setVisibility(View.VISIBLE);
				holder.img_4.setVisibility(View.VISIBLE);
				holder.img_4.setImageUrl(imgs[3], imageLoader);
				holder.img_4.setTag(mods.get(position).getPhoto());
				holder.img_4.setOnClickListener(listener_img);

				holder.square_5.setVisibility(View.VISIBLE);
				holder.img_5.setVisibility(View.VISIBLE);
				holder.img_5.setImageUrl(imgs[4], imageLoader);
				holder.img_5.setTag(mods.get(position).getPhoto());
				holder.img_5.setOnClickListener(listener_img);

				holder.square_6.setVisibility(View.VISIBLE);
				holder.img_6.setVisibility(View.VISIBLE);
				holder.img_6.setImageUrl(imgs[5], imageLoader);
				holder.img_6.setTag(mods.get(position).getPhoto());
				holder.img_6.setOnClickListener(listener_img);

				holder.square_7.setVisibility(View.VISIBLE);
				holder.img_7.setVisibility(View.VISIBLE);
				holder.img_7.setImageUrl(imgs[6], imageLoader);
				holder.img_7.setTag(mods.get(position).getPhoto());
				holder.img_7.setOnClickListener(listener_img);

				holder.square_8.setVisibility(View.VISIBLE);
				holder.img_8.setVisibility(View.VISIBLE);
				holder.img_8.setImageUrl(imgs[7], imageLoader);
				holder.img_8.setTag(mods.get(position).getPhoto());
				holder.img_8.setOnClickListener(listener_img);

				holder.square_9.setVisibility(View.INVISIBLE);
				holder.img_9.setVisibility(View.INVISIBLE);
				holder.img_9.setImageUrl("", imageLoader);
				break;
			// Nine images fill every cell, indexes 0 to 8 of the split array.
			case 9:
				holder.square_1.setVisibility(View.VISIBLE);
				holder.img_1.setVisibility(View.VISIBLE);
				holder.img_1.setImageUrl(imgs[0], imageLoader);
				holder.img_1.setTag(mods.get(position).getPhoto());
				holder.img_1.setOnClickListener(listener_img);

				holder.square_2.setVisibility(View.VISIBLE);
				holder.img_2.setVisibility(View.VISIBLE);
				holder.img_2.setImageUrl(imgs[1], imageLoader);
				holder.img_2.setTag(mods.get(position).getPhoto());
				holder.img_2.setOnClickListener(listener_img);

				holder.square_3.setVisibility(View.VISIBLE);
				holder.img_3.setVisibility(View.VISIBLE);
				holder.img_3.setImageUrl(imgs[2], imageLoader);
				holder.img_3.setTag(mods.get(position).getPhoto());
				holder.img_3.setOnClickListener(listener_img);

				holder.square_4.setVisibility(View.VISIBLE);
				holder.img_4.setVisibility(View.VISIBLE);
				holder.img_4.setImageUrl(imgs[3], imageLoader);
				holder.img_4.setTag(mods.get(position).getPhoto());
				holder.img_4.setOnClickListener(listener_img);

				holder.square_5.setVisibility(View.VISIBLE);
				holder.img_5.setVisibility(View.VISIBLE);
				holder.img_5.setImageUrl(imgs[4], imageLoader);
				holder.img_5.setTag(mods.get(position).getPhoto());
				holder.img_5.setOnClickListener(listener_img);

				holder.square_6.setVisibility(View.VISIBLE);
				holder.img_6.setVisibility(View.VISIBLE);
				holder.img_6.setImageUrl(imgs[5], imageLoader);
				holder.img_6.setTag(mods.get(position).getPhoto());
				holder.img_6.setOnClickListener(listener_img);

				holder.square_7.setVisibility(View.VISIBLE);
				holder.img_7.setVisibility(View.VISIBLE);
				holder.img_7.setImageUrl(imgs[6], imageLoader);
				holder.img_7.setTag(mods.get(position).getPhoto());
				holder.img_7.setOnClickListener(listener_img);

				holder.square_8.setVisibility(View.VISIBLE);
				holder.img_8.setVisibility(View.VISIBLE);
				holder.img_8.setImageUrl(imgs[7], imageLoader);
				holder.img_8.setTag(mods.get(position).getPhoto());
				holder.img_8.setOnClickListener(listener_img);

				holder.square_9.setVisibility(View.VISIBLE);
				holder.img_9.setVisibility(View.VISIBLE);
				holder.img_9.setImageUrl(imgs[8], imageLoader);
				holder.img_9.setTag(mods.get(position).getPhoto());
				holder.img_9.setOnClickListener(listener_img);
				break;
			}

		}
		// The voice row is hidden by default and the play area is tagged with the position on
		// every bind.
		holder.line_voice.setVisibility(View.GONE);
		holder.rela_voice_paly.setTag(position);
		// An empty Voice string leaves the row hidden. Otherwise the row is shown with the
		// record's duration text.
		if (!mods.get(position).getVoice().equals("")) {
			holder.line_voice.setVisibility(View.VISIBLE);
			holder.tv_voice.setText(mods.get(position).getDuration());
			// Playback is handed to the owner with the clip URL, the position and this row's voice
			// icon.
			holder.rela_voice_paly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.playVoice(mods.get(position).getVoice(), position,
							holder.img_voice);
				}
			});
		}
		// The video row is hidden and its cover cleared first, so a reused row never shows an
		// earlier record's cover.
		holder.line_video.setVisibility(View.GONE);
		holder.img_video.setImageUrl("", imageLoader);
		if (!mods.get(position).getVideo().equals("")) {
			holder.line_video.setVisibility(View.VISIBLE);
			holder.img_video.setImageUrl(mods.get(position).getVideoPhoto(),
					imageLoader);

			// Width and height come as strings from the cover's DetailMod and are parsed as whole
			// numbers.
			int width = Integer.parseInt(mods.get(position)
					.getVideoPhotoDetailmod().getWidth());
			int height = Integer.parseInt(mods.get(position)
					.getVideoPhotoDetailmod().getHeight());
			// A landscape cover fills the screen width less 20dp, and its height is scaled by the
			// aspect ratio. For example, on a 1080px screen where 20dp is 40px, a 1280x720 cover
			// becomes 1040 wide and 1040 / 1.777… = 585 high.
			if (width - height > 0) {
				// Landscape cover: fill the row width and keep the aspect ratio
				LayoutParams para = holder.img_video.getLayoutParams();

				para.width = PublicUnitls.getScreenWidth(mContext)
						- PublicUnitls.dip2px(mContext, 20);

				para.height = (int) ((PublicUnitls.getScreenWidth(mContext) - PublicUnitls
						.dip2px(mContext, 20)) / ((float) width / height));

				holder.img_video.setLayoutParams(para);

			} else {
				// Portrait or square covers get a quarter of the screen width and a quarter of the
				// screen height, whatever their ratio. For example, a 1080x1920 screen gives
				// 270x480.
				LayoutParams para = holder.img_video.getLayoutParams();
				para.width = PublicUnitls.getScreenWidth(mContext) / 4;
				para.height = PublicUnitls.getScreenHeight(mContext) / 4;
				holder.img_video.setLayoutParams(para);
			}

			// The play icon starts VideoPlayAT with the record's video path.
			holder.img_on_off.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, VideoPlayAT.class);
					intent.putExtra("videoPath", mods.get(position).getVideo());
					mContext.startActivity(intent);
				}
			});
		}
		// The file container and all three file rows start hidden on every bind.
		holder.line_files.setVisibility(View.GONE);
		holder.rela_file1.setVisibility(View.GONE);
		holder.rela_file2.setVisibility(View.GONE);
		holder.rela_file3.setVisibility(View.GONE);
		// A non-empty File string shows the container. Rows are then filled from getDmods, and
		// only list sizes 1, 2 and 3 fill any row.
		if (!mods.get(position).getFile().equals("")) {
			holder.line_files.setVisibility(View.VISIBLE);
			List<DetailMod> dmods = mods.get(position).getDmods();
			if (dmods.size() == 1) {
				// The icon is picked from the type string of the path: doc or docx, xls or xlsx,
				// pdf, ppt or pptx. Anything else gets the generic record icon.
				String fileType = PublicUnitls.getFileTypeStr(dmods.get(0)
						.getPath());
				holder.rela_file1.setVisibility(View.VISIBLE);
				// The path stored as the tag is what listener_view reads when the row is tapped.
				holder.rela_file1.setTag(dmods.get(0).getPath());
				holder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String typeandsize = dmods.get(0).getSizeText();
				if (fileType.equals("doc") || fileType.equals("docx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("pdf") || fileType.equals("pdf")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				}
			}

			// Two attachments fill rows 1 and 2 using the same type-to-icon rules.
			if (dmods.size() == 2) {
				String fileType = PublicUnitls.getFileTypeStr(dmods.get(0)
						.getPath());
				holder.rela_file1.setVisibility(View.VISIBLE);
				holder.rela_file1.setTag(dmods.get(0).getPath());
				holder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String typeandsize = dmods.get(0).getSizeText();
				if (fileType.equals("doc") || fileType.equals("docx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("pdf") || fileType.equals("pdf")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				}
				String fileType1 = PublicUnitls.getFileTypeStr(dmods.get(1)
						.getPath());
				holder.rela_file2.setVisibility(View.VISIBLE);
				holder.rela_file2.setTag(dmods.get(1).getPath());
				holder.rela_file2.setOnClickListener(listener_view);
				String filename1 = dmods.get(1).getFileName();
				String typeandsize1 = dmods.get(1).getSizeText();
				if (fileType1.equals("doc") || fileType1.equals("docx")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else if (fileType1.equals("xls") || fileType1.equals("xlsx")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else if (fileType1.equals("pdf") || fileType1.equals("pdf")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else if (fileType1.equals("ppt") || fileType1.equals("pptx")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				}
			}
			// Three attachments fill all three rows. Row 3 uses the same rules, taken from the
			// third entry.
			if (dmods.size() == 3) {
				String fileType = PublicUnitls.getFileTypeStr(dmods.get(0)
						.getPath());
				holder.rela_file1.setVisibility(View.VISIBLE);
				holder.rela_file1.setTag(dmods.get(0).getPath());
				holder.rela_file1.setOnClickListener(listener_view);
				String filename = dmods.get(0).getFileName();
				String typeandsize = dmods.get(0).getSizeText();
				if (fileType.equals("doc") || fileType.equals("docx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("pdf") || fileType.equals("pdf")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				} else {
					holder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
					holder.tv_filename1.setText(filename);
					holder.tv_typeandsize1.setText(typeandsize);
				}
				String fileType1 = PublicUnitls.getFileTypeStr(dmods.get(1)
						.getPath());
				holder.rela_file2.setVisibility(View.VISIBLE);
				holder.rela_file2.setTag(dmods.get(1).getPath());
				holder.rela_file2.setOnClickListener(listener_view);
				String filename1 = dmods.get(1).getFileName();
				String typeandsize1 = dmods.get(1).getSizeText();
				if (fileType1.equals("doc") || fileType1.equals("docx")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else if (fileType1.equals("xls") || fileType1.equals("xlsx")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else if (fileType1.equals("pdf") || fileType1.equals("pdf")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else if (fileType1.equals("ppt") || fileType1.equals("pptx")) {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				} else {
					holder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
					holder.tv_filename2.setText(filename1);
					holder.tv_typeandsize2.setText(typeandsize1);
				}
				String fileType2 = PublicUnitls.getFileTypeStr(dmods.get(2)
						.getPath());
				holder.rela_file3.setVisibility(View.VISIBLE);
				holder.rela_file3.setTag(dmods.get(2).getPath());
				holder.rela_file3.setOnClickListener(listener_view);
				String typeandsize2 = dmods.get(2).getSizeText();
				String filename2 = dmods.get(2).getFileName();
				if (fileType2.equals("doc") || fileType2.equals("docx")) {
					holder.img_file_type3.setImageResource(R.mipmap.index_icon_word);
					holder.tv_filename3.setText(filename2);
					holder.tv_typeandsize3.setText(typeandsize2);
				} else if (fileType2.equals("xls") || fileType2.equals("xlsx")) {
					holder.img_file_type3.setImageResource(R.mipmap.index_icon_excel);
					holder.tv_filename3.setText(filename2);
					holder.tv_typeandsize3.setText(typeandsize2);
				} else if (fileType2.equals("pdf") || fileType2.equals("pdf")) {
					holder.img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
					holder.tv_filename3.setText(filename2);
					holder.tv_typeandsize3.setText(typeandsize2);
				} else if (fileType2.equals("ppt") || fileType2.equals("pptx")) {
					holder.img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
					holder.tv_filename3.setText(filename2);
					holder.tv_typeandsize3.setText(typeandsize2);
				} else {
					holder.img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
					holder.tv_filename3.setText(filename2);
					holder.tv_typeandsize3.setText(typeandsize2);
				}
			}
		}
		// The counters are shown exactly as the record holds them.
		holder.tv_report.setText(mods.get(position).getReportCount());
		holder.rela_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// IsReport "1" opens the report list through the owner with request code 1. Any
				// other value shows a toast and opens nothing.
				if (mods.get(position).getIsReport().equals("1")) {
					Intent intent = new Intent(mContext,
							RecordJubaoListAT.class);
					intent.putExtra("recordid", mods.get(position).getID());
					fragment.startActivityForResult(intent, 1);
				} else {
					Toast.makeText(mContext, "该记录已关闭举报", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.tv_comments.setText(mods.get(position).getCommentCount());
		holder.rela_comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// IsComment "1" opens the comment list with request code 2. Any other value shows
				// a toast and opens nothing.
				if (mods.get(position).getIsComment().equals("1")) {
					Intent intent = new Intent(mContext,
							RecordPinglunListAT.class);
					intent.putExtra("recordid", mods.get(position).getID());
					fragment.startActivityForResult(intent, 2);
				} else {
					Toast.makeText(mContext, "该记录已关闭评论", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.tv_share.setText(mods.get(position).getShareCount());
		holder.tv_collection.setText(mods.get(position).getCollectionCount());
		holder.rela_collection.setTag(mods.get(position).getIsCollection());
		// IsCollection "1" shows the selected icon and highlight colour. Any other value shows the
		// plain icon and grey text.
		if (mods.get(position).getIsCollection().equals("1")) {
			holder.img_collection
					.setImageResource(R.mipmap.index_icon_collection_select);
			holder.tv_collection.setTextColor(mContext.getResources().getColor(
					R.color.color_dz));
		} else {
			holder.img_collection
					.setImageResource(R.mipmap.index_icon_collection);
			holder.tv_collection.setTextColor(mContext.getResources().getColor(
					R.color.color_777777));
		}
		// Each tap sends one RecordCollection request. The server's reply decides whether the
		// record is now collected.
		holder.rela_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.show();
				WebHelper webHelper = new WebHelper(mContext,
						new IRequestListiner() {
							@Override
							public void RequestFinish(String urlkey, String rep) {
								int count;
								try {
									JSONObject json = new JSONObject(rep);
									// On code "0", the returned IsCollection is stored and the
									// count is changed by one locally, without being fetched
									// again. For example, "12" becomes "13" when the reply is "1",
									// and "11" otherwise.
									if (json.getString("code").equals("0")) {
										JSONObject data = (JSONObject) json
												.get("data");
										String iscollection = data
												.getString("IsCollection");
										mods.get(position).setIsCollection(
												iscollection);
										if (iscollection.equals("1")) {
											count = Integer.parseInt(mods.get(
													position)
													.getCollectionCount());
											mods.get(position)
													.setCollectionCount(
															(count + 1) + "");
										} else {
											count = Integer.parseInt(mods.get(
													position)
													.getCollectionCount());
											mods.get(position)
													.setCollectionCount(
															(count - 1) + "");
										}
										// The refresh runs only on success, so an error code
										// leaves the row as it was.
										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}

							@Override
							public void RequestFailed(String url, String msg) {
								// Transport failure or error leaves the record unchanged and
								// closes the dialog.
								Toast.makeText(mContext, "操作失败",
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}

							@Override
							public void RequestError(String url, String msg) {
								Toast.makeText(mContext, "操作失败",
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
				// UserID is read from AppConfig at tap time. RecordID is the tapped record, and
				// the form is posted to Collection.ashx.
				Map<String, String> param = new HashMap<String, String>();
				param.put("Method", "RecordCollection");
				param.put("UserID", AppConfig.getUserid(mContext));
				param.put("RecordID", mods.get(position).getID());
				webHelper.RequestPostString("Collection.ashx", param);

			}
		});
		holder.tv_username.setText(mods.get(position).getUserName());
		// The source line is built as show time, then "来自", then the record's phone text.
		holder.tv_from_msg.setText(mods.get(position).getShowTime() + "来自"
				+ mods.get(position).getPhone());

		mods.get(position).getGroupName();

		// The avatar is loaded through the shared loader on every bind, replacing a reused row's
		// earlier image.
		holder.img_headicon.setImageUrl(mods.get(position).getAvatar(),
				imageLoader);
		// Sharing is handed to the owner with the record's share title, URL, description, photo
		// and ID.
		holder.rela_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fragment.showShare(mods.get(position).getShareTitle(), mods
						.get(position).getShareUrl(), mods.get(position)
						.getShareDesc(), mods.get(position).getSharePhoto(),
						mods.get(position).getID());
			}
		});

		return convertView;
	}

	/**
	 * One instance per inflated row, stored as its tag. Its fields are assigned only when the row
	 * is first inflated and are reused on every later bind.
	 */
	private final class ViewHolder {
		RelativeLayout rela_voice_paly;
		RelativeLayout rela_report;
		RoundImageView img_headicon;
		LinearLayout line_link;
		LinearLayout line_text;
		LinearLayout line_files;
		LinearLayout line_voice;
		RelativeLayout line_video;
		MediaPlayer mMediaPlayer;
		TextView tv_username;
		TextView tv_from_msg;
		TextView tv_group;
		Button btn_sendmsg;
		Button btn_follow;
		TextView tv_record_text;
		TextView tv_record_all;
		ImageView img_voice;
		TextView tv_voice;
		NetworkImageView img_video;
		ImageView img_on_off;
		ImageView img_file_type1;
		TextView tv_filename1;
		TextView tv_typeandsize1;
		RelativeLayout rela_file1;
		ImageView img_file_type2;
		TextView tv_filename2;
		TextView tv_typeandsize2;
		RelativeLayout rela_file2;
		ImageView img_file_type3;
		TextView tv_filename3;
		TextView tv_typeandsize3;
		RelativeLayout rela_file3;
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
		ImageView img_report;
		TextView tv_comments;
		ImageView img_comments;
		TextView tv_share;
		ImageView img_share;
		TextView tv_collection;
		ImageView img_collection;
		RelativeLayout rela_collection;
		RelativeLayout rela_share;
		RelativeLayout rela_comments;

	}

	/**
	 * Adopts the given list object itself, so later changes the caller makes to it appear after
	 * the next notify. The per-position collapse states belonged to the old records and are
	 * dropped.
	 */
	public void setMods(List<RecordMod> m) {
		mods = m;
		mTextStateList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list object, so the list handed to the constructor or to setMods
	 * grows as well. An empty list means a fresh first page, so old per-position states are
	 * dropped.
	 */
	public void addMods(List<RecordMod> m) {
		if (mods.size() == 0) {
			mTextStateList.clear();
		}
		// Records are appended in order as given, with no check for records already in the list.
		for (RecordMod recordMod : m) {
			mods.add(recordMod);
		}
		this.notifyDataSetChanged();
	}

	private PopBottomMenu.SelectOptype selectOptype = new PopBottomMenu.SelectOptype() {

		@Override
		public void selectOptype(String string, String info, RecordMod m) {

		}
	};

	// Opens the attached document in the online Office viewer
	OnClickListener listener_view = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The view's tag must hold a file path, as set by the file rows. It is URL-encoded onto
			// the viewer address.
			Intent intent = new Intent(mContext, WebViewAT.class);
			intent.putExtra("url", "https://view.officeapps.live.com/"
					+ "op/view.aspx?src="
					+ Uri.encode(arg0.getTag().toString()));
			intent.putExtra("title", "预览");
			mContext.startActivity(intent);
		}
	};

	/**
	 * Opens LookImgAT with the tapped thumbnail's URL as "nowurl" and the record's full
	 * semicolon-separated Photo string, taken from the view's tag, as "urls".
	 */
	OnClickListener listener_img = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NetworkImageView clickedImg = (NetworkImageView) arg0;
			Intent intent = new Intent(mContext, LookImgAT.class);
			// getImageURL returns the URL most recently passed to setImageUrl for this thumbnail
			// in getView.
			String imgurl = clickedImg.getImageURL();
			intent.putExtra("nowurl", imgurl);
			String listurl = arg0.getTag().toString();
			intent.putExtra("urls", listurl);
			mContext.startActivity(intent);
		}
	};

}

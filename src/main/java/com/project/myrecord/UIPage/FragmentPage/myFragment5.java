/*
 * Shows the signed-in user's profile tab, filling it from the cached profile JSON that AppConfig
 * holds and wiring each row to open another screen. When the view is created, the views are looked
 * up, dataBind fills name, phone, gender icon and avatar, and setOnlistener attaches the click
 * handlers and the version label. Several rows open WebViewAT with a page address and a title
 * passed as extras. Tapping the avatar, name or phone starts the profile editor for a result, and
 * a result code of 1 rebinds the gender icon and avatar from the cache.
 */
package com.project.myrecord.UIPage.FragmentPage;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.GeneralSettingAT;
import com.project.myrecord.UIPage.LoginAT;
import com.project.myrecord.UIPage.MyJubaoListAT;
import com.project.myrecord.UIPage.MyPinglunListAT;
import com.project.myrecord.UIPage.MyShoucangListAT;
import com.project.myrecord.UIPage.UpdateMyInfoAT;
import com.project.myrecord.UIPage.WebViewAT;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView;
import com.project.myrecord.frame.CommWidget.DialogCustom;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.unitls.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request and pull-to-refresh listener interfaces, but their callbacks below take
 * no action, so this fragment does not react to network results or refresh gestures.
 */
public class myFragment5 extends Fragment implements IRequestListiner,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener{
	Context mContext;
	View mView;

	LinearLayout line_my_jubao,line_my_pinglun,line_my_shoucang;//我的举报、我的评论、我的收藏
	RelativeLayout rela_change_pwd,rela_change_phone,rela_general,rela_feedbook,rela_helpcenter,rela_aboutus;//更改密码、更改手机、通用设置、意见反馈、帮助中心、关于我们
	Button btn_loginout;//退出登录
	TextView tv_version;

	RoundImageView img_headicon;
	ImageView img_sex;
	TextView tv_username,tv_userphone;
	/**
	 * Taken from the application singleton when the fragment is constructed and shared by both
	 * places that load the avatar.
	 */
	ImageLoader imageLoader = APP.getInstance().getImageLoader();//加载网络图

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in mView and reused if onCreateView runs again, but the
		// lookups and listener setup below still run on every call.
		if (mView == null) {
			mView = inflater.inflate(R.layout.myfragment5, null);
		}
		// Must be set before dataBind and the listeners run, because they use it for drawables,
		// intents and the version text.
		mContext =getActivity();
		line_my_jubao = mView.findViewById(R.id.line_my_jubao);
		line_my_pinglun= mView.findViewById(R.id.line_my_pinglun);
		line_my_shoucang= mView.findViewById(R.id.line_my_shoucang);
		rela_change_pwd= mView.findViewById(R.id.rela_change_pwd);
		rela_change_phone= mView.findViewById(R.id.rela_change_phone);
		rela_general= mView.findViewById(R.id.rela_general);
		rela_feedbook= mView.findViewById(R.id.rela_feedbook);
		rela_helpcenter= mView.findViewById(R.id.rela_helpcenter);
		rela_aboutus= mView.findViewById(R.id.rela_aboutus);
		btn_loginout= mView.findViewById(R.id.btn_loginout);
		tv_version= mView.findViewById(R.id.tv_version);
		img_headicon= mView.findViewById(R.id.img_headicon);
		img_sex= mView.findViewById(R.id.img_sex);
		tv_username= mView.findViewById(R.id.tv_username);
		tv_userphone= mView.findViewById(R.id.tv_userphone);

		dataBind();
		setOnlistener();
		return mView;
	}

	private void dataBind() {
		try {
		// Expects a JSON object whose "data" member holds the Avatar, Sex, UserName and Phone
		// strings. If any read fails, the catch below ends the method, so steps after the failing
		// one are skipped.
		String myinfo= AppConfig.getMyinfoKey(mContext);
		JSONObject jsonObject=new JSONObject(myinfo);
		JSONObject data=(JSONObject)jsonObject.get("data");
		String avatar=data.getString("Avatar");
		String sex=data.getString("Sex");
		String username=data.getString("UserName");
		String phone=data.getString("Phone");
			// Name and phone are set before the gender and avatar, so a failure while setting the
			// icon or avatar still leaves these two filled.
			tv_username.setText(username);
			tv_userphone.setText(phone);
		// Sex "1" selects the man icon; any other value, such as "2", selects the woman icon.
		if (sex.equals("1")) {
			img_sex.setImageDrawable(mContext.getDrawable(R.mipmap.icon_man));
		}else {
			img_sex.setImageDrawable(mContext.getDrawable(R.mipmap.icon_woman));
		}

		img_headicon.setImageUrl(avatar,imageLoader);//加载网络图
		}catch (Exception e){
		}
	}

	private void setOnlistener() {
		line_my_jubao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, MyJubaoListAT.class);
				startActivity(it);
			}
		});
		line_my_pinglun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, MyPinglunListAT.class);
				startActivity(it);
			}
		});
		line_my_shoucang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, MyShoucangListAT.class);
				startActivity(it);
			}
		});
		rela_change_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each web-backed row passes the page address as "url" and the screen heading as
				// "title".
				Intent it=new Intent(mContext, WebViewAT.class);
				it.putExtra("url","https://www.notesapp.example/WebPage/UpdatePwd.html");
				it.putExtra("title","修改密码");
				startActivity(it);
			}
		});
		rela_change_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, WebViewAT.class);
				it.putExtra("url","https://www.notesapp.example/WebPage/UpdatePhone.html");
				it.putExtra("title","修改手机");
				startActivity(it);
			}
		});
		rela_general.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, GeneralSettingAT.class);
				startActivity(it);
			}
		});
		rela_feedbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, WebViewAT.class);
				it.putExtra("url","https://www.notesapp.example/WebPage/Opinion.html");
				it.putExtra("title","意见反馈");
				startActivity(it);
			}
		});
		rela_helpcenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, WebViewAT.class);
				it.putExtra("url","https://www.notesapp.example/WebPage/MyWeb.html?type=1");
				it.putExtra("title","帮助中心");
				startActivity(it);
			}
		});
		rela_aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, WebViewAT.class);
				it.putExtra("url","https://www.notesapp.example/WebPage/MyWeb.html?type=2");
				it.putExtra("title","关于我们");
				startActivity(it);
			}
		});
		btn_loginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel does nothing; only confirm logs out.
				DialogCustom dialog=new DialogCustom(mContext);
				dialog.dialog("提示","您确定要退出当前登录帐号吗？","取消","确定");
				dialog.setOnItemClickListener(new DialogCustom.OnItemClickListener() {
					@Override
					public void onItemCancelClick() {
						
					}

					@Override
					public void onItemConfirmClick() {
						// Clears the stored password, opens the login screen, then finishes the
						// host activity so it leaves the back stack. The cast holds because
						// mContext comes from getActivity.
						AppConfig.setPwd(mContext,"");
						Intent it=new Intent(mContext, LoginAT.class);
						startActivity(it);
						((Activity) mContext).finish();
					}
				});
			}
		});
		// The avatar, name and phone all open the same editor through gotoUpdate.
		img_headicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoUpdate();
			}
		});
		tv_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoUpdate();
			}
		});
		tv_userphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoUpdate();
			}
		});
		// Builds the version label from AppUtils rather than from packageCode below.
		tv_version.setText("版本号:"+AppUtils.getAppversion(mContext));
	}
	/**
	 * Returns the versionCode of this app's own package, or 0 if the package manager cannot find
	 * it.
	 */
	public static int packageCode(Context context) {
		PackageManager manager = context.getPackageManager();
		int code = 0;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
	@Override
	public void RequestError(String RequestCode, String strError) {

	}
	@Override
	public void RequestFailed(String RequestCode, String strError) {

	}
	@Override
	public void RequestFinish(String RequestCode, String strResult) {

	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	//我的详情
	private void gotoUpdate() {
		Intent it = new Intent(mContext, UpdateMyInfoAT.class);
		// Request code 1 is the value onActivityResult checks before rebinding.
		startActivityForResult(it, 1);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the editor must set
		// exactly 1 for this refresh to run. Only the gender icon and avatar are rebound here;
		// name and phone keep the values set in dataBind.
		if (requestCode == 1 && resultCode == 1) {//修改我的信息成功，进行数据绑定
			String myinfo= AppConfig.getMyinfoKey(mContext);
			try {
				myinfo= AppConfig.getMyinfoKey(mContext);
				JSONObject jsonObject=new JSONObject(myinfo);
				JSONObject data2 =(JSONObject)jsonObject.get("data");
				String avatar=data2.getString("Avatar");
				String sex=data2.getString("Sex");
				if (sex.equals("1")) {
					img_sex.setImageDrawable(mContext.getDrawable(R.mipmap.icon_man));
				}else {
					img_sex.setImageDrawable(mContext.getDrawable(R.mipmap.icon_woman));
				}
				img_headicon.setImageUrl(avatar,imageLoader);//加载网络图
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

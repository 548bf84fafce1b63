/*
 * Hosts login and registration views in a two-page pager inside a dialog, then turns their success
 * callbacks into stored user info and a LoginSuccess or SwitchingLoginSuccess report to
 * Brasaria_Statics. Account login and single-use quick login report at once. Registration first
 * opens an email or phone binding dialog, chosen by
 * Brasaria_Statics.Brasaria_Authority_BindingMode. A quick login whose count is above one opens an
 * account-binding dialog first. The binding callbacks finish these flows using the shared fields
 * mBrasaria_UserInfo and RegistReq. isSwittch picks which pair of success and failure reports is
 * used, and setUserName_Pwd only takes effect if called before onCreate.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.brasaria_ViewPage;
import brasaria.tools.android.logs.Logs;

/***
 * User account manipulation
 * 
 */
public class Brasaria_Authority_Account extends Dialog implements
		View.OnClickListener {
	/**
	 * All four views are built in onCreate with this dialog's callbacks, so none of them exist
	 * before the dialog is created.
	 */
	private Brasaria_Authority_Login mLoginView;
	private Brasaria_Authority_Regist mRegistView;
	private Brasaria_Authority_Binding mBindingView;
	private Brasaria_Authority_Binding_Email mBindingEmail;
	private Context mContext;
	private static final String Log_Tag = "Authority_Login ==>";
	/**
	 * Created in onCreate and filled by whichever login or registration callback fires. The
	 * binding callbacks later save it and read its token, so its contents must survive until the
	 * binding dialog reports back.
	 */
	private Brasaria_UserInfo mBrasaria_UserInfo = null;
	/**
	 * Pager indexes of the two pages, matching the order in which onCreate adds the views to
	 * viewList.
	 */
	private static final int ViewPage_Login_Index = 0;
	private static final int ViewPage_Regist_Index = 1;
	/**
	 * Entrance codes passed to the binding dialogs and returned in their callbacks, so the
	 * callback knows whether to save and report from mBrasaria_UserInfo or from the entry model.
	 */
	private static final int Bind_Entrance_Type_Regist = 1;
	private static final int Bind_Entrance_Type_BindAccount = 2;
	/**
	 * Checked in onClick and dispatchKeyEvent as a page index, but the pager built in onCreate has
	 * only two pages.
	 */
	private static final int ViewPage_Regist_Phone = 4;

	private TextView mTitleLogin, mTitleRegist;
	private View mTitleLoginLine, mTitleRegistLine;
	private RelativeLayout mTitleLoginLay, mTitleRegistLay;
	private brasaria_ViewPage viewPager;// The list of the page container
	private List<View> viewList;// view data source

	/**
	 * JSON text of the server's "userInfo" object, handed as the second argument of every success
	 * report. If parsing throws, it keeps its previous value, which starts as null.
	 */
	private String RegistReq = null;
	/**
	 * When true, results go to SwitchingLoginSuccess and SwitchingLoginFail instead of
	 * LoginSuccess and LoginFail.
	 */
	private Boolean isSwittch = false;

	/**
	 * theme is a style resource id handed to Dialog. The context is kept for resource lookups and
	 * for the child views.
	 */
	public Brasaria_Authority_Account(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * mLoginView is assigned only in onCreate, so this must run after the dialog has been created.
	 */
	public void Login_TouristQuick() {
		Logs.i("info", "Login_Quick ++++++++++");
		Brasaria_Authority.hideDialog();
		mLoginView.Login_TouristQuick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		// Resources are resolved by name at run time through Brasaria_GetResId instead of through
		// generated R constants.
		setContentView(Brasaria_GetResId
				.GetId(mContext, "brasaria_account_login", "layout"));
		setCanceledOnTouchOutside(false);

		mBrasaria_UserInfo = new Brasaria_UserInfo();

		// The stored credentials are passed to the login view and then cleared, so a later
		// onCreate does not reuse them unless setUserName_Pwd is called again.
		mLoginView = new Brasaria_Authority_Login(mContext, mLogin_callback);
		mLoginView.setUserName_Pwd(UserName, UserPwd);
		UserName = null;
		UserPwd = null;

		mRegistView = new Brasaria_Authority_Regist(mContext, mRegist_callback);

		mBindingView = new Brasaria_Authority_Binding(mContext,
				mBinding_callback);
		mBindingEmail = new Brasaria_Authority_Binding_Email(mContext,
				mBindingEmail_callback);
		mTitleLogin = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_login_title_textView", "id"));
		mTitleRegist = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_title_textView", "id"));

		mTitleLoginLine = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_login_title_line", "id"));
		mTitleRegistLine = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_title_line", "id"));

		mTitleLoginLay = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_login_title", "id"));
		mTitleRegistLay = (RelativeLayout) findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_regist_title", "id"));

		mTitleLoginLay.setOnClickListener(this);
		mTitleRegistLay.setOnClickListener(this);

		viewPager = (brasaria_ViewPage) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_account_viewpage", "id"));
		viewList = new ArrayList<View>();// The data source
		viewList.add(mLoginView);
		viewList.add(mRegistView);
		// Paging is switched off on the custom pager, and pages change through setCurrentItem in
		// onClick.
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setCurrentItem(ViewPage_Login_Index);
		// Keeps the title tabs styled to match the selected page. Any position other than 0 is
		// treated as the registration page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {// Selected page Change
				if (position == ViewPage_Login_Index) {
					Title_show_login();
				} else {
					Title_show_Regist();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Each page's own View is used as its key: instantiateItem adds the view at child index 0 and
	 * returns it, so isViewFromObject is a plain identity test. destroyItem removes from the outer
	 * viewList, which is the same list the adapter was built with.
	 */
	public class MyPagerAdapter extends PagerAdapter {// adapter for the view pager
		public List<View> mListViews;

		public MyPagerAdapter(List<View> listViews) {
			this.mListViews = listViews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
	}

	/**
	 * Held only between setUserName_Pwd and onCreate, which hands them to the login view and then
	 * sets both to null.
	 */
	private String UserName, UserPwd;

	public void setUserName_Pwd(String username, String userpwd) {
		UserName = username;
		UserPwd = userpwd;
	}

	public void setIsSwittch(boolean isSwittch) {
		this.isSwittch = isSwittch;
	}

	/**
	 * Highlights the login tab and dims the registration tab. Title_show_Regist applies the
	 * reverse colours and backgrounds.
	 */
	private void Title_show_login() {
		mTitleLogin.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_color_white", "color")));
		mTitleRegist.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_login_titleline_grey", "color")));
		mTitleLoginLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_login_button_bg", "color")));
		mTitleRegistLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_login_button_bg_quick", "color")));

		mTitleLoginLay.setBackgroundResource(Brasaria_GetResId.GetId( mContext, "brasaria_login_title_bg_press", "drawable"));
		mTitleRegistLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_bg_normal", "drawable"));

	}

	private void Title_show_Regist() {
		mTitleLogin.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_login_titleline_grey","color")));
		mTitleRegist.setTextColor(mContext.getResources().getColor(Brasaria_GetResId.GetId(mContext, "brasaria_color_white", "color")));
		mTitleLoginLine.setBackgroundColor(mContext.getResources().getColor(Brasaria_GetResId.GetId( mContext, "brasaria_login_button_bg_quick","color")));
		mTitleRegistLine.setBackgroundColor(mContext.getResources().getColor(
						Brasaria_GetResId.GetId(mContext, "brasaria_color_white",
								"color")));

		mTitleLoginLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext,
				"brasaria_login_title_bg_normal", "drawable"));
		mTitleRegistLay.setBackgroundResource(Brasaria_GetResId.GetId(mContext,
				"brasaria_login_title_bg_press", "drawable"));
	}

	/**
	 * Switches page only when the tapped tab is not the current one, so tapping the tab that is
	 * already selected does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTitleLoginLay) {
			if (viewPager.getCurrentItem() == ViewPage_Regist_Index || viewPager.getCurrentItem() == ViewPage_Regist_Phone) {
				Title_show_login();
				viewPager.setCurrentItem(ViewPage_Login_Index);
			}
		} else if (v == mTitleRegistLay) {
			if (viewPager.getCurrentItem() == ViewPage_Login_Index) {
				Title_show_Regist();
				viewPager.setCurrentItem(ViewPage_Regist_Index);
			}
		}
	}

	/**
	 * Registration stores the new user in memory but neither saves it nor reports success. Both
	 * happen later in mBinding_callback or mBindingEmail_callback, which receive
	 * Bind_Entrance_Type_Regist as their entrance code.
	 */
	private Brasaria_Authority_Regist.Regist_callback mRegist_callback = new Brasaria_Authority_Regist.Regist_callback() {

		@Override
		public void Regist_Success(String token, JSONObject userinfo,
				boolean IsRemember, String pwd) {
			Brasaria_Toast.makeText(mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_net_Regist_success", "string")),
					Toast.LENGTH_SHORT);
			try {
				RegistReq = userinfo.getJSONObject("userInfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Save the user login
			mBrasaria_UserInfo.cleanUserInfo();
			mBrasaria_UserInfo.praseToBaseInfo(userinfo);
			mBrasaria_UserInfo.setUserPwd(pwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd);
			if (IsRemember) {
				mBrasaria_UserInfo.setUserLoginFlag(1);
			} else {
				mBrasaria_UserInfo.setUserLoginFlag(0);
			}
			// Whether the need to bind e-mail
			if (!Brasaria_Statics.IsNull(Brasaria_Statics.Brasaria_Authority_BindingMode) && Brasaria_Statics.Brasaria_Authority_BindingMode.equals("1")) {
				// This dialog is dismissed before the binding dialog is shown. The flow then
				// continues in the binding callback, which still uses this object's fields.
				dismiss();
				mBindingEmail.setType(Bind_Entrance_Type_Regist);
				mBindingEmail.show();
			} else {
				dismiss();
				mBindingView.setUserinfo(mBrasaria_UserInfo,Bind_Entrance_Type_Regist);
				mBindingView.show();
			}
		}
	};

	/**
	 * Unlike the plain registration path, phone registration saves the user and reports success
	 * straight away, with no binding step.
	 */
	private Brasaria_Authority_Regist_phone.Regist_Phone_callback mRegist_Phone_callback = new Brasaria_Authority_Regist_phone.Regist_Phone_callback() {
		@Override
		public void Regist_Success(String token, JSONObject userinfo,
				boolean isRemember, String pwd) {
			Brasaria_Toast.makeText(mContext,mContext.getString(Brasaria_GetResId.GetId(mContext,"brasaria_net_Regist_success", "string")),Toast.LENGTH_SHORT);
			try {
				RegistReq = userinfo.getJSONObject("userInfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Save the user login
			mBrasaria_UserInfo.cleanUserInfo();
			mBrasaria_UserInfo.praseToBaseInfo(userinfo);
			mBrasaria_UserInfo.setUserPwd(pwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd);
			if (isRemember) {
				mBrasaria_UserInfo.setUserLoginFlag(1);
			} else {
				mBrasaria_UserInfo.setUserLoginFlag(0);
			}
			Brasaria_Authority.hideDialog();
			Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
			if (!isSwittch) {
				Brasaria_Statics.LoginSuccess(
						mBrasaria_UserInfo.getUserToken(), RegistReq);
			} else {
				Brasaria_Statics.SwitchingLoginSuccess(
						mBrasaria_UserInfo.getUserToken(), RegistReq);
			}
		}
	};

	/**
	 * Handles both login kinds. type selects either the account path, which reports at once, or
	 * the quick path, which may first ask the user to bind an account.
	 */
	private Brasaria_Authority_Login.Login_callback mLogin_callback = new Brasaria_Authority_Login.Login_callback() {
		@Override
		public void Login_Success(int type, String token, JSONObject info,
				boolean IsRemember, String pwd) {
			JSONObject userinfo = null;
			try {
				// If "userInfo" is missing, the exception is only printed, userinfo stays null and
				// RegistReq keeps its previous value.
				userinfo = info.getJSONObject("userInfo");
				RegistReq = info.getJSONObject("userInfo").toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (type == Brasaria_Authority_Login.LOGIN_TYPE_ACCOUNT) {
				Brasaria_Toast.makeText(mContext,
						mContext.getString(Brasaria_GetResId.GetId(mContext,
								"brasaria_net_login_success", "string")),
						Toast.LENGTH_SHORT);
				Brasaria_Authority.hideDialog();
				// Save the user login
				mBrasaria_UserInfo.cleanUserInfo();
				mBrasaria_UserInfo.praseToBaseInfo(info);
				mBrasaria_UserInfo.setUserPwd(pwd);
				// The password is also written to the entry model's current userInfo, which is
				// then replaced by mBrasaria_UserInfo a few lines below.
				Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd);
				if (IsRemember) {
					mBrasaria_UserInfo
							.setUserLoginFlag(1);
				} else {
					mBrasaria_UserInfo
							.setUserLoginFlag(0);
				}
				// From here on, the entry model's userInfo is the same object as
				// mBrasaria_UserInfo, so later changes to either are seen through both.
				Brasaria_Entry_Model.getInstance().userInfo = mBrasaria_UserInfo;
				Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
				// The float frame is shown with the user name, whereas the quick path shows a
				// tourist tip string instead.
				Brasaria_Authority_FloatFrame
						.getInstance()
						.Show(Brasaria_Entry_Model.mActivity,
								Brasaria_Entry_Model.getInstance().userInfo
										.getUserName());
				if (!isSwittch) {
					Brasaria_Statics.LoginSuccess(token, userinfo.toString());
				} else {
					Brasaria_Statics.SwitchingLoginSuccess(token,
							userinfo.toString());
				}
			} else if (type == Brasaria_Authority_Login.LOGIN_TYPE_QUICK) {// quick
				// Number of quick logins recorded for this user id, read from
				// Brasaria_Account_QuickLogin_Data. It stays 0 if the id cannot be read.
				int Login_num = 0;
				try {
					Login_num = Brasaria_Account_QuickLogin_Data.getLogin_num(userinfo.getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mBrasaria_UserInfo.cleanUserInfo();
				mBrasaria_UserInfo.praseToBaseInfo(info);
				// The quick user is marked with type 1 and given a fixed literal password before
				// being saved.
				mBrasaria_UserInfo.setUserType(1); 
				mBrasaria_UserInfo.setUserPwd("123456");
				if (IsRemember) {
					mBrasaria_UserInfo.setUserLoginFlag(1);
				} else {
					mBrasaria_UserInfo.setUserLoginFlag(0);
				}
				Brasaria_Entry_Model.getInstance().userInfo = mBrasaria_UserInfo;
				Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
				// For example, a Login_num of 2 opens the account-binding dialog, which finishes
				// through mBindingAccount_callback. A Login_num of 0 or 1 reports success here.
				if(Login_num > 1){
					Brasaria_Authority_Binding_Account bindingAccount = new Brasaria_Authority_Binding_Account(mContext, mBindingAccount_callback, Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
					Logs.i("info11", " userinfo ==========　" + info.toString());
					bindingAccount.setUserInfo(token, info);
					bindingAccount.show();
				}else{
					Brasaria_Authority.hideDialog();
					Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_loginsuccess_tip_tourist"));
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(token, userinfo.toString());
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(token, userinfo.toString());
					}
				}
			}
		}
	};
	
	/**
	 * Replaces RegistReq with the JSON returned by the account-binding dialog. It then opens email
	 * or phone binding with the BindAccount entrance, using the same mode test as registration.
	 */
	private Brasaria_Authority_Binding_Account.BindingAccount_callback mBindingAccount_callback = new Brasaria_Authority_Binding_Account.BindingAccount_callback() {
		@Override
		public void callback(JSONObject userinfo) {
			Logs.i("info", "mBindingAccount_callback ex1111  userinfo  == " + userinfo.toString());
			RegistReq = userinfo.toString();
			if(!Brasaria_Statics.IsNull(Brasaria_Statics.Brasaria_Authority_BindingMode) && Brasaria_Statics.Brasaria_Authority_BindingMode.equals("1")){
				Logs.i("info", "mBindingAccount_callback   绑定邮箱 ");
				dismiss();
				mBindingEmail.setType(Bind_Entrance_Type_BindAccount);
				mBindingEmail.show();
			}else{
				Logs.i("info", "mBindingAccount_callback   绑定手机号 " + "viewPager = " + viewPager);
				dismiss();
				mBindingView.setUserinfo(mBrasaria_UserInfo, Bind_Entrance_Type_BindAccount);
				mBindingView.show();
			}
		}
	};

	/**
	 * The Regist entrance saves and reports with mBrasaria_UserInfo's token for both BOUND and
	 * SKIP. Any other type only dismisses the binding view.
	 */
	private Brasaria_Authority_Binding.Binding_callback mBinding_callback = new Brasaria_Authority_Binding.Binding_callback() {
		@Override
		public void callback(int type, int entrance) {
			if (entrance == Bind_Entrance_Type_Regist) {// 注册页面进入
				mBindingView.dismiss();
				if (type == Brasaria_Authority_Binding.BINDING_TYPE_BOUND) {
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				} else if (type == Brasaria_Authority_Binding.BINDING_TYPE_SKIP) {
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {

						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}
			} else {// 绑定多帐号页面进入，其他页面进入
				mBindingView.dismiss();
				Brasaria_Authority.hideDialog();
				Brasaria_Authority_FloatFrame
						.getInstance()
						.Show(Brasaria_Entry_Model.mActivity,
								Brasaria_Entry_Model.getInstance().userInfo
										.getUserName());
				if (!isSwittch) {
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model
							.getInstance().userInfo.getUserToken(), RegistReq);
				} else {
					Brasaria_Statics.SwitchingLoginSuccess(Brasaria_Entry_Model
							.getInstance().userInfo.getUserToken(), RegistReq);
				}
			}
		}
	};

	/**
	 * Mirrors mBinding_callback for the email dialog, and compares type against the constants
	 * declared on Brasaria_Authority_Binding.
	 */
	private Brasaria_Authority_Binding_Email.BindingEmail_callback mBindingEmail_callback = new Brasaria_Authority_Binding_Email.BindingEmail_callback() {
		@Override
		public void callback(int type, int entrance) {
			if (entrance == Bind_Entrance_Type_Regist) {// 注册页面进入
				mBindingEmail.dismiss();
				if (type == Brasaria_Authority_Binding.BINDING_TYPE_BOUND) {
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				} else if (type == Brasaria_Authority_Binding.BINDING_TYPE_SKIP) {
					Brasaria_Authority.hideDialog();
					Brasaria_UserInfo.save(mContext, mBrasaria_UserInfo);
					if (!isSwittch) {
						Brasaria_Statics.LoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					} else {
						Brasaria_Statics.SwitchingLoginSuccess(
								mBrasaria_UserInfo.getUserToken(), RegistReq);
					}
				}
			} else {// 绑定多帐号页面进入，其他页面进入
				mBindingEmail.dismiss();
				Brasaria_Authority.hideDialog();
				Brasaria_Authority_FloatFrame
						.getInstance()
						.Show(Brasaria_Entry_Model.mActivity,
								Brasaria_Entry_Model.getInstance().userInfo
										.getUserName());
				if (!isSwittch) {
					Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model
							.getInstance().userInfo.getUserToken(), RegistReq);
				} else {
					Brasaria_Statics.SwitchingLoginSuccess(Brasaria_Entry_Model
							.getInstance().userInfo.getUserToken(), RegistReq);
				}
			}
		}
	};

	/**
	 * Swallows Back, Menu and Search presses so Dialog's default handling, including cancel on
	 * Back, never runs. Back is acted on only when the key is released.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "Brasaria_Authority_Account  dispatchKeyEvent event == "
				+ event.getAction());
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Logs.i("info",
						"Brasaria_Authority_Account  dispatchKeyEvent Brasaria_Authority.hideDialog == ");
				Brasaria_Authority.hideDialog();
				// The shown code only ever selects pages 0 and 1, so this test passes on every
				// Back release and a failure or switching failure is reported.
				if (viewPager.getCurrentItem() == ViewPage_Login_Index
						|| viewPager.getCurrentItem() == ViewPage_Regist_Index
						|| viewPager.getCurrentItem() == ViewPage_Regist_Phone) {
					if (!isSwittch) {
						// Passes the numeric code 11 together with a localized cancel message
						// looked up by resource name.
						Brasaria_Statics.LoginFail(11,Brasaria_GetResId.GetString(mContext, "brasaria_LoginFail_Login_Cancel"));
					} 
					else {
						Brasaria_Statics.SwitchingLoginFail();
					}
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		// Every other key goes through the normal Dialog dispatch.
		return super.dispatchKeyEvent(event);
	}
}

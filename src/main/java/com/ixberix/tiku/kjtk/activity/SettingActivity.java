/*
 * Builds the settings screen: the account rows, feedback, a phone hotline, a manual update check,
 * four follow buttons and a grid of other recommended apps. init wires the views once and fills
 * the grid from parallel arrays, leaving out the entry whose id matches the current projectId.
 * onResume switches the account rows to match the stored login flag each time the screen comes
 * back. Tapping a grid entry goes through jumpRecApp, which either opens the installed app after a
 * confirm dialog or hands the download to UpdateManager. Update checks go through the Umeng update
 * agent with its auto popup turned off, so this class decides what to show.
 */
package com.ixberix.tiku.kjtk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberix.tiku.kjtk.R;
import com.ixberix.tiku.kjtk.SharedPreferenceManager;
import com.ixberix.tiku.kjtk.adapter.SetBaseAdapter;
import com.ixberix.tiku.kjtk.url.URLSet;
import com.ixberix.tiku.kjtk.view.MyDialog;
import com.ixberix.update.UpdateManager;
import com.ixberix.utils.SystemUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView mUserName;

	private View mAccountsManagerView;
	private View mNickNameView;
	private View mReportProblemView;
	private View mUpdateVersionView;
	private Button mBtn_LogOut;
	public static ProgressDialog mMyDialog;
	boolean isclickWifi = false;
	private View mHotLine;
	private View mAccountSecurityView;
	private GridView mRecAppView;
	private ImageView mNewVersionPoint;
	/**
	 * These arrays are read by the same index i in init, so every entry at one index describes one
	 * app; they must stay the same length (four) and in the same order.
	 */
	private int[] appId = new int[] {0, 14, 8, 5};
	/**
	 * Only two URLs: index 0 of the app arrays takes the first, every other index takes the
	 * second.
	 */
	private String[] downApkUrl = new String[] { URLSet.DOWN_APK ,URLSet.UPDATE_APK};
	private String[] recAppName = new String[] {"远航网校","会计职称题库","CPA题库","会计从业题库" };
	private String[] downApkName = new String[] {"gaodun","gaodun_tiku_kjzc","gaodun_tiku_cpa","gaodun_tiku_kjcy" };
	private String[] appPackage = new String[] {"com.xbcx.gdwx","com.ixberix.tiku.kjzc","com.ixberix.tiku.cpa","com.ixberix.tiku.kjcy" };
	private String[] startAppPackage = new String[] {"com.xbcx.gdwx.activity.WelcomeActivity","com.ixberix.tiku.kjzc.MainActivity","com.ixberix.tiku.cpa.MainActivity","com.ixberix.tiku.kjcy.MainActivity" };
	private TextView tv_new_version;

	private int[] recAppImg = new int[] { R.drawable.icon_rec_app,
										  R.drawable.icon_kjzc,
										  R.drawable.icon_cpa,
										  R.drawable.icon_kjcy};
	
	/**
	 * Created in init and used later by jumpRecApp to show the download dialog when a recommended
	 * app is not installed.
	 */
	private UpdateManager um;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		init();
	}

	private void init() {
		addTextInTitle(R.string.setting);
		mUserName = (TextView) this.findViewById(R.id.userAccounts);
		tv_new_version = (TextView) this.findViewById(R.id.tv_new_version);
		tv_new_version.setText(getString(R.string.update)+" V"+getVersion());
		mReportProblemView = findViewById(R.id.ReportProblemView);
		mReportProblemView.setOnClickListener(this);
		mAccountsManagerView = findViewById(R.id.accountsManagerView);
		mAccountsManagerView.setOnClickListener(this);
		mNickNameView = findViewById(R.id.nickNameView);
		mBtn_LogOut = (Button) this.findViewById(R.id.btn_LogOut);
		mBtn_LogOut.setOnClickListener(this);
		mUpdateVersionView = findViewById(R.id.updateVersionView);
		mUpdateVersionView.setOnClickListener(this);
		mHotLine = findViewById(R.id.hotLine);
		mHotLine.setOnClickListener(this);
		mAccountSecurityView = findViewById(R.id.accountSecurityView);
		mAccountSecurityView.setOnClickListener(this);
		um = new UpdateManager(this);
		
		mRecAppView = (GridView) findViewById(R.id.recAppView);
		RecAppAdapter recAppAdapter = new RecAppAdapter(this);
		mRecAppView.setAdapter(recAppAdapter);
		// Set in both branches below before use, so it needs no initial value.
		String urlSet;
		
		// When projectId is null or empty, nothing is added and the grid stays empty. Example:
		// projectId "14" skips index 1, so the grid shows indices 0, 2 and 3.
		for (int i = 0; i < recAppName.length; i++) {
			if(projectId!=null&&!projectId.equals("")){
				int pid = Integer.parseInt(projectId);
				if (pid != appId[i]) {
					// Index 0 is the only entry that uses downApkUrl[0].
					if(i==0){
						urlSet = downApkUrl[0];
					}else{
						urlSet = downApkUrl[1];
					}
					AppInfo appInfo = new AppInfo(appId[i], recAppName[i],
							recAppImg[i],appPackage[i],startAppPackage[i],urlSet,downApkName[i]);
					recAppAdapter.addItem(appInfo);
				}
			}
		}
		// Items were added after setAdapter, so the grid has to be told to redraw.
		recAppAdapter.notifyDataSetChanged();

		mNewVersionPoint = (ImageView) findViewById(R.id.img_new_version);
		// The static flag is read only here, at creation. A later change to it is not shown until
		// the activity is created again.
		if (UpdateManager.isNewVersion) {
			mNewVersionPoint.setVisibility(View.VISIBLE);
		} else {
			mNewVersionPoint.setVisibility(View.GONE);
		}

		// All four follow buttons pass their own view id, and showADialog uses that id to pick
		// which account name to copy.
		findViewById(R.id.xeixin1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showADialog(view.getId());
			}
		});

		findViewById(R.id.xeixin2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showADialog(view.getId());
			}
		});
		findViewById(R.id.xeixin3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showADialog(view.getId());
			}
		});
		findViewById(R.id.xeixin4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showADialog(view.getId());
			}
		});
	}

	protected void showADialog(final int id){
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
		.setTitle(R.string.follow_wein_public_number)
		.setMessage("公众号已复制，请点击“去关注”")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("去关注", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The copy happens only when the positive button is pressed, so cancelling leaves
				// the clipboard as it was.
				ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);    
				switch (id) {
				case R.id.xeixin1:
					cmb.setText("gaoduncy");
					break;
				case R.id.xeixin2:
					cmb.setText("gaodunzhicheng");
					break;
				case R.id.xeixin3:
					cmb.setText("gaoduncpa");
					break;
				case R.id.xeixin4:
					cmb.setText("gaoduntiku");
					break;

				// An unmatched id leaves the clipboard unchanged, but the app is still launched
				// below.
				default:
					break;
				}

				startWeiXin();
			}
		}).show();
	}

	@Override
	protected void onResume() {
		// The flag is stored as the string "true", not a boolean, and a missing value counts as
		// logged out.
		if (SharedPreferenceManager.getSharedPreferences(this)
				.getString(SharedPreferenceManager.LOGGED, "false")
				.equals("true")) {
			mNickNameView.setVisibility(View.VISIBLE);
			mAccountsManagerView.setVisibility(View.GONE);
			// With a null default, an absent name leaves the label with whatever text it already
			// had.
			String uString = getAESSharedPreData(this,
					SharedPreferenceManager.USER_NAME, null);
			if (uString != null) {
				mUserName.setText(uString);
			}
		} else {
			mNickNameView.setVisibility(View.GONE);
			mAccountsManagerView.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	protected void onCreateAttribute(BaseAttribute ba) {
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		// One empty intent is shared by every branch; startActivity(i, Class) from the base class
		// fills in the target.
		final Intent i = new Intent(); // 定义一个意图
		switch (v.getId()) {
		case R.id.accountsManagerView:
			// 账号管理
			startActivity(i, LoginActivity.class);
			break;
		case R.id.ReportProblemView:
			// 意见反馈
			startActivity(i, FeedBackActivity.class);
			break;
		case R.id.btn_LogOut:
			// Login state is cleared first, then this screen is finished so Back cannot return to
			// a logged-in settings page.
			commitLoginOut();
			startActivity(i, LoginActivity.class);
			this.finish();
			this.overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			break;
		case R.id.updateVersionView:
			// 更新版本
			if (!SystemUtils.isFastDoubleClick()) {
				update();
			}
			break;
		case R.id.hotLine:
			// 拨打热线
			callPhone(this, gdwxPhoneNumber);
			break;
		case R.id.accountSecurityView:
			// 账户安全
			startActivity(i, AccountSecurityActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a fixed launcher component of another app by its explicit name. If that app is
	 * missing, startActivity throws; the error is caught and only printed, so the user sees
	 * nothing.
	 */
	private void startWeiXin(){
		try {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void update() {
		// Auto popup is off so that the listener below decides what to show for each result.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only statuses 0, 1 and 3 give feedback; any other status is ignored without a
				// message.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(
							getApplicationContext(), updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(getApplicationContext(), "已是最新版本",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(getApplicationContext(), "超时",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		// The check runs asynchronously, and its result arrives through the listener set just
		// above.
		UmengUpdateAgent.update(this);
	}


	/**
	 * Feeds the title text in init. On a lookup failure it returns an empty string, so the label
	 * ends in a bare "V".
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

       /**
        * Grid adapter that shows each AppInfo as a text label with its icon drawn above it, and
        * sends taps to jumpRecApp.
        */
       private class RecAppAdapter extends SetBaseAdapter<AppInfo> {

              private class ViewHolder {
                     TextView appView;
              }

              private Context ctx;

              public RecAppAdapter(Context context) {
                      ctx = context;
              }

              @Override
              public View getView(int position, View convertView, ViewGroup parent) {

                     ViewHolder vh;
                     // A recycled convertView already carries its ViewHolder in its tag, which
                     // avoids calling findViewById again.
                     if (convertView == null) {
                            vh = new ViewHolder();
                            convertView = LayoutInflater.from(ctx).inflate(
                                R.layout.item_rec_app, null);
                            vh.appView = (TextView) convertView
                                .findViewById(R.id.tv_app_name);
                            convertView.setTag(vh);
                     } else {
                            vh = (ViewHolder) convertView.getTag();
                     }
                     AppInfo applogo = getItem(position);
                     String name = applogo.getName();
                     vh.appView.setText(name);
                     // setCompoundDrawables draws using the drawable's own bounds, so they are set
                     // here first; without them the icon would have zero size.
                     Drawable icon = getResources().getDrawable(
                            applogo.getIconRes());
                     icon.setBounds(0, 0, icon.getMinimumWidth(),icon.getMinimumHeight());
                     vh.appView.setCompoundDrawables(null, icon, null, null);
                     // The item is stored on the view, so the listener reads the AppInfo bound to
                     // it now, even after the row has been recycled for another position.
                     vh.appView.setTag(applogo);
                     vh.appView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            AppInfo appInfo = (AppInfo) v.getTag();
                            jumpRecApp(appInfo);
                     }
                     });

                      return convertView;
               }

	}
	
	/**
	 * 功能：跳转"推荐应用"
	 */
	private void jumpRecApp(final AppInfo appInfo) {
		// Lists every launcher activity on the device and looks for one whose package equals the
		// app's package and whose class name ends with the stored start name.
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent();
		mainIntent.setAction(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		boolean flag_exist = false;
		for (ResolveInfo resolveInfo : resolveInfos) {
			String nameapp = resolveInfo.activityInfo.name;
			String namepack = resolveInfo.activityInfo.packageName;
			System.out.println(namepack);
			// The loop does not stop at a match; any one match is enough to set the flag.
			if(namepack.equals(appInfo.getPackageName()) && nameapp.endsWith(appInfo.getStartName())) {
				flag_exist = true;
			}		
		}	
		
		if(flag_exist) {
			MyDialog md = new MyDialog(this, R.style.dialog,new MyDialog.OnConfirmClickListener() {
				
				@Override
				public void confirm() {
					Intent intent=new Intent();                         
					// Uses an explicit component made from the stored package and full class name,
					// so only that activity is launched.
					intent.setComponent(new ComponentName(appInfo.packageName, appInfo.startName));                         
					startActivity(intent);
				}
			}, getString(R.string.btn_yes),
			   getString(R.string.btn_cancel_exam), 
			   getString(R.string.jump_gdwx,appInfo.getName()), true);
			md.show();
                       
		} else {
			// When the app is not found, the stored URL and file name go to UpdateManager to offer
			// a download.
			um.DownloadApkDialog(appInfo.getUrlSet(),appInfo.getDownName());
		}  
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Immutable data holder for one recommended app. All fields are set only through the
	 * constructor, and the order of its arguments must follow the order used in init.
	 */
	class AppInfo {
		int id;
		String name;
        int iconRes;
        String packageName;
        String startName;
        String urlSet;
        String downName;

        public AppInfo(int id, String name, int iconRes,String packageName, String startName,String urlSet,String downName) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
            this.packageName = packageName;
            this.startName = startName;
            this.urlSet = urlSet;
            this.downName = downName;
        }

    	public int getId() {
    		return id;
    	}

    	public String getName() {
    		return name;
    	}
       
        public int getIconRes() {
                return iconRes;
        }
        
        public String getPackageName() {
              return packageName;
      }
        
        public String getStartName() {
            return startName;
       	}
        
        public String getUrlSet() {
            return urlSet;
        }
        
        public String getDownName() {
            return downName;
        }
    }
	
}

/*
 * Settings screen for the current master device: it loads the cached MasterDetail from AccountUtil
 * and shows its name, Wi-Fi, baby name, sound, version and four switches (move detection, user
 * enter remind, auto defence, night mode). Each user action sends a request through ApiHelper and
 * only on success changes the switch, the shared masterDetail field and the cache via
 * AccountUtil.setMasterDetail. Version checks go through UpdateModel, whose results land in
 * updateListener; the firstVersionCheck flag decides whether a result is shown with toasts and a
 * dialog or handled quietly. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, refreshes views or restarts the version check when other components report changes. A
 * hidden touch counter on the root container reveals the about row after seven quick touches.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.BaseHelper;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.configwifi.entity.GetBabyInfoRsp;
import com.minonix.pudding.dialog.InputDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dialog.TimePickerDialog;
import com.minonix.pudding.dialog.UnbindManagerDialog;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.model.ControlDefenceReq;
import com.minonix.pudding.model.GetMasterMaxVersionRsp;
import com.minonix.pudding.model.MasterStatusSwitch;
import com.minonix.pudding.model.NightModeSetReq;
import com.minonix.pudding.model.RestartMasterData;
import com.minonix.pudding.model.SecurityTimeReq;
import com.minonix.pudding.model.TransManagerReq;
import com.minonix.pudding.model.UnbindPuddingReq;
import com.minonix.pudding.model.UpdateMasterName;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.GuardTime;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.NightMode;
import com.minonix.pudding.model.data.NightModeTime;
import com.minonix.pudding.model.data.User;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.util.DialogUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.SerialUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SettingNomalActivity extends DBaseActivity implements
		View.OnClickListener {

	/**
	 * Used both as the log tag and as the request tag passed with every ApiHelper call made from
	 * this screen.
	 */
	private static final String TAG = "SettingNomalActivity";

	private ImageView moveDetectionSwitch;
	private ImageView userEnterRemindSwitch;
	private View netConfigLayout;
	private TextView masterNameText;
	private ImageView defenceSwitch;
	private View defenceTimeLayout;
	private TextView controlTimeText;
	private View userEnterRemindLayout;
	private View controlDefenceLayout;
	private View rootView;
	private TextView masterWifiText;
	private TextView controlDefenceText;
	private ScrollView scrollView;
	private View masterNameLayout;
	private View masterSoundLayout;
	/**
	 * Shared progress dialog for restart, delete and manager transfer; showProgress reuses it
	 * while it is showing, and its dismiss listener sets this field back to null, so a dismissed
	 * dialog is never shown again.
	 */
	private ProgressView progressView;
	private View skipIcon;
	private View skipNetIcon;
	private TextView textControlDefence;
	private TextView textUserEnterRemind;
	private View skipControlTimeIcon;
	private TextView soundText;
	private TextView masterVersionText;
	/**
	 * True once the hidden seven-touch gesture has been completed, now or in an earlier session;
	 * it decides whether the touch listener is attached and whether the about row is visible.
	 */
	private boolean versionShown;
	private TextView babyNameText;
	private TextView masterUpdateText;
	private ImageView updateDotImage;
	private TextView updateTipText;
	private View aboutLayout;
	/**
	 * Consecutive touches counted by touchListener; counting restarts when more than one second
	 * passes between two touches.
	 */
	private int touchCount;
	private UpdateModel updateModel;
	/**
	 * True while the next version check result should be handled quietly, with no toast and no
	 * update dialog. It starts true, becomes false after the first result or when the user taps
	 * the update row, and is set back to true by either force-update result broadcast.
	 */
	private boolean firstVersionCheck;
	/**
	 * Whether the last successful version check listed modules to update; the update row uses it
	 * to keep the dot visible while a manual re-check runs.
	 */
	private boolean hasModuleUpdates;
	/**
	 * Cached detail of the current master, loaded by refreshMasterInfo; successful requests edit
	 * this object and then write it back with AccountUtil.setMasterDetail, which keeps the views
	 * and the cache in step.
	 */
	private MasterDetail masterDetail;
	/**
	 * Set to true on the timer thread one second after the last touch; the next touch then resets
	 * the count to zero before counting itself.
	 */
	private boolean canResetTouchCount;
	private ApiHelper apiHelper;
	/**
	 * Feature notes of the pending module updates, joined with line breaks by
	 * handleVersionResponse and shown in the update dialog.
	 */
	private String updateMessage;
	/**
	 * Kept so showUpdateDialog can refuse to open a second dialog over one that is still visible.
	 */
	private UpdateMasterDialog updateMasterDialog;
	private boolean isManagerRole;
	/**
	 * One-shot timer replaced on every touch; cancelling it before it fires is what lets quick
	 * consecutive touches keep adding up.
	 */
	private Timer touchResetTimer;
	private ImageView nightModeSwitch;
	private View nightModeTimeLayout;
	private TextView nightModeTimeText;
	/**
	 * Receiver for the master broadcasts; null when none is registered, which is what
	 * unregisterMasterReceiver checks.
	 */
	private MasterDetailReceiver masterDetailReceiver;


	/**
	 * Order matters: initViews creates updateModel and finds the views, so it must run before
	 * refreshMasterInfo fills them and before checkMasterVersion uses the model. Registering the
	 * receiver first is fine, because a receiver registered without a handler gets its broadcasts
	 * on the main thread, after onCreate returns. Any exception is printed and reported to
	 * analytics instead of crashing the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventAgent.onEvent("48");
		try {
			setContentView(R.layout.act_setting_nomal);
			registerMasterReceiver();
			apiHelper = ApiHelper.getInstance();
			initViews();
			refreshMasterInfo();
			applyActionBarTitle();
			IntentUtil.startNetworkService(getApplicationContext());
			checkMasterVersion();
			loadBabyInfo();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Re-reads the baby name and the sound label each time the screen comes back, so values
	 * changed while it was in the background show up. A timbre of "NANNAN" in any letter case
	 * selects one label; any other value, null included, selects the default label.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (masterDetail != null) {
			BabyInfoData babyInfoData = AccountUtil
					.getCurrentBabyInfoData(masterDetail.getId());
			if (babyInfoData != null) {
				babyNameText.setText(babyInfoData.getNickname());
			}
			// 更新音色显示
			if ("NANNAN"
					.equalsIgnoreCase(masterDetail.getTimbre())) {
				soundText.setText(R.string.title_sound_setting_tip4);
			} else {
				soundText.setText(R.string.title_sound_setting_tip1);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A new intent delivered to this running instance closes the shared progress dialog if one is
	 * still open.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		hideProgress();
	}

	/**
	 * Besides finding views, this creates updateModel with updateListener as its callback and
	 * marks the first version check as quiet. The root touch listener is attached only while the
	 * about row is still locked. The version label appends one of two environment labels, chosen
	 * by whether AppConfig.URL_HOST contains "dev".
	 */
	private void initViews() {
		updateModel = new UpdateModel(updateListener);
		firstVersionCheck = true;
		moveDetectionSwitch = (ImageView) findViewById(R.id.switch_move_dete);
		userEnterRemindSwitch = (ImageView) findViewById(R.id.switch_user_enter_remind);
		netConfigLayout = findViewById(R.id.layout_net_config);
		masterNameText = (TextView) findViewById(R.id.master_name);
		defenceSwitch = (ImageView) findViewById(R.id.switch_control_defence);
		defenceTimeLayout = findViewById(R.id.layout_defence_time);
		controlTimeText = (TextView) findViewById(R.id.control_time);
		userEnterRemindLayout = findViewById(R.id.layout_user_enter_remind);
		controlDefenceLayout = findViewById(R.id.layout_control_defence);
		rootView = findViewById(R.id.root_view);
		masterWifiText = (TextView) findViewById(R.id.master_wifi);
		controlDefenceText = (TextView) findViewById(R.id.control_defence);
		scrollView = (ScrollView) findViewById(jc.sky.R.id.scrollView);
		skipIcon = findViewById(R.id.icon_skip);
		skipNetIcon = findViewById(R.id.icon_skip_net);
		textControlDefence = (TextView) findViewById(R.id.text_control_defence);
		textUserEnterRemind = (TextView) findViewById(R.id.text_user_enter_remind);
		skipControlTimeIcon = findViewById(R.id.icon_skip_control_time);
		masterVersionText = (TextView) findViewById(R.id.master_version);
		babyNameText = (TextView) findViewById(R.id.baby_name);
		masterUpdateText = (TextView) findViewById(R.id.master_update_text);
		updateDotImage = (ImageView) findViewById(R.id.im_dot);
		updateTipText = (TextView) findViewById(R.id.update_tip);
		findViewById(R.id.layout_master_update).setOnClickListener(this);
		findViewById(R.id.layout_baby).setOnClickListener(this);
		// Persisted flag, so a user who unlocked the about row earlier does not have to repeat the
		// gesture.
		versionShown = SharedPreferencesUtil.isSettingShowVersion();
		// 如果没有显示版本，则设置监听，不显示则不监听
		if (!versionShown) {
			findViewById(R.id.root_container)
					.setOnTouchListener(touchListener);
		}
		TextView versionText = (TextView) findViewById(R.id.version);
		versionText
				.setText(getResources()
						.getString(
								R.string.version,
								Util.getVersionName(this)
										+ "："
										+ "版本："
										+ ((AppConfig.URL_HOST
												.contains("dev")) ? "开发环境"
												: "测试环境")));

		aboutLayout = findViewById(R.id.layout_about);
		
		nightModeSwitch = (ImageView)findViewById(R.id.switch_night_mode);
		nightModeTimeLayout = findViewById(R.id.layout_night_mode_time);
		nightModeTimeText = (TextView)findViewById(R.id.night_mode_time);
	
		bindListeners();
	}

	/**
	 * Runs from initViews and again on every updateMasterDetail broadcast; setOnClickListener
	 * replaces any earlier listener, so repeating it does not stack handlers. It also looks up the
	 * name and sound rows and soundText, which onResume reads.
	 */
	private void bindListeners() {
		moveDetectionSwitch.setOnClickListener(this);
		userEnterRemindSwitch.setOnClickListener(this);
		netConfigLayout.setOnClickListener(this);
		masterNameLayout = findViewById(R.id.layout_master_name);
		masterSoundLayout = findViewById(R.id.layout_master_sound);
		soundText = (TextView) findViewById(R.id.master_sound);
		findViewById(R.id.layout_master_info).setOnClickListener(this);
		findViewById(R.id.layout_master_restart).setOnClickListener(this);
		findViewById(R.id.layout_master_logout).setOnClickListener(this);
		findViewById(R.id.layout_master_version).setOnClickListener(this);
		defenceSwitch.setOnClickListener(this);
		defenceTimeLayout.setOnClickListener(this);

		masterNameLayout.setOnClickListener(this);
		masterSoundLayout.setOnClickListener(this);
		
		// This only ever makes the about row visible; nothing in this class hides it again.
		if (versionShown) {
			aboutLayout.setVisibility(View.VISIBLE);
		}
		
		nightModeSwitch.setOnClickListener(this);
		nightModeTimeLayout.setOnClickListener(this);
	}

	/**
	 * Fills every master-dependent view from the cached MasterDetail in AccountUtil; called on
	 * create and on master detail, online and offline broadcasts. The Wi-Fi name shows only while
	 * the master is online. Only the first guard period and the first night-mode period are
	 * displayed, each formatted by DateUtil.getSecTime from its start and end.
	 */
	private void refreshMasterInfo() {
		isManagerRole = AccountUtil.isCurrManager();
		masterDetail = AccountUtil.getCurrentMaster();
		if (masterDetail.isOnline()) {
			masterWifiText.setText(masterDetail.getWifissid());
		} else {
			masterWifiText.setText(R.string.not_wifi);
		}

		masterNameText.setText(masterDetail.getName());
		if (masterDetail.getMoveDetection() == 1) {
			moveDetectionSwitch.setSelected(true);
		} else {
			moveDetectionSwitch.setSelected(false);
		}
		if (masterDetail.getUserEnterRemind() == 1) {
			userEnterRemindSwitch.setSelected(true);
		} else {
			userEnterRemindSwitch.setSelected(false);
		}
		boolean isCurrentAutoDenfense = masterDetail.isAutoDenfense();
		defenceSwitch.setSelected(isCurrentAutoDenfense);

		// The defence time row is shown only while auto defence is on, so it follows the switch
		// state.
		if (isCurrentAutoDenfense) {
			defenceTimeLayout.setVisibility(View.VISIBLE);
		} else {
			defenceTimeLayout.setVisibility(View.GONE);
		}
		ArrayList<GuardTime> guardTimes = masterDetail.getGuardTimes();
		if (guardTimes != null && !guardTimes.isEmpty()) {
			GuardTime guardTime = guardTimes.get(0);
			String start = guardTime.getStart();
			String end = guardTime.getEnd();
			String secTime = DateUtil.getSecTime(start, end);
			controlTimeText.setText(secTime);
		}
		
		NightMode nightMode = masterDetail.getNightMode();
		// 没有免打扰信息时按开启显示
		boolean nightModeOn = true;
		if(nightMode != null) {
			// State "1" means on; any other value, null included, means off.
			nightModeOn = "1".equals(nightMode.getState())?true:false;
			ArrayList<NightModeTime> nightModeTimes = nightMode.getNightModeTimes();
			if(nightModeTimes != null && !nightModeTimes.isEmpty()) {
				NightModeTime nightModeTime = nightModeTimes.get(0);
				String startString = nightModeTime.getStart();
				String endString = nightModeTime.getEnd();
				String secTimeString = DateUtil.getSecTime(startString, endString);
				nightModeTimeText.setText(secTimeString);
			}
		}
		nightModeSwitch.setSelected(nightModeOn);
		// Same rule as the defence row: the night-mode time row follows the switch.
		if(nightModeOn) {
			nightModeTimeLayout.setVisibility(View.VISIBLE);
		}else {
			nightModeTimeLayout.setVisibility(View.GONE);
		}

		// For every role the read-only labels are hidden and the interactive switches and arrow
		// shown.
		textControlDefence.setVisibility(View.GONE);
		textUserEnterRemind.setVisibility(View.GONE);
		skipIcon.setVisibility(View.VISIBLE);
		userEnterRemindSwitch.setVisibility(View.VISIBLE);
		defenceSwitch.setVisibility(View.VISIBLE);
		skipControlTimeIcon.setVisibility(View.VISIBLE);
		refreshBabyName();
	}

	/**
	 * Leaves the label unchanged when no baby info is cached for this master id.
	 */
	private void refreshBabyName() {
		BabyInfoData babyInfoData = AccountUtil
				.getCurrentBabyInfoData(masterDetail.getId());
		if (babyInfoData != null) {
			babyNameText.setText(babyInfoData.getNickname());
		}
	}

	private boolean isMasterUpdating() {
		return Util.isMasterUpdateing();
	}

	/**
	 * 重置主宠正在升级的时间
	 */
	private void resetUpdatingTime() {
		SharedPreferencesUtil.resetMasterUpdateingTime();
	}

	/**
	 * 检测主宠跟新的状态
	 */
	private void checkUpdatingState() {
		if (!isMasterUpdating()) {// 已经升级完成
			resetUpdatingTime();
		} else {// 正在升级中
			refreshUpdatingTip();
		}
	}

	/**
	 * 检测主宠版本
	 */
	private void checkMasterVersion() {
		// Local updating state is settled first so the tip is already right while the network
		// request for the maximum version is pending; the answer arrives in updateListener.
		checkUpdatingState();
		updateModel.getMasterMaxVersion();
	}

	private void handleVersionResponse(GetMasterMaxVersionRsp rsp) {

		if (rsp != null) {
			GetMasterMaxVersionRsp.MasterMaxData data = rsp.getData();
			if (data != null) {
				String remoteVersion = data.getVersion();
				if (!TextUtils.isEmpty(remoteVersion)) {
					SharedPreferencesUtil.setMasterVersion(remoteVersion);
				}
				masterVersionText.setText(getString(
						R.string.master_version,
						TextUtils.isEmpty(remoteVersion) ? "1.0.0.0"
								: remoteVersion));

				List<GetMasterMaxVersionRsp.UpdateModules> modules = data
						.getModules();

				if (modules != null && !modules.isEmpty()) {
					hasModuleUpdates = true;
					// 用于显示模块更新信息
					int i = 0;
					// Features are joined with "\r\n" except after the last module. For modules
					// with features "a", "" and "c": i=0 appends "a" and a break, i=1 adds
					// nothing, i=2 appends "c" with no break, giving "a\r\nc".
					StringBuilder sb = new StringBuilder();
					for (GetMasterMaxVersionRsp.UpdateModules module : modules) {
						if (!TextUtils.isEmpty(module.getFeature())) {
							sb.append(module.getFeature());
							if (i != modules.size() - 1) {
								sb.append("\r\n");
							}
						}
						i++;

					}
					updateMessage = sb.toString();
					// firstVersionCheck is false only for checks after the first result or started
					// from the update row, so the quiet first check never opens the dialog.
					if (!firstVersionCheck && !isMasterUpdating()) {
						showUpdateDialog();
					}
					setUpdateTip(true);
				} else {
					hasModuleUpdates = false;
					// 不用升级，手动检测时提示
					if (!firstVersionCheck) {
						Toaster.show(R.string.master_need_not_update);
					}
					// No update is pending, so the stored updating start time is reset.
					resetUpdatingTime();
					setUpdateTip(false);
				}

			} else {
				setUpdateTip(false);
			}
		} else {
			setUpdateTip(false);
		}

	}

	/**
	 * Keeps at most one update dialog: returns if one is visible, otherwise discards the old
	 * instance and builds a new one. A default text is used when no module gave a feature;
	 * confirming sends the force update through updateModel.
	 */
	private void showUpdateDialog() {
		if (updateMasterDialog != null && updateMasterDialog.isShowing()) {
			return;
		}
		if (updateMasterDialog != null) {
			updateMasterDialog.cancel();
			updateMasterDialog = null;
		}

		String message = TextUtils.isEmpty(updateMessage) ? getString(R.string.update_default_info)
				: updateMessage;
		updateMasterDialog = new UpdateMasterDialog(this);
		updateMasterDialog.setMessageGravity(Gravity.LEFT);
		updateMasterDialog.setTitle(R.string.update_pudding_title);
		updateMasterDialog.setMessage(message);
		updateMasterDialog.setCancel(R.string.butn_cancel, null);
		updateMasterDialog.setConfirm(R.string.btn_now_update,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface di, int which) {
						forceUpdateMaster();
					}
				});
		updateMasterDialog.show();
	}

	/**
	 * Receives every UpdateModel result. On success firstVersionCheck is cleared only after the
	 * response was handled, so handleVersionResponse still sees whether this was the quiet first
	 * check.
	 */
	private OnUpdateSimpleLister updateListener = new OnUpdateSimpleLister() {
		@Override
		public void onCheckMasterMaxVersionSuccess(
				GetMasterMaxVersionRsp response) {
			super.onCheckMasterMaxVersionSuccess(response);
			handleVersionResponse(response);
			firstVersionCheck = false;
		}

		// A network error only toasts and leaves firstVersionCheck unchanged. Other failures fall
		// back to the last stored master version, clear the update tip and, on a manual check,
		// toast either the updating notice or a check failure.
		@Override
		public void onCheckMasterMaxVersionFailed(VolleyError error) {
			super.onCheckMasterMaxVersionFailed(error);
			ApiException apiException = Util.getApiException(error);
			if (apiException != null) {
				if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
					Toaster.show(R.string.network_disable);
				} else {
					if (isMasterUpdating()) {
						showUpdatingToast();
					} else {
						// 手动检测悠版本过程中，失败了提示
						if (!firstVersionCheck) {
							Toaster.show(R.string.check_master_version_fail);
						}
					}
					masterVersionText.setText(getString(R.string.master_version,
							SharedPreferencesUtil.getMasterVersion()));
					firstVersionCheck = false;
					setUpdateTip(false);
				}
			} else {
				if (isMasterUpdating()) {
					showUpdatingToast();
				} else {
					if (!firstVersionCheck) {
						// 第一次检测的时候，如果失败了，不提示
						Toaster.show(R.string.check_master_version_fail);
					}
				}
				masterVersionText.setText(getString(R.string.master_version,
						SharedPreferencesUtil.getMasterVersion()));
				firstVersionCheck = false;
				setUpdateTip(false);
			}
		}

		// Records the current time as the update start through SharedPreferencesUtil, then
		// refreshes the tip, which switches to the updating text if isMasterUpdating now reports
		// true.
		@Override
		public void onForceUpdateMasterSuccess(JuanRspData response) {
			super.onForceUpdateMasterSuccess(response);
			masterVersionText.setText(getString(R.string.master_version,
					SharedPreferencesUtil.getMasterVersion()));
			Toaster.show(R.string.send_master_update_success);
			MLog.logi(TAG, "send master update cmd success");
			// 更新提示
			SharedPreferencesUtil.setMasterUpdingStartTime(System
					.currentTimeMillis());
			refreshUpdatingTip();
		}

		@Override
		public void onForceUpdateMasterFailed(VolleyError error) {
			super.onForceUpdateMasterFailed(error);
			Toaster.show(R.string.send_master_update_fail);
			MLog.loge(TAG, "send master update cmd fail");
		}
	};

	/**
	 * 强制升级主宠
	 */
	private void forceUpdateMaster() {
		// The outcome arrives in updateListener's force-update callbacks.
		updateModel.forceUpdateMaxVersion();
	}

	/**
	 * 设置升级的提示
	 * 
	 * @param haveUpdates
	 */
	private void setUpdateTip(boolean haveUpdates) {
		// Sets the dot and tip from haveUpdates, then refreshUpdatingTip overrides the tip with
		// the updating notice while the master is updating, so that notice wins over both
		// branches.
		if (haveUpdates) {
			updateDotImage.setVisibility(View.VISIBLE);
			updateTipText.setText(R.string.master_update_tip);
		} else {
			updateTipText.setText(R.string.master_need_not_update);
			updateDotImage.setVisibility(View.GONE);
		}
		refreshUpdatingTip();
	}

	/**
	 * 刷新升级中的提示
	 */
	private void refreshUpdatingTip() {
		if (isMasterUpdating()) {
			updateTipText.setText(R.string.master_updating);
			showUpdatingTipText();
		}
	}

	/**
	 * 主宠正在升级的提示
	 */
	private void showUpdatingToast() {
		// Shows nothing when the master is not updating, so callers may call it without checking
		// first.
		if (isMasterUpdating()) {
			Toaster.show(getString(R.string.master_updating));
		}
	}

	/**
	 * 主宠正在升级的提示
	 */
	private void showUpdatingTipText() {
		// Also shows the stored master version rather than a freshly fetched one.
		updateTipText.setText(R.string.master_updating);
		masterVersionText.setText(getString(R.string.master_version,
				SharedPreferencesUtil.getMasterVersion()));
	}

	/**
	 * The confirmation dialog shows the master name; confirming calls restartMaster.
	 */
	private void showRestartDialog() {
		DialogUtil.showRestartMasterDialog(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						restartMaster();
					}
				}, masterDetail.getName());
	}

	/**
	 * Sends a shutdown command for the current master id with restart "true", timer "0" and slient
	 * "false". The shared progress dialog is closed in both callbacks. Server errors are turned
	 * into text by ErrorCodeData.getErrorMsg, with a generic restart failure when no text is
	 * mapped.
	 */
	private void restartMaster() {
		try {
			EventAgent.onEvent("57");

			RestartMasterData restartMasterData = new RestartMasterData();
			restartMasterData.setMainctl(masterDetail.getId());
			restartMasterData.setRestart("true");
			restartMasterData.setTimer("0");
			restartMasterData
					.setSlient("false");

			JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			cmd.setAction("DeviceManager/Shutdown");
			cmd.setData(restartMasterData);

			showProgress(R.string.restarting_master);
			apiHelper.sendMasterCmd(cmd, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							EventAgent.onEvent("58");
							Toaster.show(R.string.restart_master_sended);
							hideProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							EventAgent.onEvent("59");
							ApiException apiException = Util
									.getApiException(error);
							if (apiException != null) {

								if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
									Toaster.show(R.string.network_disable);
								} else {
									String msg = ErrorCodeData
											.getErrorMsg(apiException
													.getErrorCode());
									if (TextUtils.isEmpty(msg)) {
										Toaster.show(R.string.restart_master_failed);
									} else {
										Toaster.show(msg);
									}
								}
							} else {
								Toaster.show(R.string.restart_master_failed);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void onDeleteMasterClick() {
		// 主人删除对应机器人
		// 管理员删除对应机器人 会给你一个选择窗
		if (AccountUtil.isManager()) {
			// Non-managers skip the choice and confirm deletion without clearing messages.
			showManagerDeleteDialog();
		} else {
			showDeleteMasterDialog(false);
		}
	}

	/**
	 * clearMessage is captured here and reaches deleteMaster only after the user confirms.
	 */
	private void showDeleteMasterDialog(final boolean clearMessage) {
		DialogUtil.showDeleteMasterDialog(this,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EventAgent.onEvent("61");
						deleteMaster(clearMessage);
					}
				}, masterDetail.getName());
	}

	// 管理员删除时选择是否清除消息
	private void showManagerDeleteDialog() {
		DialogUtil.showManagerDeleMaster(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDeleteMasterDialog(true);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDeleteMasterDialog(false);
					}
				});
	}

	/**
	 * 
	 * 删除当前机器人 如果清除数据的话 进行删除数据操作
	 * 
	 * @param clearMessage
	 *            true 会清除这个群组中的消息
	 */
	private void deleteMaster(final boolean clearMessage) {
		// The clear-message flag is set only when requested, and then to whether the account is a
		// manager. The master id is read at call time for use in the success callback.
		try {
			UnbindPuddingReq req = new UnbindPuddingReq();
			if (clearMessage) {
				req.setClearMessage(AccountUtil.isManager());
			}
			final String id = AccountUtil.getCurrentMasterId();
			apiHelper.deleteMaster(req, TAG,
					new Response.Listener<JuanRspData>() {
						// On success every local trace of this master is removed: family dynamics
						// when clearing, the cached home page data, the baby info and the master
						// itself; then the master update broadcast is sent and notifications are
						// cleared.
						@Override
						public void onResponse(JuanRspData response) {
							hideProgress();
							if (clearMessage) {
								AccountUtil.clearFamilyDynamicsData(id);
							}
							SharedPreferencesUtil
									.setStringValue(HomePageDataManager
											.getInstance()
											.getHomepageSharePreKey(
													masterDetail.getId()), null);
							AccountUtil.setCurrentBabyInfoData(
									masterDetail.getId(), null);
							AccountUtil.deleteMaster(masterDetail);
							IntentUtil.sendReceiverMasterUpdate();
							NotifyUtil.clearAllNotify();
							// With no master left the add screen is opened first, and 500 ms later
							// a local broadcast with the finishActivity action is sent and this
							// screen finishes; with masters left this screen just finishes.
							if(AccountUtil.getMasterCount() == 0) {
								IntentUtil.showPreAddPuddingActivity(SettingNomalActivity.this);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.minonix.pudding.action.receiver.finishActivity"));
										SettingNomalActivity.this.finish();
									}
								}, 500);
							}else {
								finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();
							ApiException apiException = Util
									.getApiException(error);
							if (apiException != null) {
								if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
									Toaster.show(R.string.network_disable);
								} else {
									Toaster.show(R.string.del_master_failed);
								}
							} else {
								Toaster.show(R.string.del_master_failed);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The input starts with the displayed name. Blank or space-only input shows a toast; input
	 * equal to the current name after trimming sends nothing. Example: current name "Pud" and
	 * input "  Pud " trims to "Pud", so no request goes out.
	 */
	private void showRenameDialog() {
		final String currentName = masterNameText.getText().toString();

		final InputDialog inputDialog = new InputDialog(this);
		try {
			inputDialog.setTitle(R.string.user_name_dialog_title);
			inputDialog.setHint(R.string.user_name_dialog_hint);
			inputDialog.setInput(currentName);
			inputDialog.setConfirm(R.string.butn_save,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String newName = inputDialog.getInputText();
							if (TextUtils.isEmpty(newName)
									|| TextUtils.isEmpty(newName.trim())) {
								Toaster.show(R.string.name_can_not_null);
								return;
							}
							String name = newName.trim();
							if (TextUtils.equals(currentName, name)) {
								return;
							}
							renameMaster(name);
						}
					});
			inputDialog.setCancel(R.string.butn_cancel, null);
			inputDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Uses its own progress dialog, not the shared one. The name changes on screen and in the
	 * cache only after the server accepts it, and the master update broadcast is sent.
	 */
	private void renameMaster(final String newName) {
		try {
			if (!TextUtils.isEmpty(newName)) {
				EventAgent.onEvent("49");

				UpdateMasterName updateMasterName = new UpdateMasterName();
				updateMasterName.setMainctl(masterDetail.getId());
				updateMasterName.setNewname(newName);
				final ProgressView progressDialog = new ProgressView(this,
						R.string.updating_name);
				progressDialog.show();
				apiHelper.updateMasterRemark(updateMasterName, TAG,
						new Response.Listener<JuanRspData>() {
							@Override
							public void onResponse(JuanRspData response) {
								progressDialog.hide();
								masterNameText.setText(newName);
								masterDetail.setName(newName);
								AccountUtil.setMasterDetail(masterDetail);

								IntentUtil.sendReceiverMasterUpdate();
								EventAgent.onEvent("50");
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								progressDialog.hide();
								ApiException apiException = Util
										.getApiException(error);
								if (apiException != null) {
									if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
										Toaster.show(R.string.network_disable);
									} else {
										// Two error codes get their own messages; any other code
										// falls back to a generic failure toast.
										int errorCode = apiException
												.getErrorCode();
										if (ErrorCodeData.LEAST_TWO_CHAR_CODE == errorCode) {
											Toaster.show(R.string.update_failed_for_short_two_char);
										} else if (-2 == errorCode) {
											Toaster.show(R.string.update_error);
										} else if (ErrorCodeData.NET_BAD_CODE == errorCode) {
											Toaster.show(R.string.network_disable);
										} else {
											Toaster.show(R.string.update_failed);
										}
									}
								} else {
									Toaster.show(R.string.update_failed);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The target is the opposite of the cached value, not of the switch view: cached 1 sends 0,
	 * anything else sends 1. statusSwitch is final, so both callbacks read the same target to pick
	 * the switch state and messages; nothing changes locally on failure.
	 */
	private void toggleMoveDetection() {
		try {
			JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			final MasterStatusSwitch statusSwitch = new MasterStatusSwitch();
			statusSwitch.setMainctl(masterDetail.getId());
			if (masterDetail.getMoveDetection() == 1) {
				statusSwitch.setStatus(0);
			} else {
				statusSwitch.setStatus(1);
			}
			cmd.setAction("VideoMaster/moveDetection");
			cmd.setData(statusSwitch);
			final ProgressView progressDialog;
			if (statusSwitch.getStatus() == 1) {
				progressDialog = new ProgressView(this,
						R.string.move_dete_on_loading);
			} else {
				progressDialog = new ProgressView(this,
						R.string.move_dete_off_loading);
			}
			progressDialog.show();
			apiHelper.sendMasterCmd(cmd, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							try {
								progressDialog.hide();
								// Switch, cached detail and persisted detail are updated together
								// so the next toggle computes the right opposite.
								if (statusSwitch.getStatus() == 1) {
									moveDetectionSwitch.setSelected(true);
									masterDetail.setMoveDetection(1);
								} else {
									moveDetectionSwitch.setSelected(false);
									masterDetail.setMoveDetection(0);
								}
								AccountUtil.setMasterDetail(masterDetail);
								Toaster.show(R.string.send_success);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.hide();
							ApiException apiException = Util
									.getApiException(error);
							if (apiException != null) {
								if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
									Toaster.show(R.string.network_disable);
								} else {
									// A message mapped by ErrorCodeData is preferred; without one
									// a direction-specific failure toast is shown.
									String msg = ErrorCodeData
											.getErrorMsg(apiException
													.getErrorCode());
									if (TextUtils.isEmpty(msg)) {
										if (statusSwitch.getStatus() == 1) {
											Toaster.show(R.string.move_dete_on_failed);
										} else {
											Toaster.show(R.string.move_dete_off_failed);
										}
									} else {
										Toaster.show(msg);
									}
								}
							} else {
								if (statusSwitch.getStatus() == 1) {
									Toaster.show(R.string.move_dete_on_failed);
								} else {
									Toaster.show(R.string.move_dete_off_failed);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Same request and state rules as toggleMoveDetection, with the userEnterRemind action and
	 * field; success also logs the new state as "1" or "0" under the key "switch".
	 */
	private void toggleUserEnterRemind() {
		try {
			JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
			final MasterStatusSwitch statusSwitch = new MasterStatusSwitch();
			statusSwitch.setMainctl(masterDetail.getId());
			if (masterDetail.getUserEnterRemind() == 1) {
				statusSwitch.setStatus(0);
			} else {
				statusSwitch.setStatus(1);
			}
			cmd.setAction("VideoMaster/userEnterRemind");
			cmd.setData(statusSwitch);
			final ProgressView progressDialog;
			if (statusSwitch.getStatus() == 1) {
				progressDialog = new ProgressView(this,
						R.string.user_enter_remind_on_loading);
			} else {
				progressDialog = new ProgressView(this,
						R.string.user_enter_remind_off_loading);
			}
			progressDialog.show();
			apiHelper.sendMasterCmd(cmd, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							try {
								progressDialog.hide();
								if (statusSwitch.getStatus() == 1) {
									userEnterRemindSwitch.setSelected(true);
									masterDetail.setUserEnterRemind(1);
								} else {
									userEnterRemindSwitch.setSelected(false);
									masterDetail.setUserEnterRemind(0);
								}
								AccountUtil.setMasterDetail(masterDetail);
								Map<String, String> kv = new HashMap<String, String>();
								kv.put("switch", (statusSwitch.getStatus() == 1 ? 1
										: 0) + "");
								EventAgent.onEvent(
										"55",
										kv);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							progressDialog.hide();
							ApiException apiException = Util
									.getApiException(error);
							if (apiException != null) {
								if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
									Toaster.show(R.string.network_disable);
								} else {
									String msg = ErrorCodeData
											.getErrorMsg(apiException
													.getErrorCode());
									if (TextUtils.isEmpty(msg)) {
										if (statusSwitch.getStatus() == 1) {
											Toaster.show(R.string.user_enter_remind_on_failed);
										} else {
											Toaster.show(R.string.user_enter_remind_off_failed);
										}
									} else {
										Toaster.show(msg);
									}
								}
							} else {
								if (statusSwitch.getStatus() == 1) {
									Toaster.show(R.string.user_enter_remind_on_failed);
								} else {
									Toaster.show(R.string.user_enter_remind_off_failed);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * isAutoDefence is the wanted state, which onClick takes as the inverse of the switch. On
	 * success the switch, the time row and the cached detail follow it; turning it on recomputes
	 * whether the current time lies in the guard period, turning it off clears the defence flag.
	 */
	private void setControlDefence(final boolean isAutoDefence) {
		try {
			ControlDefenceReq req = new ControlDefenceReq();
			req.setEnable(isAutoDefence);
			final ProgressView progressDialog;
			if (isAutoDefence) {
				progressDialog = new ProgressView(this,
						R.string.start_control_deefencing);
			} else {
				progressDialog = new ProgressView(this,
						R.string.stop_control_deefencing);
			}
			progressDialog.show();
			apiHelper.autoDenfense(req, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							progressDialog.hide();
							defenceSwitch.setSelected(isAutoDefence);
							masterDetail.setAutoDenfense(isAutoDefence);
							if (isAutoDefence) {
								Toaster.show(R.string.start_control_deefence_succ);
								defenceTimeLayout.setVisibility(View.VISIBLE);
								ArrayList<GuardTime> guardTimes = masterDetail
										.getGuardTimes();
								updateGuardDefence(guardTimes);

							} else {
								Toaster.show(R.string.stop_control_deefence_succ);
								defenceTimeLayout.setVisibility(View.GONE);
								masterDetail.setDefense(false);
							}
							AccountUtil.setMasterDetail(masterDetail);
							Map<String, String> kv = new HashMap<String, String>();
							kv.put("switch", (isAutoDefence ? 1 : 0) + "");
							EventAgent.onEvent("54", kv);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.hide();
							ApiException apiException = Util
									.getApiException(error);

							// A null ApiException counts as an ordinary failure, not as a network
							// error.
							if (apiException != null
									&& ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
								Toaster.show(R.string.network_disable);
							} else {
								if (isAutoDefence) {
									Toaster.show(R.string.start_control_deefence_fail);
								} else {
									Toaster.show(R.string.stop_control_deefence_fail);
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	// 根据自动部防的时间段 选取 开始 结束
	private void updateGuardDefence(ArrayList<GuardTime> guardTimes) {
		if (guardTimes == null || guardTimes.isEmpty()) {
			MLog.loge("updateLocDefence fail, param is null");
			return;
		}
		GuardTime guardTime = guardTimes.get(0);
		String nowTime = DateUtil.getCurrentTime();
		String start = guardTime.getStart();
		String end = guardTime.getEnd();
		boolean currentTimeSection = Util.isCurrentTimeSection(nowTime, start,
				end);
		masterDetail.setDefense(currentTimeSection);
	}

	private void applyActionBarTitle() {
		setActionBarTitle(R.string.title_setting_nomal);
	}

	/**
	 * Removes the receiver and cancels the touch timer so neither outlives the screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterMasterReceiver();
		cancelTouchTimer();
	}

	/**
	 * time is the section string from the time picker, split by DateUtil into a start and an end.
	 * No progress dialog is shown. On success the label shows the picked string, the cache gets a
	 * one-entry guard list, and defence is recomputed for that period.
	 */
	private void setSecurityTime(final String time) {
		try {
			if (TextUtils.isEmpty(time)) {
				Log.e(TAG, "setSecurityTime refused,time is null");
				return;
			}
			final String startTime = DateUtil.getStartTime(time);
			final String endTime = DateUtil.getDefEndTime(time);

			SecurityTimeReq req = new SecurityTimeReq();
			req.setStart(startTime);
			req.setEnd(endTime);

			apiHelper.securitytime(req, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							Toaster.show(R.string.update_security_time_succ);
							controlTimeText.setText(time);
							ArrayList<GuardTime> guardTimes = new ArrayList<GuardTime>();
							GuardTime guardTime = new GuardTime();
							guardTime.setStart(startTime);
							guardTime.setEnd(endTime);
							guardTimes.add(guardTime);
							masterDetail.setGuardTimes(guardTimes);
							AccountUtil.setMasterDetail(masterDetail);
							// 更新设防
							updateGuardDefence(guardTimes);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ApiException apiException = Util
									.getApiException(error);
							if (apiException != null) {
								if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
									Toaster.show(R.string.network_disable);
								} else {
									Toaster.show(R.string.update_security_time_fail);
								}
							} else {
								Toaster.show(R.string.update_security_time_fail);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Every click is dispatched here by view id; exceptions are reported and swallowed so a
	 * failing action cannot crash the screen.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.layout_master_name:
				showRenameDialog();
				break;
			case R.id.layout_master_sound:
				IntentUtil.showSettingSoundActivity(this);
				break;
			case R.id.layout_net_config:
				IntentUtil.startConfigWifiSecondActivity(this,
						2);
				break;
			case R.id.layout_baby:

				IntentUtil.startAddBabyInfoActivity(this,
						2);
				break;
			case R.id.switch_night_mode:
				// The wanted night mode state is the inverse of what the switch shows.
				setNightMode(!nightModeSwitch.isSelected());
				break;
			case R.id.layout_night_mode_time:
				// The picker starts at the current first night-mode period when one exists;
				// confirming sends the picked period to setNightModeTime.
				try {
					final TimePickerDialog timePicker = new TimePickerDialog(
							this);
					NightMode nightMode = masterDetail.getNightMode();
					if (nightMode != null) {
						ArrayList<NightModeTime> nightModeTimes = nightMode
								.getNightModeTimes();
						if (nightModeTimes != null && !nightModeTimes.isEmpty()) {
							NightModeTime nightModeTime = nightModeTimes.get(0);
							if (nightModeTime != null) {
								String start = nightModeTime.getStart();
								String end = nightModeTime.getEnd();
								String sectionTime = DateUtil.getSecTime(start,
										end);
								timePicker.setDefault(sectionTime);
							}
						}
					}

					timePicker
							.setConfirm(new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di,
										int which) {
									String sectionTimeArea = timePicker
											.getSectionTimeArea();
									setNightModeTime(sectionTimeArea);
								}
							});
					timePicker.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.switch_control_defence:
				// 点击设防开关
				setControlDefence(!defenceSwitch.isSelected());
				break;
			case R.id.layout_defence_time:
				// 点击设防时间
				try {
					EventAgent.onEvent("56");
					final TimePickerDialog timePicker = new TimePickerDialog(this);
					ArrayList<GuardTime> guardTimes = masterDetail
							.getGuardTimes();

					if (guardTimes != null && !guardTimes.isEmpty()) {
						GuardTime guardTime = guardTimes.get(0);
						String start = guardTime.getStart();
						String end = guardTime.getEnd();
						String sectionTime = DateUtil.getSecTime(start, end);
						// Without a stored guard period the picker keeps its own default.
						timePicker.setDefault(sectionTime);
					}
					timePicker
							.setConfirm(new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface di,
										int which) {
									String sectionTimeArea = timePicker
											.getSectionTimeArea();
									setSecurityTime(sectionTimeArea);
								}
							});
					timePicker.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.switch_move_dete:
				// 启动或者停用移动侦测
				toggleMoveDetection();
				break;
			case R.id.switch_user_enter_remind:
				// 启动或者停用生人勿近通知
				toggleUserEnterRemind();
				break;
			case R.id.layout_master_update:
				// 升级主宠
				EventAgent.onEvent("60");
				// 不是第一次检测版本
				firstVersionCheck = false;
				if (isMasterUpdating()) {
					showUpdatingToast();
				} else {
					// Keeps the dot visible during the manual re-check that follows.
					if (hasModuleUpdates) {
						setUpdateTip(true);
					}
					checkMasterVersion();
				}
				break;
			case R.id.layout_master_info:
				// 查看主宠信息
				IntentUtil.showInfoActivity(this);
				break;
			case R.id.layout_master_restart:
				// 重启主宠
				showRestartDialog();
				break;
			case R.id.layout_master_logout:
				// 删除主人
				if (AccountUtil.isManager() && AccountUtil.getUserNum() > 1) {
					// A manager who shares the master with other users must hand management to one
					// of them first; the unbind then follows the transfer.
					showUnbindManagerDialog();
				} else {
					onDeleteMasterClick();
				}
				break;
			case R.id.layout_master_version:
				// 版本信息
				IntentUtil.showSettingAboutActivity(this);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * hide and transferManager run only once a user is chosen; with none chosen only a toast is
	 * shown.
	 */
	private void showUnbindManagerDialog() {
		final UnbindManagerDialog dialog = new UnbindManagerDialog(
				SettingNomalActivity.this);
		dialog.setTitle(R.string.title_choose_manager);
		dialog.setCancel(R.string.butn_cancel, null);
		dialog.setConfirm(R.string.butn_confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						User tranUser = dialog.getTranUser();
						if (tranUser == null) {
							Toaster.show(R.string.must_choose_manager);
						} else {
							dialog.hide();
							transferManager(tranUser);
						}
					}
				});
		dialog.show();
	}

	/**
	 * The shared progress dialog stays open from the transfer into the unbind, whose callbacks
	 * close it. On success deleteMaster(false) starts the unbind, and meanwhile the cached user
	 * list swaps manager flags between the current user and the chosen one. If the server says the
	 * chosen user is no longer bound, that user is dropped from the cached list.
	 */
	private void transferManager(final User tranUser) {
		TransManagerReq req = new TransManagerReq();
		req.setOtherid(tranUser.getUserId());
		showProgress(R.string.transing_manager);
		apiHelper.transmgr(req, TAG, new Response.Listener<JuanRspData>() {
			@Override
			public void onResponse(JuanRspData response) {
				try {
					Toaster.show(R.string.trans_succussed);
					deleteMaster(false);
					ArrayList<User> users = masterDetail.getUsers();
					for(User user:users) {
						if(AccountUtil.getUserId().equals(user.getUserId())) {
							user.setManager(false);
						}else if(tranUser.getUserId().equals(user.getUserId())) {
							user.setManager(true);
						}
					}
					AccountUtil.setMasterDetail(masterDetail);
				} catch (Exception e) {
					// Closed here only when the success handling throws; otherwise deleteMaster's
					// callbacks close it.
					hideProgress();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				ApiException apiException = Util.getApiException(error);
				if (apiException != null && ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
					Toaster.show(R.string.network_disable);
				} else if (apiException != null
						&& ErrorCodeData.USER_NOT_BIND_WITH_MC_CODE == apiException.getErrorCode()) {
					Toaster.show(R.string.trans_filed_for_not_bind);
					removeUser(tranUser);
				} else {
					Toaster.show(R.string.trans_filed);
				}
			}
		});
	}
	
	/**
	 * ArrayList.remove(Object) matches by User.equals; if no entry matches, the list is saved
	 * unchanged.
	 */
	private void removeUser(User user) {
		try {
			ArrayList<User> users = masterDetail.getUsers();
			users.remove(user);
			masterDetail.setUsers(users);
			AccountUtil.setMasterDetail(masterDetail);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new dialog is created only when none is showing; otherwise the open one just gets the new
	 * message. Example: a second call before dismissal keeps one dialog showing the second
	 * message.
	 */
	private void showProgress(int messageId) {
		if (progressView == null || !progressView.isShowing()) {
			progressView = new ProgressView(this, messageId);
			progressView.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					progressView = null;
				}
			});
		}
		progressView.setMessage(messageId);
		showProgressIfNeeded();
	}

	private void showProgressIfNeeded() {
		if (progressView != null && !progressView.isShowing()) {
			progressView.show();
		}
	}

	/**
	 * dismiss triggers the listener set in showProgress, which clears progressView.
	 */
	private void hideProgress() {
		if (progressView != null) {
			progressView.dismiss();
		}
	}

	/**
	 * 注册受主控设备影响的广播接收器
	 */
	private void registerMasterReceiver() {
		unregisterMasterReceiver();
		masterDetailReceiver = new MasterDetailReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
		filter.addAction("com.minonix.pudding.action.receiver.updateSetting");
		filter.addAction("com.minonix.pudding.action.receiver.wifiChanged");
		filter.addAction("com.minonix.pudding.action.receiver.masterOffline");
		filter.addAction("com.minonix.pudding.action.receiver.masterOnline");
		filter.addAction("com.minonix.pudding.action.receiver.autoDefenceOn");
		filter.addAction("com.minonix.pudding.action.receiver.autoDefenceOFF");
		filter.addAction("com.minonix.pudding.action.receiver.master.force_update_success");
		filter.addAction("com.minonix.pudding.action.receiver.master.force_update_failed");
		registerReceiver(masterDetailReceiver, filter, BaseHelper.BROADCAST_PERMISSION, null);
	}

	/**
	 * Exceptions while unregistering are ignored, and the field is cleared only after a successful
	 * unregister.
	 */
	private void unregisterMasterReceiver() {
		try {
			if (masterDetailReceiver != null) {
				unregisterReceiver(masterDetailReceiver);
				masterDetailReceiver = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Turns app broadcasts into view and cache updates on the main thread. A master detail update
	 * rebinds listeners and refreshes all views; online and offline changes refresh them; a Wi-Fi
	 * change replaces only the Wi-Fi label, and only for a non-empty SSID extra. Auto defence on
	 * and off edit the cache, not the switch. Both force-update results start a new quiet version
	 * check.
	 */
	class MasterDetailReceiver extends BroadcastReceiver {

		private MasterDetailReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.minonix.pudding.action.receiver.updateMasterDetail"
						.equals(intent.getAction())) {
					bindListeners();
					refreshMasterInfo();
				} else if ("com.minonix.pudding.action.receiver.masterOffline"
						.equals(intent.getAction())) {
					refreshMasterInfo();
				} else if ("com.minonix.pudding.action.receiver.masterOnline"
						.equals(intent.getAction())) {
					refreshMasterInfo();
				} else if ("com.minonix.pudding.action.receiver.wifiChanged"
						.equals(intent.getAction())) {

					String wifiName = intent.getStringExtra("EXTRA_WIFI_SSID");
					if (!TextUtils.isEmpty(wifiName)) {
						masterWifiText.setText(wifiName);
					}
				} else if ("com.minonix.pudding.action.receiver.autoDefenceOn"
						.equals(intent.getAction())) {
					masterDetail.setAutoDenfense(true);
					AccountUtil.setMasterDetail(masterDetail);
				} else if ("com.minonix.pudding.action.receiver.autoDefenceOFF"
						.equals(intent.getAction())) {
					masterDetail.setAutoDenfense(false);
					AccountUtil.setMasterDetail(masterDetail);
				} else if ("com.minonix.pudding.action.receiver.master.force_update_success"
						.equals(intent.getAction())) {
					// Reset so the post-update check behaves like the first one, without toasts or
					// dialog.
					hasModuleUpdates = false;
					firstVersionCheck = true;
					checkMasterVersion();
				} else if ("com.minonix.pudding.action.receiver.master.force_update_failed"
						.equals(intent.getAction())) {
					hasModuleUpdates = false;
					firstVersionCheck = true;
					checkMasterVersion();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MobclickAgent.reportError(getApplicationContext(), e);
			}

		}
	}

	// 触摸七次后显示版本信息，两次触摸间隔超过一秒则重新计数
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (!versionShown) {
				if (canResetTouchCount) {
					MLog.logd(TAG, "reset touch count");
					touchCount = 0;
				}

				startTouchTimer();
				touchCount++;
				if (touchCount == 5) {
					Toaster.show("还需要2步显示版本");
				}
				if (touchCount == 7) {
					Toaster.show("你当前已经可以查看版本");
					SharedPreferencesUtil.setSettingShowVersion();

					aboutLayout.setVisibility(View.VISIBLE);
					versionShown = true;
				}
			}
			return false;
		}
	};

	/**
	 * @Title: loadBabyInfo
	 * @Description: 从后台获取baby信息
	 */
	private void loadBabyInfo() {
		JuanReqData reqData = new JuanReqData();
		ApiHelper.getInstance().getBabyInfo(reqData,
				new Response.Listener<GetBabyInfoRsp>() {
					@Override
					public void onResponse(GetBabyInfoRsp response) {
						saveBabyInfo(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ApiException apiException = Util
								.getApiException(error);
						if (apiException != null
								&& ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
							Toaster.show(R.string.network_disable);
						}
					}
				});
	}

	/**
	 * @Title: saveBabyInfo
	 * @Description: 保存服务器返回的baby信息
	 * @param rsp
	 */
	private void saveBabyInfo(GetBabyInfoRsp rsp) {
		// Only the first entry of the response is used. It is stored under the current master id
		// in the map read from SerialUtil, a new map being used when none is stored, and the whole
		// map is written back, so entries for other masters are kept.
		if (rsp != null) {
			List<BabyInfoData> data = rsp.getData();
			if (data != null && data.size() > 0) {
				Map<String, BabyInfoData> babyInfoDataList = SerialUtil
						.readBabyInfoDataList();
				if (babyInfoDataList == null) {
					babyInfoDataList = new HashMap<String, BabyInfoData>();
				}
				BabyInfoData babyInfoData = data.get(0);
				if (babyInfoData != null) {
					babyNameText.setText(babyInfoData.getNickname());
				}
				babyInfoDataList.put(masterDetail.getId(), babyInfoData);
				SerialUtil.writeBabyInfoDataList(babyInfoDataList);
			}
		}
	}

	/**
	 * Cancels first so only the latest touch's timer can fire; the TimerTask runs on the Timer's
	 * own thread after 1000 ms.
	 */
	private void startTouchTimer() {
		cancelTouchTimer();
		touchResetTimer = new Timer();
		touchResetTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				canResetTouchCount = true;
			}
		}, 1000);
	}

	/**
	 * The fired timer is still held here, so the flag is cleared on the next start even after the
	 * timer has run; onTouch reads the flag before calling this.
	 */
	private void cancelTouchTimer() {
		if (touchResetTimer != null) {
			canResetTouchCount = false;
			touchResetTimer.cancel();
			touchResetTimer = null;
		}
	}

	/**
	 * Sends a "toggle" request with state "1" or "0" plus the existing periods when known. On
	 * success the switch and time row follow isOn; the cached state changes only if a NightMode
	 * object already exists, then the night mode update broadcast is sent. Failure text comes from
	 * VolleyErrorHelper with a direction-specific fallback.
	 */
	private void setNightMode(final boolean isOn) {
		try {
			NightModeSetReq req = new NightModeSetReq();
			req.setType("toggle");
			req.setState(isOn?"1":"0");
			NightMode nightMode = masterDetail.getNightMode();
			if(nightMode != null) {
				req.setNightModeTimes(nightMode.getNightModeTimes());
			}
			final ProgressView progressDialog;
			if (isOn) {
				progressDialog = new ProgressView(this,
						R.string.start_night_modeing);
			} else {
				progressDialog = new ProgressView(this,
						R.string.stop_night_modeing);
			}
			progressDialog.show();
			apiHelper.setNightMode(req, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							progressDialog.hide();
							nightModeSwitch.setSelected(isOn);
							if (isOn) {
								Toaster.show(R.string.start_night_mode_succ);
								nightModeTimeLayout.setVisibility(View.VISIBLE);
							} else {
								Toaster.show(R.string.stop_night_mode_succ);
								nightModeTimeLayout.setVisibility(View.GONE);
							}
							
						    NightMode nightMode = masterDetail.getNightMode();
						    if(nightMode != null) {
						    	nightMode.setState(isOn?"1":"0");
						    	masterDetail.setNightMode(nightMode);
						    }
						    
							AccountUtil.setMasterDetail(masterDetail);
							IntentUtil.sendReceiverNightModeUpdate();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.hide();
							ApiException apiException = Util
									.getApiException(error);

							if (apiException != null
									&& ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
								Toaster.show(R.string.network_disable);
							} else {
								String errorString;
								if(isOn) {
									errorString = getResources().getString(R.string.start_night_mode_fail);
								}else {
									errorString = getResources().getString(R.string.stop_night_mode_fail);
								}
								Toaster.show(VolleyErrorHelper.getMessage(SettingNomalActivity.this, error, errorString));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Sends a "settime" request with state "1" and a one-entry period list built from the picked
	 * string. On success the label shows that string and the cached NightMode, created if absent,
	 * gets state "1" and the new list before the update broadcast goes out. Toasts reuse the
	 * security time strings.
	 */
	private void setNightModeTime(final String time) {
		try {
			if (TextUtils.isEmpty(time)) {
				Log.e(TAG, "setNightModeTime refused,time is null");
				return;
			}
			final String startTime = DateUtil.getStartTime(time);
			final String endTime = DateUtil.getDefEndTime(time);

			NightModeSetReq req = new NightModeSetReq();
			req.setType("settime");
			req.setState("1");
			final ArrayList<NightModeTime> nightModeTimes = new ArrayList<NightModeTime>();
			NightModeTime nightModeTime = new NightModeTime();
			nightModeTime.setStart(startTime);
			nightModeTime.setEnd(endTime);
			nightModeTimes.add(nightModeTime);
			req.setNightModeTimes(nightModeTimes);

			apiHelper.setNightMode(req, TAG,
					new Response.Listener<JuanRspData>() {
						@Override
						public void onResponse(JuanRspData response) {
							Toaster.show(R.string.update_security_time_succ);
							nightModeTimeText.setText(time);
							NightMode nightMode = masterDetail.getNightMode();
							if(nightMode == null) {
								nightMode = new NightMode();
							}
							nightMode.setState("1");
							nightMode.setNightModeTimes(nightModeTimes);
							masterDetail.setNightMode(nightMode);
							
							AccountUtil.setMasterDetail(masterDetail);
							IntentUtil.sendReceiverNightModeUpdate();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ApiException apiException = Util
									.getApiException(error);
							if (apiException != null) {
								if (ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
									Toaster.show(R.string.network_disable);
								} else {
									Toaster.show(R.string.update_security_time_fail);
								}
							} else {
								Toaster.show(R.string.update_security_time_fail);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}
}

/*
 * Drives the final sound-wave step of Wi-Fi setup: an intro animation, then a "ready" prompt, then
 * sending the SSID, password and user id as audio through VoiceSender. After a successful send it
 * shows the next and resend buttons and polls the server every 5 s until the config result
 * arrives. All timing runs through uiHandler messages, so each screen state is reached only by the
 * message that schedules it. A "success" result that is bound stores the master locally (new for
 * initFlag 1, updated for initFlag 2) and then either opens the baby-info page or closes all
 * config pages.
 */
package com.minonix.pudding.configwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.juan.lib.voicecodec.VoiceSender;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.model.GetConfigWifiResultReq;
import com.minonix.pudding.model.GetConfigWifiResultRsp;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.ViewUtil;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Anim Page
 */
public class ConfigWifiFourthActivity extends DBaseActivity implements View.OnClickListener {
	private static final String TAG = "ConfigWifiFourthActivity";
	/**
	 * Message codes for uiHandler. Each one marks a step in the timeline: intro end, ready prompt,
	 * post-send screen, result poll, leaving the page.
	 */
	private static final int MSG_INIT_TIPS = 1;
	private static final int MSG_SENDED_DELAY = 2;
	private static final int MSG_CHECK_CONFIG = 3;
	private static final int MSG_GO_TO_BIND = 4;
	/**
	 * Delay in ms between VoiceSender reporting success and switching to the post-send screen.
	 */
	private static int sendDelay = 1000;
	private String wifiSsid;
	private String wifiPassword;
	private String userId;
	/**
	 * Flow selector read from the intent, defaulting to 1. Only 1 and 2 change behaviour: 1
	 * creates a new master record, 2 updates an existing one. Any other value reaches the result
	 * handling but does nothing after it.
	 */
	private int initFlag = 1;

	private View animRootLayout;
	private View anim1View;
	private ImageView anim2Image;
	//声波图片
	private ImageView sendingImage;
	//手机图片
	private ImageView phoneImage;
	//手机持有图片
	private ImageView phoneGestureImage;
	//手图片
	private ImageView gestureImage;
	
	/**
	 * All three are looping frame animations taken from the layout drawables in bindViews. Only
	 * one of phoneAnim and gestureAnim runs at a time, matching which phone image is visible.
	 */
	private AnimationDrawable phoneAnim;
	private AnimationDrawable sendingAnim;
	private AnimationDrawable gestureAnim;
	private TextView tipsText1;
	private TextView tipsText2;
	private TextView readyButton;
	private TextView nextButton;
	private TextView resendButton;
	private FinishReceiver finishReceiver;
	/**
	 * Built without an explicit Looper, so it uses the thread that constructs the activity. Every
	 * scheduled step below therefore runs on the main thread and may touch views.
	 */
	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT_TIPS:
				showReadyState();
				break;
			case MSG_SENDED_DELAY:
				showReceiveSuccess();
				break;
			case MSG_CHECK_CONFIG:
				// arg1 carries the retry count. The first poll comes from sendEmptyMessageDelayed,
				// so it starts at 0.
				queryConfigResult(msg.arg1);
				break;
			case MSG_GO_TO_BIND:
				// Both branches wait until the server reports the device bound. Flag 1 opens the
				// baby-info page with the new master id; flag 2 closes every config page.
				if(initFlag == 1)
				{
				 String masterId = (String) msg.obj;
				 IntentUtil.startAddBabyInfoActivity(ConfigWifiFourthActivity.this,initFlag,masterId);
				}
				if(initFlag == 2)
				{
					ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(ConfigWifiFourthActivity.this);
				}
				
				break;
			default:
				break;

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. Extras and views must exist before startIntroAnimation shows tips
		// and starts animations. The user id must be loaded before any send builds the sound-wave
		// string.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_configwifi_fourth);
		readIntentExtras();
		bindViews();
		initActionBar();
		loadUserId();
		startIntroAnimation();
		registerFinishReceiver();
	}

	/**
	 * The ready prompt appears 3500 ms after the 1500 ms slide-in ends, about 5 s after the page
	 * opens.
	 */
	private void scheduleReadyPage() {
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_INIT_TIPS), 3500);
	}

	private void scheduleReceivedPage() {
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_SENDED_DELAY), sendDelay);
	}
	
	/**
	 * Turns the disabled ready button from the intro into an enabled one, so the user can start
	 * the send.
	 */
	private void showReadyState(){
		readyButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.GONE);
		resendButton.setVisibility(View.GONE);
		
		readyButton.setTextColor(getResources().getColor(R.color.white));
		readyButton.setBackgroundResource(R.drawable.sel_btn_solid);
		readyButton.setEnabled(true);
		
		
		tipsText1.setVisibility(View.VISIBLE);
		tipsText1.setText("将您手机接近小灿拾音孔（台灯款拾音孔位于底座正前方小孔处），");
		
		tipsText2.setVisibility(View.VISIBLE);
		tipsText2.setText("然后点击“发送声波”");
		SpannableStringBuilder spannableString = new SpannableStringBuilder(tipsText2.getText()
				.toString());
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
				R.color.blue));
		// In "然后点击“发送声波”" offsets 5 to 9 cover the four characters inside the quotes. Editing the
		// text requires moving these offsets too.
		spannableString.setSpan(span, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsText2.setText(spannableString);
	}
	
	/**
	 * Runs sendDelay after a successful send. It swaps the moving phone for the hand-held phone
	 * animation, shows next and resend, and starts result polling.
	 */
	private void showReceiveSuccess()
	{
		sendingAnim.stop();
		phoneAnim.stop();
		gestureAnim.start();
		
		sendingImage.setVisibility(View.GONE);
		phoneImage.setVisibility(View.GONE);
		phoneGestureImage.setVisibility(View.VISIBLE);
		gestureImage.setImageResource(R.drawable.phone_gesture);
		
		readyButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.VISIBLE);
		resendButton.setVisibility(View.VISIBLE);
		
		nextButton.setTextColor(getResources().getColor(R.color.white));
		nextButton.setBackgroundResource(R.drawable.sel_btn_solid);
		resendButton.setTextColor(getResources().getColor(R.color.blue));
		resendButton.setBackgroundResource(R.drawable.common_btn_enable);
		nextButton.setEnabled(true);
		resendButton.setEnabled(true);
		
		tipsText1.setVisibility(View.VISIBLE);
		// A zero height means screen size was never measured, so it is measured before choosing a
		// layout.
		if(AppConfig.WINDOW_HEIGHT == 0){
			ViewUtil.initSize();
		}
		// Taller screens split the message over two lines; others put it on one line in tipsText1
		// and hide tipsText2.
		if(AppConfig.WINDOW_HEIGHT > 1000){
			tipsText1.setText("小灿接到声波后,");
			tipsText2.setVisibility(View.VISIBLE);
			tipsText2.setText("会提示“接收声波成功”");
			SpannableStringBuilder spannableString = new SpannableStringBuilder(tipsText2.getText().toString());
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.blue));
			// Offsets 3 to 11 span the quoted phrase including both quote marks. The one-line text
			// below uses 11 to 19 for the same phrase, because it sits 8 characters later.
			spannableString.setSpan(span, 3, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipsText2.setText(spannableString);
		}else{
			tipsText1.setText("小灿接到声波后,会提示“接收声波成功”");
			tipsText2.setVisibility(View.GONE);
			
			SpannableStringBuilder spannableString = new SpannableStringBuilder(tipsText1.getText().toString());
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.blue));
			spannableString.setSpan(span, 11, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tipsText1.setText(spannableString);
		}
		
		
		
		scheduleConfigCheck();
	}
	
	private void scheduleConfigCheck(){
		// First poll 5 s after the post-send screen appears. Being an empty message, its try count
		// is 0.
		uiHandler.sendEmptyMessageDelayed(MSG_CHECK_CONFIG, 5000);
	}
	

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (null != intent) {
			initFlag = intent.getIntExtra(
					"EXTRA_INIT_FLAG",
					1);
			wifiSsid = intent.getStringExtra("EXTRA_WIFI_SSID");
			wifiPassword = intent.getStringExtra("EXTRA_WIFI_PWD");
		}
	}

	/**
	 * The three casts require the layout to give anim3, anim4 and anim41 AnimationDrawable images,
	 * or a ClassCastException is thrown. Buttons and tips start hidden and are revealed by the
	 * state methods.
	 */
	private void bindViews() {
		animRootLayout = findViewById(R.id.anim_rl1);
		anim1View = findViewById(R.id.anim1);
		anim2Image = (ImageView) findViewById(R.id.anim2);
		sendingImage = (ImageView) findViewById(R.id.anim3);
		sendingImage.setVisibility(View.GONE);
		phoneImage = (ImageView) findViewById(R.id.anim4);
		phoneGestureImage = (ImageView) findViewById(R.id.anim41);
		gestureImage = (ImageView) findViewById(R.id.anim5);
		
		phoneImage.setVisibility(View.VISIBLE);
		phoneGestureImage.setVisibility(View.GONE);

		tipsText1 = (TextView)findViewById(R.id.tips_tv1);
		tipsText2 = (TextView)findViewById(R.id.tips_tv2);
		tipsText1.setVisibility(View.GONE);
		tipsText2.setVisibility(View.GONE);
		readyButton = (TextView)findViewById(R.id.btn_ready);
		readyButton.setVisibility(View.GONE);
		nextButton = (TextView)findViewById(R.id.btn_next);
		nextButton.setVisibility(View.GONE);
		resendButton = (TextView) findViewById(R.id.butn_resend);
		resendButton.setVisibility(View.GONE);
		
		readyButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		
		sendingAnim = (AnimationDrawable)sendingImage.getDrawable();
		sendingAnim.setOneShot(false);
		phoneAnim = (AnimationDrawable)phoneImage.getDrawable();
		phoneAnim.setOneShot(false);
		gestureAnim = (AnimationDrawable)phoneGestureImage.getDrawable();
		gestureAnim.setOneShot(false);
	}

	private void initActionBar() {
		setActionBarTitle("发送声波");
	}

	private void loadUserId() {	
		userId = AccountUtil.getUserId();
	}

	private void startIntroAnimation() {
      
		// The gesture image slides down 150 px over 1500 ms. fillAfter keeps it at its final
		// place. Its end listener is the only thing that schedules the ready prompt.
		phoneAnim.start();
		
		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, -150,
				0);
		transAnimation.setDuration(1500);
		transAnimation.setFillAfter(true);
		transAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scheduleReadyPage();
			}
		});

		gestureImage.startAnimation(transAnimation);
		
		tipsText1.setVisibility(View.VISIBLE);
		tipsText2.setVisibility(View.VISIBLE);
		tipsText1.setText("请将手机靠近小灿语音拾音孔（台灯款拾音孔位于台灯底座正前方两小孔处）");
		tipsText2.setText("给小灿发送声波;");
		
	    
		readyButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		resendButton.setVisibility(View.GONE);
		
		// The ready button is set disabled here, so a tap before showReadyState cannot start a
		// send.
		readyButton
		.setTextColor(getResources().getColor(R.color.gray_disable));
		readyButton.setBackgroundResource(R.drawable.sel_btn_disable);
		readyButton.setEnabled(false);
	}

	/**
	 * Tips, sending image and animation update before the send begins, so the user sees the
	 * sending state while audio plays.
	 */
	private void showSendingState(){
		 tipsText1.setVisibility(View.VISIBLE);
		 tipsText2.setVisibility(View.GONE);
		 
		 tipsText1.setText("正在发送声波...");
		 sendingImage.setVisibility(View.VISIBLE);
		 gestureImage.setImageResource(R.drawable.phone_gesture_hide);
		 sendingAnim.start();
		 sendSoundwave();
	}
	
	private void sendSoundwave() {
		try {
			// The wave file is written into app-private storage under a fixed name, so each send
			// reuses the same path.
			String filePath =  this.getFilesDir()+"/tmpWavFileName.wav";
			MLog.logi(TAG, "send soundFilePath="+filePath);
			VoiceSender voiceSender = new VoiceSender(this,
					filePath, new VoiceSender.SenderCallback() {

						@Override
						public void onSucceed() {
							scheduleReceivedPage();
						}

						// A failed send opens the third config page again with the same flag and
						// credentials.
						@Override
						public void onError(int errorcode) {
							IntentUtil.startConfigWifiThirdActivity(ConfigWifiFourthActivity.this,
									initFlag,
									wifiSsid,
									wifiPassword);
						}
					});

			// The last two arguments are always empty strings here. Only SSID, password and user
			// id vary.
			String wave = ConfigWifiHelper.getInstance().generateSoundwaveStr(wifiSsid, wifiPassword, userId,"","");

			voiceSender.sendText(wave);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		} 

	}

	
	/**
	 * Used by both ready and resend. It resets the view to the moving phone and sends again. A
	 * pending poll is dropped, and polling restarts only after the new send succeeds.
	 */
	private void restartSending(){
		gestureAnim.stop();
		phoneAnim.start();
		
		phoneImage.setVisibility(View.VISIBLE);
		phoneGestureImage.setVisibility(View.GONE);

		 readyButton.setVisibility(View.GONE);
		 nextButton.setVisibility(View.GONE);
		 resendButton.setVisibility(View.GONE);
		 tipsText1.setVisibility(View.GONE);
		 tipsText2.setVisibility(View.GONE);
		 
		 showSendingState();
		 if(uiHandler.hasMessages(MSG_CHECK_CONFIG))
		 {
			 uiHandler.removeMessages(MSG_CHECK_CONFIG);
		 }
	}
	
	private void exitPage() {
		finish();
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
	
		case R.id.btn_ready:
			restartSending();
			break;
		case R.id.btn_next:
			IntentUtil.startConfigWifiFifthActivity(this,
					initFlag,
					wifiSsid, wifiPassword);
			break;
			
		case R.id.butn_resend:
			restartSending();
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBaseHelper.registInvatedReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBaseHelper.unRegistInvatedReceiver(this);
		if(uiHandler.hasMessages(MSG_CHECK_CONFIG))
		 {
			 uiHandler.removeMessages(MSG_CHECK_CONFIG);
		 }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHandler.hasMessages(MSG_INIT_TIPS)) {
			uiHandler.removeMessages(MSG_INIT_TIPS);
		}
		ConfigWifiHelper.getInstance().releaseConfigWifiVoice();
		unregisterFinishReceiver();
	}
	
	/**
	 * Listens only on LocalBroadcastManager, so only in-app local broadcasts of these two actions
	 * can close the page.
	 */
	private void registerFinishReceiver(){
		finishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.minonix.pudding.action.finish.all.configwork");
		intentFilter.addAction("com.minonix.pudding.action.go.to.first_config_page");
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
	}
	
	private void unregisterFinishReceiver(){
		if(null != finishReceiver){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}
	
	/**
	 * Both actions have the same effect: this page finishes.
	 */
	class FinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.minonix.pudding.action.finish.all.configwork".equals(intent.getAction()) 
					|| "com.minonix.pudding.action.go.to.first_config_page".equals(intent.getAction())){
				exitPage();
			}
		}
	}

	/**
	 * Asks the server for the Wi-Fi config result of this user. A response with null data
	 * schedules no retry, so polling then stops; only the error listener reschedules.
	 */
	private void queryConfigResult(final int tryCount) {

		GetConfigWifiResultReq request = new GetConfigWifiResultReq();
		request.setFrom(userId);
		ApiHelper
				.getInstance()
				.getConfigWifiResult(request,
						new Response.Listener<GetConfigWifiResultRsp>() {

							@Override
							public void onResponse(GetConfigWifiResultRsp response) {
								MLog.logi(TAG, "config wifi success...");
								if (response.getData() != null) {
									// Drops any queued poll before acting, so a success is handled
									// once.
									if (uiHandler.hasMessages(MSG_CHECK_CONFIG)) {
										uiHandler.removeMessages(MSG_CHECK_CONFIG);
									}
									handleConfigResult(response);
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(
									VolleyError error) {
								// Only errors are retried, every 5 s, while tryCount is below 20.
								// That makes at most 21 queries, counting the first one at
								// tryCount 0. A finishing page schedules no retry.
								if (tryCount < 20 && !isFinishing()) {
									MLog.logi(TAG,
											"load config wifi tryCount:"
													+ tryCount);
									Message msg = uiHandler
											.obtainMessage(
													MSG_CHECK_CONFIG,
													tryCount + 1, 0);
									uiHandler.sendMessageDelayed(msg, 5000);
								}
							}
						});
	}
	
	/**
	 * Acts only when the result equals "success", ignoring case, and the device is bound. Any
	 * other result ends polling with no change on screen.
	 */
	private void handleConfigResult(GetConfigWifiResultRsp response){
			String result = response.getData()
					.getResult();
			if ("success".equalsIgnoreCase(result)) {
				MLog.logi(TAG, "configNetworkSucceed isbinded:" + response.getData().isBinded()
						+ "  mainctl:" + response.getData().getMainctl()
						+ "  mInitFlag:" + initFlag);
				if (response.getData().isBinded()) {
					String masterId = response.getData().getMainctl();
					// For flag 1 the master id from mainctl becomes both id and name of a new
					// record. It is made current and an update is broadcast.
					if (initFlag == 1) { 
						MasterDetail masterDetail = new MasterDetail();
						masterDetail.setId(masterId);
						masterDetail.setName(masterId);
						masterDetail.setWifissid(wifiSsid);
						AccountUtil.setMasterDetail(masterDetail);
						AccountUtil.setCurrentMasterId(masterId);
						IntentUtil.sendReceiverMasterUpdate();
					} 
					// For flag 2 the stored master gets the new SSID if found. The SSID change
					// goes out as a normal, not local, broadcast.
					if(initFlag == 2){
						MasterDetail masterDetail = AccountUtil.getMasterById(masterId);
						if(null != masterDetail){
							masterDetail.setWifissid(wifiSsid);
							AccountUtil.setMasterDetail(masterDetail);
						}
						Intent intent = new Intent("com.minonix.pudding.action.receiver.wifiChanged");
						intent.putExtra("EXTRA_WIFI_SSID", wifiSsid);
						sendBroadcast(intent);
					}

					// After 800 ms MSG_GO_TO_BIND leaves the page, with the master id in msg.obj.
					Message msg = uiHandler.obtainMessage(MSG_GO_TO_BIND);
					msg.obj = masterId;
					uiHandler.sendMessageDelayed(msg, 800);
					// Analytics event id "5" is logged for flag 1; every other flag logs "52".
					if(initFlag == 1){
						
						EventAgent.onEvent("5");
					}else{
						
						EventAgent.onEvent("52");
					}
				}
			}
						
		}

}

/*
 * Runs a phone-and-password sign-in screen. It checks the input, sends a login request through
 * ApiHelper, and then opens either the pre-add screen or the home screen, depending on whether the
 * returned account lists any masters. Text watchers on both fields keep the login button and the
 * clear icons in step with the input. phoneRegistered carries a "not registered" server answer
 * across taps until the phone text changes. The country code picked in AreaCodeActivity drives
 * phone validation and the request language, and a local broadcast receiver registered in onCreate
 * and removed in onDestroy lets other screens close this one.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.Base;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.LoginReq;
import com.minonix.pudding.model.LoginRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.GoBackListener;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.NetworkUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.StringUtils;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;

public class LoginActivity extends DBaseActivity implements View.OnClickListener {

    TextView codeShowNameText;
    TextView codeNameText;
    LinearLayout areaCodeLayout;

    /**
     * Local-broadcast action that FinishReceiver matches before calling finish().
     */
    private static final String ACTION_RECEIVE_FINISH_ACTIVITY = "com.minonix.pudding.action.receiver.finishActivity";

    private CustomEditText phoneEdit;
    private CustomEditText pwdEdit;
    private TextView loginButton;

    private ApiHelper apiHelper;

    private boolean phoneClearShown;
    private boolean pwdClearShown;
    /**
     * Starts true so the first login tap goes to the server. It turns false only on a
     * PHONE_NOT_REGISTED_CODE error, and any edit of the phone text sets it back to true.
     */
    private boolean phoneRegistered = true;
    /**
     * Flipped after each toggle, so it holds the opposite of what the field now shows; starting at
     * true makes the toggle in onCreate mask the password.
     */
    private boolean pwdHidden = true;
    private boolean logoutMode;

    /**
     * Replaced by the "show" extra returned from AreaCodeActivity; only "+86" gets the 11-digit
     * phone check and the "zh" language.
     */
    private String countryCode = "+86";

    private FinishReceiver finishReceiver;
    private LocalBroadcastManager broadcastManager;

    private RadioButton nethubRadio0;
    private RadioButton nethubRadio1;
    private RadioButton nethubRadio2;

    // Selects the nethub config matching the checked radio button
    private RadioGroup.OnCheckedChangeListener nethubCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == nethubRadio0.getId()) {
                AppConfig.chooseNethubCfg(0);
            } else if (checkedId == nethubRadio1.getId()) {
                AppConfig.chooseNethubCfg(1);
            } else if (checkedId == nethubRadio2.getId()) {
                AppConfig.chooseNethubCfg(2);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Sent as an app-wide broadcast, not through broadcastManager, each time the screen is
        // created.
        sendBroadcast(new Intent("com.minonix.pudding.action.showLogin"));

        apiHelper = ApiHelper.getInstance();
        // When true, going back opens the pre-login screen before this one closes.
        logoutMode = getIntent().getBooleanExtra("EXTRA_START_LOGIN_FOR_LOGOUT", false);

        initView();
        initActionBar();
        // Called with pwdHidden still true, so the password starts masked with the eye-on icon and
        // pwdHidden ends up false.
        togglePasswordVisibility();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Needs broadcastManager set on the line above, or registration is skipped.
        registerFinishReceiver();
    }

    public void initView() {
        phoneEdit = (CustomEditText) findViewById(R.id.phone);
        pwdEdit = (CustomEditText) findViewById(R.id.pwd);
        codeShowNameText = (TextView) findViewById(R.id.code_show_name);
        codeNameText = (TextView) findViewById(R.id.code_name);
        areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
        areaCodeLayout.setOnClickListener(this);

        loginButton = (TextView) findViewById(R.id.butn_login);
        findViewById(R.id.to_regist).setOnClickListener(LoginActivity.this);

        // On the password field the input-handle icon is the show/hide eye, so its clear icon uses
        // the first-handle slot instead.
        pwdEdit.setInputHandleIconVisibility(View.VISIBLE);
        pwdEdit.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });

        loginButton.setOnClickListener(this);
        findViewById(R.id.butn_forget_pwd).setOnClickListener(LoginActivity.this);

        phoneEdit.addInputTextChangedListener(phoneTextWatcher);
        pwdEdit.addInputTextChangedListener(pwdTextWatcher);

        // Starts disabled because both fields are empty; updateLoginButton enables it once each
        // has text.
        Util.disableBtn(loginButton);
    }

    private void initActionBar() {
        setActionBarTitle(R.string.title_login);
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                goBackToPrevious();
            }
        });
    }

    /**
     * Checks the input locally, stops at the register dialog if the server has already said the
     * phone is unknown, and otherwise builds a LoginReq and calls apiHelper.login with a progress
     * view.
     */
    private void doLogin() {

        final String phoneText = phoneEdit.getText();
        String pwdText = pwdEdit.getText();

        // Only applied for "+86": Util.getPhone(phoneText) must be exactly 11 characters long. Any
        // other country code skips this check, so an empty phone passes here.
        if (countryCode.equals("+86") && (TextUtils.isEmpty(phoneText) || 11 != Util.getPhone(phoneText).length())) {
            Toaster.show(R.string.login_check_phone_empty);
            return;
        }

        // Passwords under six characters are rejected, so "12345" shows the toast and sends
        // nothing.
        if (TextUtils.isEmpty(pwdText) || 6 > pwdText.length()) {
            Toaster.show(R.string.login_check_pwd_empty);
            return;
        }

        // Saves a round trip after the server has answered "not registered" for the same text; the
        // phone watcher resets the flag on any edit.
        if (!phoneRegistered) {
            showForwardToRegisterDialog(phoneText);
            return;
        }

        final LoginReq loginReq = new LoginReq();
        loginReq.setPhone(phoneText);
        // The typed password is passed through PasswordUtil.getJuanPassword; the same transformed
        // value is later stored in LoginData.
        loginReq.setPasswd(PasswordUtil.getJuanPassword(pwdText));
        loginReq.setTm(String.valueOf(System.currentTimeMillis()));
        loginReq.setWifimac(StringUtils.fillMac(NetworkUtil.getMac(this)));
        loginReq.setPcode(countryCode);
        if (countryCode.equals("+86")) {
            loginReq.setLang("zh");
        } else {
            loginReq.setLang("en");
        }
        // Sends an empty push id when Base.BaiduBindData has not been set.
        if (Base.BaiduBindData != null)
            loginReq.setPushid(Base.BaiduBindData.getChannelId());
        else
            loginReq.setPushid("");

        phoneRegistered = true;
        final ProgressView progressView = new ProgressView(this, R.string.logining);
        progressView.show();

        apiHelper.login(loginReq, "LoginActivity", new Response.Listener<LoginRsp>() {

            @Override
            public void onResponse(LoginRsp rsp) {
                try {
                    progressView.hide();
                    // A null response or null data only hides the progress view, leaving the user
                    // on this screen with no message.
                    if (rsp == null || rsp.getData() == null) {
                        return;
                    }

                    LoginData userData = rsp.getData();
                    // Copies phone and transformed password from the request into the account data
                    // before AccountUtil.setLoginData stores it.
                    userData.setPhone(loginReq.getPhone());
                    userData.setPasswd(loginReq.getPasswd());

                    Util.startPush(getApplicationContext());
                    AccountUtil.setLoginData(userData);

                    // With no masters the pre-add screen opens and this one finishes after 500 ms;
                    // otherwise the first master becomes current and home opens without this
                    // method calling finish().
                    if (userData.getMasters() == null || userData.getMasters().isEmpty()) {
                        //未绑定布丁
                        IntentUtil.showPreAddPuddingActivity(LoginActivity.this);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);

                    } else {
                        //直接设置第一个
                        AccountUtil.setCurrentMasterId(userData.getMasters().get(0).getId());
                        IntentUtil.showHomePageActivity(LoginActivity.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                progressView.hide();
                ApiException exception = Util.getApiException(e);
                if (exception != null) {
                    // A password mismatch only toasts. Not-registered sets phoneRegistered to
                    // false and offers registration, so later taps show the dialog without a
                    // request. Other codes show ErrorCodeData's message, falling back to
                    // login_failed when that message is empty.
                    if (ErrorCodeData.PHONE_PWD_NOT_MATCH_CODE == exception.getErrorCode()) {
                        Toaster.show(R.string.register_pwd_error);
                    } else if (ErrorCodeData.PHONE_NOT_REGISTED_CODE == exception.getErrorCode()) {
                        phoneRegistered = false;
                        Toaster.show(R.string.register_phone_not_regist);
                        showForwardToRegisterDialog(phoneText);
                    } else {
                        String errorMsg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toaster.show(errorMsg);
                        } else {
                            Toaster.show(R.string.login_failed);
                        }
                    }
                } else {
                    Toaster.show(R.string.login_failed);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering nulls finishReceiver, so repeated calls do nothing.
        unregisterFinishReceiver();
    }

    private void registerFinishReceiver() {
        // Drops any earlier receiver first so a second call never leaves two registered.
        unregisterFinishReceiver();
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RECEIVE_FINISH_ACTIVITY);
        if (broadcastManager != null) {
            broadcastManager.registerReceiver(finishReceiver, filter);
        }
    }

    private void unregisterFinishReceiver() {
        if (broadcastManager != null && finishReceiver != null) {
            broadcastManager.unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores broadcasts whose action differs from the constant.
            if (TextUtils.equals(ACTION_RECEIVE_FINISH_ACTIVITY, intent.getAction())) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_contenter:
                Util.toggleInputMethod(this);
                break;
            case R.id.area_code_layout:
                Intent intent = new Intent(LoginActivity.this, AreaCodeActivity.class);
                // Request code 100 is matched in onActivityResult to read the chosen area code.
                startActivityForResult(intent, 100);
                break;
            case R.id.to_regist:
                // Prefills registration with the typed phone only after the server has said it is
                // not registered; otherwise passes null.
                String phone = !phoneRegistered ? phoneEdit.getText() : null;
                showRegisterInput(phone);
                break;
            case R.id.butn_forget_pwd:
                IntentUtil.showForgetPwdPhoneActivity(this);
                break;
            case R.id.butn_login:
                doLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Needs RESULT_OK plus both "code" and "show" extras. For example, a result with
            // "show" = "+1" makes the next login send pcode "+1" and lang "en" and skip the
            // 11-digit check.
            if (resultCode == RESULT_OK && data.getStringExtra("code") != null && data.getStringExtra("show") != null) {
                String code_show_name = data.getStringExtra("show");
                String code_name = data.getStringExtra("name");
                codeShowNameText.setText(code_show_name);
                codeNameText.setText(code_name);

                // countryCode takes the displayed code string, not the "code" extra.
                countryCode = code_show_name;
            }
        }
    }

    private void togglePasswordVisibility() {
        // pwdHidden false means the field is masked now, so this branch reveals the text; the flag
        // is then inverted to match the next tap.
        if (!pwdHidden) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        pwdHidden = !pwdHidden;
        // Changing the transformation method resets the cursor, so it is moved back to the end of
        // the text.
        pwdEdit.setSelectionToEnd();
    }

    private void showForwardToRegisterDialog(final String phone) {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.title_notify);
        dialog.setMessage(R.string.login_forward_to_register_msg);

        dialog.setCancel(R.string.butn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });

        dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Passes along the phone captured when the dialog was built, not the current field
                // text.
                showRegisterInput(phone);
                dialogInterface.dismiss();
            }
        });

        dialog.show();

    }

    private void showRegisterInput(String phone) {
        IntentUtil.showRegisterInputActivity(this, phone);
    }

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any phone edit clears the not-registered state, so the next login tap queries the
            // server again.
            phoneRegistered = true;
            updateLoginButton();

            if (!TextUtils.isEmpty(phoneEdit.getText())) {
                showPhoneClearIcon();
            } else {
                hidePhoneClearIcon();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher pwdTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The password clear icon is handled inside updateLoginButton, which both watchers
            // call.
            updateLoginButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Reads both fields on every keystroke in either one: the button is enabled only when neither
     * is empty, and the password clear icon follows whether the password has text.
     */
    private void updateLoginButton() {
        String phone = phoneEdit.getText();
        String pwd = pwdEdit.getText();

        if (!TextUtils.isEmpty(pwd)) {
            showPwdClearIcon();
        } else {
            hidePwdClearIcon();
        }

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
            Util.enableBtn(loginButton, R.drawable.sel_btn_solid);

        } else {
            Util.disableBtn(loginButton);
        }
    }


    private void showPhoneClearIcon() {
        // The flag keeps the icon and listener from being set again on every keystroke;
        // hidePhoneClearIcon resets it when the text empties.
        if (!phoneClearShown) {
            phoneEdit.setInputHandleIconVisibility(View.VISIBLE);
            phoneEdit.setInputHandleIconSrc(R.drawable.icon_clear);
            phoneEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Emptying the text fires phoneTextWatcher, which hides this icon and disables
                    // the login button.
                    phoneEdit.setText("");
                }
            });

            phoneClearShown = true;
        }
    }

    private void hidePhoneClearIcon() {
        phoneEdit.setInputHandleIconVisibility(View.GONE);
        phoneClearShown = false;
    }

    private void showPwdClearIcon() {

        if (!pwdClearShown) {
            // Uses the first-handle slot so the eye icon in the input-handle slot stays in place.
            pwdEdit.setFirstHandleIconVisibility(View.VISIBLE);
            pwdEdit.setFirstHandleIconClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pwdEdit.setText("");
                }
            });

            pwdClearShown = true;
        }
    }

    private void hidePwdClearIcon() {
        pwdEdit.setFirstHandleIconVisibility(View.GONE);
        pwdClearShown = false;
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same path as the action-bar back button.
        goBackToPrevious();
    }

    private void goBackToPrevious() {
        if (logoutMode) {
            IntentUtil.showPreLoginActivity(LoginActivity.this);
        }

        // Finishes after a 200 ms delay, so in logout mode the pre-login screen has already been
        // started when this one closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }
}

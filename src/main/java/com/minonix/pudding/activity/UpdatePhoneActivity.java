/*
 * Lets the signed-in user move the account to a new phone number, confirmed by a verification code
 * and the current password. The user may pick an area code from AreaCodeActivity and request a
 * code; a successful request starts a 60-second background countdown that drives the resend button
 * through a weakly-held Handler. The user then submits the phone, code and password. Two text
 * watchers share refreshButtons, which enables submit only when all three fields are non-empty.
 * The phone watcher also gates the resend button and, at the configured maximum length, asks the
 * server whether the number is already registered. On success, a broadcast carries the new phone
 * and the screen closes.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.UpdatePhone;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.CheckRegist;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class UpdatePhoneActivity extends DBaseActivity implements
        View.OnClickListener {

    private final static String TAG = UpdatePhoneActivity.class
            .getSimpleName();
    /**
     * The password field holds the eye icon in its input-handle slot, so its clear icon uses the
     * first-handle slot; the phone and code fields use the input-handle slot for clearing.
     */
    private CustomEditText phoneEdit, vcodeEdit, pwdEdit;
    private TextView resendBtn;
    private View loginBtn;
    private ApiHelper apiHelper;
    private boolean pwdVisible;
    private boolean phoneClearShown;
    private boolean pwdClearShown;
    private boolean vcodeClearShown;
    //修改手机号时的区号
    TextView codeShowName, codeName;
    LinearLayout areaCodeLayout;

    /**
     * Records the normalized number the last code was requested for.
     */
    private String sentPhone;
    private CountdownThread countdownThread;
    /**
     * Seconds elapsed in the current countdown; CountdownThread increments it, and startCountdown
     * resets it to 0.
     */
    private int countdown = 0;
    /**
     * Starts as "+86" and is replaced by the area picker's "show" extra. Only the "+86" value
     * triggers the 11-digit phone check and the "zh" language; any other value sends "en".
     */
    private String countryCode = "+86";
    // handler holding only a weak reference to the activity
    private ResendHandler resendHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created after the views, but countdown messages are posted only after a
        // code request succeeds, which needs a click on an existing view.
        initViews();
        apiHelper = ApiHelper.getInstance();
        resendHandler = new ResendHandler(this);
    }

    private void initViews() {
        setContentView(R.layout.act_update_phone);
        bindViews();
        initTitle();
    }

    /**
     * bind xml to ids
     */
    private void bindViews() {
        codeShowName = (TextView) findViewById(R.id.code_show_name);
        codeName = (TextView) findViewById(R.id.code_name);
        areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
        areaCodeLayout.setOnClickListener(this);
        pwdEdit = (CustomEditText) findViewById(R.id.pwd);
        phoneEdit = (CustomEditText) findViewById(R.id.phone);
        vcodeEdit = (CustomEditText) findViewById(R.id.input_vcode);
        resendBtn = (TextView) findViewById(R.id.btn_resend_vcode);
        loginBtn = findViewById(R.id.butn_login);

        resendBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        pwdEdit.setInputHandleIconVisibility(View.VISIBLE);
        pwdEdit.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePwdVisibility();
            }
        });

        // The password and code fields share pwdWatcher because both only need refreshButtons; the
        // phone field needs extra work in its own watcher.
        phoneEdit.addInputTextChangedListener(phoneWatcher);
        pwdEdit.addInputTextChangedListener(pwdWatcher);
        vcodeEdit.addInputTextChangedListener(pwdWatcher);
        // disable the button.
        Util.disableBtn(loginBtn);
        // Resend starts disabled and is enabled by phoneWatcher once the phone field has text.
        setResendEnabled(false);
    }

    private void initTitle() {
        setActionBarTitle(R.string.title_update_phone);
    }

    private void togglePwdVisibility() {
        // When masked, show plain text with the eye-off icon; otherwise restore the mask and the
        // eye-on icon, then flip the flag and move the cursor to the end.
        if (!pwdVisible) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            pwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            pwdEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            pwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        pwdVisible = !pwdVisible;
        pwdEdit.setSelectionToEnd();
    }

    @Override
    public void onClick(View v) {
        // Any exception from a click handler is reported to analytics instead of crashing the
        // screen.
        try {
            switch (v.getId()) {
                case R.id.btn_resend_vcode:
                    requestValidCode();
                    break;
                case R.id.area_code_layout:
                    // Request code 100 is the value onActivityResult checks for.
                    startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
                    break;
                case R.id.butn_login:
                    submitUpdate();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    //获取到国家区号
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 with both "code" and "show" extras is applied. The
        // "name" extra is only displayed, while "show" becomes the countryCode sent with requests.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("code") != null && data.getStringExtra("show") != null) {
                String show = data.getStringExtra("show");
                String name = data.getStringExtra("name");
                codeShowName.setText(show);
                codeName.setText(name);
                countryCode = show;
            }

        }
    }

    private void submitUpdate() {
        // Logged on every tap, before validation.
        EventAgent.onEvent("71");
        String vcode = vcodeEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        // The first failing check wins: password of at least six characters, then (for "+86" only)
        // an 11-character normalized phone, then a number different from the current login phone,
        // then a code of exactly four characters after trimming, so " 1234 " passes as "1234".
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            Toaster.show(R.string.login_check_pwd_empty);
        } else if (countryCode.equals("+86") && (TextUtils.isEmpty(phone) || (11 != Util.getPhone(phone).length()))) {
            Toaster.show(R.string.login_check_phone_empty);
        } else if (Util.getPhone(phone).equals(
                AccountUtil.getLoginData().getPhone())) {
            Toaster.show(R.string.update_phone_is_last);
        } else if (TextUtils.isEmpty(vcode) || (vcode.trim().length() != 4)) {
            Toaster.show(R.string.empty_vcode);
        } else {
            UpdatePhone update = new UpdatePhone();
            update.setUserId(AccountUtil.getUserId());
            // Sends the normalized phone and the trimmed code; the password goes through
            // PasswordUtil.getJuanPassword, as on the password screen.
            update.setNewPhone(Util.getPhone(phone));
            update.setValidCode(vcode.trim());
            update.setPassword(PasswordUtil.getJuanPassword(password));
            update.setPcode(countryCode);
            if (countryCode.equals("+86")) {
                update.setLang("zh");
            } else {
                update.setLang("en");
            }

            final ProgressView progressView = new ProgressView(this,
                    R.string.updating_phone);
            progressView.show();
            apiHelper.updatePhone(update, TAG, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onSuccess((JuanRspData) response);
                }

                public void onSuccess(JuanRspData result) {

                    EventAgent.onEvent("72");
                    progressView.hide();

                    Intent intent = new Intent();
                    // The broadcast and the success toast carry the phone as typed, not the
                    // Util.getPhone form sent in the request.
                    intent.setAction("com.minonix.pudding.action.UserPhoneUpdated");
                    intent.putExtra("EXTRA_PHONE", phone);
                    sendBroadcast(intent);

                    Toaster.show(getString(R.string.update_phone_succeed, phone));
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressView.hide();
                    ApiException apiException = Util.getApiException(error);
                    if (apiException != null) {
                        String msg = ErrorCodeData.getErrorMsg(apiException
                                .getErrorCode());
                        // The parameter-failure code is checked before the looked-up message, so
                        // it always gets the dedicated toast.
                        if (ErrorCodeData.CHECK_PARAM_FAIL_CODE == apiException
                                .getErrorCode()) {
                            Toaster.show(R.string.update_phone_params_error);
                        } else if (!TextUtils.isEmpty(msg)) {
                            Toaster.show(msg);
                        } else {
                            Toaster.show(apiException.getErrorDesc());
                        }
                    } else {
                        Toaster.show(R.string.update_phone_failed);
                    }
                }
            });

        }
    }

    /**
     * get the verification code.
     */
    private void requestValidCode() {
        // Applies the same "+86" 11-character rule as submitUpdate; other area codes skip it
        // entirely.
        final String phone = phoneEdit.getText();
        if (countryCode.equals("+86") && (TextUtils.isEmpty(phone) || (11 != Util.getPhone(phone).length()))) {
            Toaster.show(R.string.login_check_phone_empty);
        } else {
            ValidCode code = new ValidCode();
            sentPhone = Util.getPhone(phone);
            code.setPhone(sentPhone);
            // Tags the code request as being for a phone change.
            code.setUsage("modify-phone");
            code.setPcode(countryCode);
            if (countryCode.equals("+86")) {
                code.setLang("zh");
            } else {
                code.setLang("en");
            }
            final ProgressView progressView = new ProgressView(this,
                    getString(R.string.sending_verification, phone));
            progressView.show();
            apiHelper.sendValidCode(code, TAG, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onSuccess((ValidCodeRsp) response);
                }

                public void onSuccess(ValidCodeRsp result) {
                    progressView.hide();
                    Toaster.show(R.string.send_verification_succeed);
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves resend available.
                    startCountdown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressView.hide();
                    ApiException apiException = Util.getApiException(error);
                    if (apiException != null) {
                        // codes requested too often
                        if (-31 == apiException
                                .getErrorCode()) {
                            Toaster.show(R.string.get_vc_code_offen);
                        } else {
                            // Codes other than the rate-limit one use the code table's message,
                            // falling back to the generic failure text when that message is empty.
                            String msg = ErrorCodeData.getErrorMsg(apiException
                                    .getErrorCode());
                            if (TextUtils.isEmpty(msg)) {
                                Toaster.show(R.string.send_verification_failed);
                            } else {
                                Toaster.show(msg);
                            }
                        }
                    } else {
                        Toaster.show(R.string.send_verification_failed);
                    }
                }
            });
        }
    }

    /**
     * start the send-code count down.
     */
    private void startCountdown() {
        // Clears any earlier code, resets the counter and interrupts a running thread, whose sleep
        // then throws and ends its loop, so only one countdown ticks at a time.
        vcodeEdit.setText("");
        countdown = 0;
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    private void pushCountdown(int countdown) {
        // The message's what field carries the seconds left; it is posted from the background
        // thread and handled on the looper of the thread that created the handler in onCreate.
        resendHandler.sendEmptyMessage(countdown);
    }

    private void checkPhoneRegistered(final String phone) {
        // Runs only for non-empty input, and no error listener is passed, so failures stay silent.
        if (!TextUtils.isEmpty(phone)) {
            CheckRegist check = new CheckRegist();
            check.setPhone(phone);
            apiHelper.checkRegister(check, TAG, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    onSuccess((JuanRspData) response);
                }

                public void onSuccess(JuanRspData result) {
                    try {
                        // Warns only if the field still holds this number when the reply arrives,
                        // so a reply that is stale after further edits shows nothing.
                        if (phone.equals(Util.getPhone(phoneEdit.getText().toString()))) {
                            Toaster.show(R.string.register_phone_reged);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);
        }
    }

    /**
     * Updates the password and code clear icons; the phone icon is handled in phoneWatcher. Submit
     * is enabled on non-emptiness alone, and format rules are left to submitUpdate.
     */
    private void refreshButtons() {
        String phone = phoneEdit.getText();
        String pwd = pwdEdit.getText();
        String vcode = vcodeEdit.getText();
        if (!TextUtils.isEmpty(pwd)) {
            showPwdClearIcon();
        } else {
            hidePwdClearIcon();
        }
        if (!TextUtils.isEmpty(vcode)) {
            showVcodeClearIcon();
        } else {
            hideVcodeClearIcon();
        }

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)
                && !TextUtils.isEmpty(vcode)) {
            Util.enableBtn(loginBtn, R.drawable.sel_btn_solid);
        } else {
            Util.disableBtn(loginBtn);
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            refreshButtons();
            String phone = phoneEdit.getText();
            if (!TextUtils.isEmpty(phone) ) {
                showPhoneClearIcon();
                setResendEnabled(true);
                // Fires whenever a change leaves the text at exactly phone_max_length characters,
                // so deleting and retyping the last digit sends the check again.
                if (phone.length() == getResources().getInteger(R.integer.phone_max_length)) {
                    checkPhoneRegistered(phone);
                }

            } else {
                hidePhoneClearIcon();
                setResendEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            refreshButtons();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void showPhoneClearIcon() {
        // Switches the input-handle slot to the clear drawable and registers its listener only
        // when the icon goes from hidden to shown.
        if (!phoneClearShown) {
            phoneEdit.setInputHandleIconVisibility(View.VISIBLE);
            phoneEdit.setInputHandleIconSrc(R.drawable.icon_clear);
            phoneEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    private void showVcodeClearIcon() {
        // Uses the input-handle slot with the clear drawable, registered once per transition from
        // hidden to shown.
        if (!vcodeClearShown) {
            vcodeEdit.setInputHandleIconVisibility(View.VISIBLE);
            vcodeEdit.setInputHandleIconSrc(R.drawable.icon_clear);
            vcodeEdit.setInputHandleIconClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vcodeEdit.setText("");
                }
            });
            vcodeClearShown = true;
        }
    }

    private void hideVcodeClearIcon() {
        vcodeEdit.setInputHandleIconVisibility(View.GONE);
        vcodeClearShown = false;
    }

    /**
     * Public so ResendHandler can update the label and enabled state together on each countdown
     * tick.
     */
    public void updateResendBtn(String text, boolean enable) {
        resendBtn.setText(text);
        setResendEnabled(enable);
    }

    private void setResendEnabled(boolean enabled) {
        // Both branches reapply the same padding after the Util call; only the text colour and the
        // enable or disable call differ.
        if (enabled) {
            resendBtn.setTextColor(getResources().getColor(
                    R.color.text_auth_code));
            Util.enableBtn(resendBtn, R.drawable.sel_btn_gray_hollow);
            resendBtn.setPadding(
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_t_b),
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_t_b)
            );
        } else {
            resendBtn.setTextColor(getResources().getColor(R.color.white));
            Util.disableBtn(resendBtn);
            resendBtn.setPadding(
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_t_b),
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_l_r),
                    getResources().getDimensionPixelSize(
                            R.dimen.btn_auth_code_padding_t_b)
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued countdown messages and interrupts the thread so its sleep ends and it stops
        // posting.
        resendHandler.removeCallbacksAndMessages(null);
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity reachable.
     */
    static class ResendHandler extends Handler {

        private final WeakReference<UpdatePhoneActivity> activityRef;

        public ResendHandler(UpdatePhoneActivity activity) {
            this.activityRef = new WeakReference<UpdatePhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            UpdatePhoneActivity activity = activityRef.get();
            super.handleMessage(msg);
            // the countdown thread may outlive the activity
            if (activity == null) {
                return;
            }
            try {
                int left = msg.what;
                // Any positive value shows the disabled "resend in N" text, for example 42 seconds
                // left; zero restores the enabled resend label.
                if (left > 0) {
                    activity.updateResendBtn(
                            activity.getString(R.string.butn_resend_disable,
                                    left), false);
                } else {
                    activity.updateResendBtn(
                            activity.getString(R.string.butn_resend_enable),
                            true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(activity.getApplicationContext(), e);
            }
        }
    };

    /**
     * An inner class so it can read and advance the activity's countdown field.
     */
    class CountdownThread extends Thread {
        private CountdownThread() {
        }

        @Override
        public void run() {
            try {
                // Posts 60, 59, and so on down to 0 as countdown goes from 0 to 60, one second
                // apart, which is 61 ticks.
                while (countdown <= 60) {
                    pushCountdown(60 - countdown);
                    Thread.sleep(1000);
                    countdown++;
                }
                // After the last sleep, countdown is 61 and 0 is posted again, leaving resend
                // enabled.
                pushCountdown(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

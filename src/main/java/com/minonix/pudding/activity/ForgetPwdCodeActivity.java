/*
 * Completes a password reset for the phone number and area code passed in as extras: the user
 * enters the SMS code and a new password, and the request goes out through ApiHelper. A 60-second
 * countdown starts on entry and again after each successful resend; a background CountdownThread
 * posts the seconds left to CountdownHandler, which relabels and enables or disables the resend
 * button on the main thread. A content observer on the SMS provider fills the code field through
 * onReturnCaptcha, and one TextWatcher keeps the clear icons and the reset button in step with
 * both fields. On success it sends a local finish broadcast and opens the login screen; onDestroy
 * unregisters the observer and stops the countdown.
 */
package com.minonix.pudding.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.juan.commonapi.secure.MD5Util;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.common.AutoGetCaptchaObserver;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.ResetData;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 重置密码
 *
 */
public class ForgetPwdCodeActivity extends DBaseActivity implements View.OnClickListener, AutoGetCaptchaObserver.AutoCaptchaCallback {

    private ApiHelper         apiHelper;
    private String            phone;
    /**
     * Replaced in onCreate by the EXTRA_AREA extra; "+86" selects the 11-digit phone check and the
     * "zh" language in both requests, and any other value sends "en".
     */
    private String            areaCode = "+86";
    /**
     * Seconds elapsed in the current countdown: reset by startCountdown and incremented by
     * CountdownThread, so the time left is 60 minus this value.
     */
    private int               countdown = 0;

    private TextView          resendButton;
    private TextView          resetButton;
    private CustomEditText    passwordInput;
    private CustomEditText    codeInput;
    /**
     * True while the password is shown as plain text; togglePasswordVisibility flips it after
     * swapping the transformation.
     */
    private boolean           passwordVisible;
    /**
     * These two flags make the show methods attach their click listeners only when an icon goes
     * from hidden to shown.
     */
    private boolean           firstIconShown;
    private boolean           inputIconShown;

    private CountdownThread   countdownThread;
    private CountdownHandler  handler;

    private LocalBroadcastManager broadcastManager;
    private AutoGetCaptchaObserver captchaObserver;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        phone = getIntent().getStringExtra("EXTRA_PHONE");
        areaCode = getIntent().getStringExtra("EXTRA_AREA");

        if ( TextUtils.isEmpty(phone) ) {
            finish();
        }

        setContentView( R.layout.act_forget_pwd_code );

        // Created before startCountdown, because the countdown thread posts its ticks through this
        // handler.
        handler = new CountdownHandler(this);

        bindViews();

        setTitleText();

        // The countdown starts immediately, so resend stays disabled for the first 60 seconds on
        // this screen.
        startCountdown();

        apiHelper = ApiHelper.getInstance();

        if ( captchaObserver == null ) {
            // The observer gets the application context, a keyword string and a pattern that
            // captures four digits, the same length resetPassword requires for the code.
            captchaObserver = new AutoGetCaptchaObserver(GlobalApplication.mApp, "小灿", "(\\d{4})", this );
            getContentResolver()
                            .registerContentObserver(Uri.parse("content://sms/"), true, captchaObserver);
        }
    }

    private void bindViews() {
        codeInput = (CustomEditText) findViewById( R.id.input_vcode );
        resendButton = (TextView) findViewById( R.id.btn_resend_vcode );
        passwordInput = (CustomEditText) findViewById( R.id.pwd );

        resendButton.setOnClickListener( this );
        resetButton = (TextView) findViewById( R.id.btn_reset_pwd );
        resetButton.setOnClickListener( this );
        // The password field's handle icon toggles plain or masked text; its other icon, added in
        // showFirstIcon, clears the field.
        passwordInput.setInputHandleIconVisibility( View.VISIBLE );
        passwordInput.setInputHandleIconClick( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                togglePasswordVisibility();
            }
        } );
        // Both fields share one watcher, so an edit to either one re-evaluates the icons and the
        // reset button.
        passwordInput.addInputTextChangedListener( textWatcher );
        codeInput.addInputTextChangedListener( textWatcher );
        // Starts disabled because both fields start empty; updateButtonStates enables it later.
        Util.disableBtn( resetButton );
    }

    private void setTitleText() {
        setActionBarTitle( R.string.title_forget_pwd );
    }

    private void togglePasswordVisibility() {
        // The icon always shows the opposite state: eye-off while the text is visible, eye-on
        // while it is masked.
        if ( !passwordVisible ) {
            passwordInput.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
            passwordInput.setInputHandleIconSrc( R.drawable.icon_eye_off );
        } else {
            passwordInput.setTransformationMethod( PasswordTransformationMethod.getInstance() );
            passwordInput.setInputHandleIconSrc( R.drawable.icon_eye_on );
        }

        passwordVisible = !passwordVisible;
        // Puts the cursor back at the end after the transformation swap.
        passwordInput.setSelectionToEnd();
    }

    @Override
    public void onReturnCaptcha( String captcha ) {
        // An empty or null captcha is ignored, so it never wipes a code the user already typed.
        if ( !TextUtils.isEmpty(captcha) ) {
            codeInput.setText( captcha );
        }
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {

        // 点击重发验证码按钮
            case R.id.btn_resend_vcode:
                sendValidCode();
                break;

        // 点击重置密码按钮
            case R.id.btn_reset_pwd:
                resetPassword();
                break;

            default:
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged( CharSequence s, int start, int before, int count ) {
            updateButtonStates();
        }

        @Override
        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
        }

        @Override
        public void afterTextChanged( Editable s ) {
        }
    };

    /**
     * Start countdown, disable the resend verification code button for 60s
     */
    private void startCountdown() {
        // Clears the old code so that each newly sent SMS needs its own code in the field.
        codeInput.setText("");

        // The counter is reset before the old thread is interrupted; the old thread leaves through
        // its InterruptedException catch, and the new one counts from 0.
        countdown = 0;
        if ( countdownThread != null ) {
            countdownThread.interrupt();
        }
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    /**
     * Send message event to main thread
     *
     * @param countdown The countdown time(s)
     */
    private void sendCountdownMessage( int countdown ) {
        // handler is null after onDestroy, so ticks that arrive after that are dropped.
        if ( handler != null ) {
            // The message's what field carries the seconds left, which CountdownHandler reads
            // back.
            handler.sendEmptyMessage( countdown );
        }
    }

    /**
     * The thread to do countdown work
     */
    class CountdownThread extends Thread {

        private CountdownThread() {
        }

        @Override
        public void run() {

            try {
                // Trace: sends 60, 59, … down to 0 one second apart, then leaves the loop at
                // countdown 61 and sends 0 again; the handler treats 0 as "enable resend".
                while ( countdown <= 60 ) {
                    sendCountdownMessage( 60 - countdown );
                    Thread.sleep( 1000 );
                    countdown++;
                }
                sendCountdownMessage( 0 );
            } catch (InterruptedException e) {
                // stopped by a newer countdown or by onDestroy
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * Send request to server to get valid code
     */
    private void sendValidCode() {
        try {
            // For +86 the number after Util.getPhone must have 11 characters; numbers from other
            // area codes skip this length check.
            if ( areaCode.equals("+86")
            && (TextUtils.isEmpty(phone) || Util.getPhone(phone).length() != 11 ) ) {
                Toaster.show( R.string.login_check_phone_empty );
            } else {
                ValidCode data = new ValidCode();
                data.setPhone(phone);
                data.setUsage("password");
                data.setPcode(areaCode);
                if ( areaCode.equals("+86") ) {
                    data.setLang("zh");
                } else {
                    data.setLang("en");
                }
                // The progress view stays up until the success or the error callback hides it.
                final ProgressView progressView = new ProgressView(this, getString(R.string.sending_verification, phone));
                progressView.show();
                apiHelper.sendValidCode(data, "ForgetPwdCodeActivity", new Response.Listener() {

                    @Override
                    public void onResponse( Object obj ) {
                        ValidCodeRsp validCodeRsp = (ValidCodeRsp) obj;
                        handleValidCodeResponse(validCodeRsp);
                    }

                    public void handleValidCodeResponse( ValidCodeRsp validCodeRsp ) {
                        progressView.hide();
                        Toaster.show( R.string.send_verification_succeed );
                        // A successful send restarts the 60-second countdown, which also clears
                        // the code field.
                        startCountdown();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse( VolleyError error ) {
                        progressView.hide();
                        ApiException ex = Util.getApiException(error);
                        if ( ex != null ) {
                            // Error code -31 gets its own message; any other code is looked up in
                            // ErrorCodeData, with the generic failure text used when no message is
                            // found.
                            if ( -31 == ex.getErrorCode() ) {
                                Toaster.show( R.string.get_vc_code_offen );
                            } else {
                                String errMsg = ErrorCodeData.getErrorMsg( ex.getErrorCode() );
                                if ( TextUtils.isEmpty(errMsg) ) {
                                    Toaster.show( R.string.send_verification_failed );
                                } else {
                                    Toaster.show(errMsg);
                                }

                            }
                        } else {
                            // Errors that carry no ApiException only get the generic failure
                            // toast.
                            Toaster.show( R.string.send_verification_failed );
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
     * Send request to server to reset password
     */
    private void resetPassword() {
        try {
            // Checks run in order (phone, then a password of at least 6 characters after trimming,
            // then a code of exactly 4 characters), and the first failure shows its toast and
            // stops; example: a 5-character password stops at the second check.
            if (areaCode.equals("+86") && (TextUtils.isEmpty(phone) || Util.getPhone(phone).length() != 11)) {
                Toaster.show( R.string.login_check_phone_empty );
            } else {
                String newpwd = passwordInput.getText().trim();
                if (TextUtils.isEmpty(newpwd) || newpwd.length() < 6) {
                    Toaster.show(R.string.login_check_pwd_empty);
                } else {
                    final String actionCode = codeInput.getText().trim();
                    if (TextUtils.isEmpty(actionCode) || actionCode.length() != 4) {
                        Toaster.show( R.string.login_check_vcode_empty );
                    } else {

                        final ProgressView progressView = new ProgressView(this, R.string.reseting_pwd);
                        progressView.show();
                        ResetData data = new ResetData();
                        // The phone goes through Util.getPhone here, while sendValidCode sends the
                        // raw phone value.
                        data.setPhone(Util.getPhone(phone));
                        data.setValidcode(actionCode);
                        data.setPcode(areaCode);
                        if ( areaCode.equals("+86") ) {
                            data.setLang("zh");
                        } else {
                            data.setLang("en");
                        }
                        // 密码加盐后做 MD5
                        newpwd = MD5Util.md5("PASSWORD_SALT_PLACEHOLDER" + newpwd);
                        // Only the salted hash is put into ResetData; the typed password itself is
                        // not sent.
                        data.setNewpasswd(newpwd);
                        apiHelper.resetPwd( data, "ForgetPwdCodeActivity", new Response.Listener() {

                            @Override
                            public void onResponse(Object obj) {
                                JuanRspData rspData = (JuanRspData) obj;
                                handleResetResponse(rspData);
                            }

                            public void handleResetResponse(JuanRspData rspData) {
                                progressView.hide();
                                Toaster.show( R.string.reset_pwd_succeed);

                                // The broadcast manager is created on first success and reused
                                // after that.
                                if (broadcastManager == null) {
                                    broadcastManager = LocalBroadcastManager
                                            .getInstance(getApplicationContext());
                                }
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // in this app for that action get it, and then the login screen is
                                // opened.
                                broadcastManager.sendBroadcast(new Intent("com.minonix.pudding.action.receiver.finishActivity"));
                                IntentUtil.showLoginActivity(ForgetPwdCodeActivity.this);
                            }

                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse( VolleyError error ) {
                                progressView.hide();
                                ApiException ex = Util.getApiException(error);
                                // With an ApiException, the mapped message is shown, or the
                                // server's own description when no mapping exists.
                                if ( ex != null ) {
                                    String errMsg = ErrorCodeData.getErrorMsg( ex.getErrorCode() );
                                    if ( TextUtils.isEmpty(errMsg) ) {
                                        Toaster.show(ex.getErrorDesc());
                                    } else {
                                        Toaster.show(errMsg);
                                    }
                                } else {
                                    // Without an ApiException, a dialog offers cancel or retry;
                                    // retry runs resetPassword again, which re-reads and
                                    // re-validates both fields.
                                    final CustomDialog dialog = new CustomDialog(ForgetPwdCodeActivity.this);
                                    dialog.setMessage( R.string.reset_pwd_failed );

                                    dialog.setCancel( R.string.butn_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick( DialogInterface dialogInterface, int which ) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.setConfirm( R.string.butn_retry, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick( DialogInterface dialogInterface, int which ) {
                                            resetPassword();
                                        }
                                    });

                                    dialog.show();
                                }
                            }

                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Only emptiness is checked here; the length rules run only when reset is pressed, so for
     * example a 3-character code enables the button and resetPassword then shows the code toast.
     */
    private void updateButtonStates() {
        String pwd = passwordInput.getText();
        String vcode = codeInput.getText();
        if ( !TextUtils.isEmpty(pwd) ) {
            showFirstIcon();
        } else {
            hideFirstIcon();
        }

        if ( !TextUtils.isEmpty(vcode) ) {
            showInputIcon();
        } else {
            hideInputIcon();
        }

        if ( TextUtils.isEmpty(pwd) || TextUtils.isEmpty(vcode) ) {
            // 如果密码或验证码为空，则置灰重置密码按钮
            Util.disableBtn( resetButton );
        } else {
            Util.enableBtn( resetButton, R.drawable.sel_btn_solid );
        }
    }

    private void showFirstIcon() {
        // The flag keeps the listener from being attached again on every keystroke while the field
        // stays non-empty.
        if ( !firstIconShown ) {
            passwordInput.setFirstHandleIconVisibility( View.VISIBLE );
            passwordInput.setFirstHandleIconClick( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    passwordInput.setText("");
                }
            } );
            firstIconShown = true;
        }
    }

    private void hideFirstIcon() {
        passwordInput.setFirstHandleIconVisibility( View.GONE );
        // Clearing the flag makes the next non-empty text show the icon and attach its listener
        // again.
        firstIconShown = false;
    }

    private void showInputIcon() {
        if ( !inputIconShown ) {

            codeInput.setInputHandleIconVisibility( View.VISIBLE );
            // The code field's handle icon is switched to a clear icon that empties the field when
            // tapped.
            codeInput.setInputHandleIconSrc( R.drawable.icon_clear );
            codeInput.setInputHandleIconClick( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    codeInput.setText("");
                }
            } );
            inputIconShown = true;
        }
    }

    private void hideInputIcon() {
        codeInput.setInputHandleIconVisibility( View.GONE );
        inputIconShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: unregister the SMS observer, drop queued ticks and null the handler so
        // the thread's later sends do nothing, then interrupt the thread to end its sleep.
        if (captchaObserver != null) {
            getContentResolver().unregisterContentObserver(captchaObserver);
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        countdownThread.interrupt();
    }

    /**
     * Update the state of resend btn
     *
     * @param text Text to be set
     * @param enabled Is resend btn enabled?
     */
    public void updateResendBtn(String text, boolean enabled ) {
        // Called from CountdownHandler on the main thread with the label for the current tick.
        resendButton.setText(text);
        setResendEnabled(enabled);
    }

    private void setResendEnabled(boolean enabled ) {
        // Both branches reapply the same padding after changing the button's state through Util.
        if ( enabled ) {
            resendButton.setTextColor(getResources().getColor(R.color.text_auth_code));
            Util.enableBtn(resendButton, R.drawable.sel_btn_gray_hollow);
            resendButton.setPadding(getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                            getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b),
                            getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                            getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b));
        } else {
            resendButton.setTextColor(getResources().getColor(R.color.white));
            Util.disableBtn(resendButton);
            resendButton.setPadding(getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                            getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b),
                            getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_l_r),
                            getResources().getDimensionPixelSize(R.dimen.btn_auth_code_padding_t_b));
        }
    }

    /**
     * Countdown handler
     **/
    static class CountdownHandler extends Handler {

        /**
         * This class should be static or leaks might occur
         * and we need the reference of outer class {@link ForgetPwdCodeActivity}
         **/
        private final WeakReference<ForgetPwdCodeActivity> activityRef;

        public CountdownHandler(ForgetPwdCodeActivity activity) {
            this.activityRef = new WeakReference<ForgetPwdCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the activity has already been collected, the tick is ignored; example: what 45
            // shows the disabled label with 45, and what 0 shows the enabled label.
            ForgetPwdCodeActivity activity = activityRef.get();
            super.handleMessage(msg);
            if (activity != null) {
                try {
                    int countdown = msg.what;
                    if (countdown > 0) {
                        activity.updateResendBtn(activity.getString(R.string.butn_resend_disable, countdown), false);
                    } else {
                        activity.updateResendBtn(activity.getString(R.string.butn_resend_enable), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MobclickAgent.reportError(activity.getApplicationContext(), e);
                }
            }
        }

    }
}

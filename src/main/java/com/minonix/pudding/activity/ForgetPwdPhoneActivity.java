/*
 * Collects a phone number and area code for password recovery, asks the server to send a
 * verification code, and on success opens the code-entry screen with that number and area code. A
 * text watcher on the phone field shows the clear icon and enables the send button only while the
 * field is non-empty. Tapping the area-code row opens a picker under request code 100, and its
 * result replaces areaCode. areaCode then decides both the phone length check and the language
 * sent with the request. Request errors are turned into toast messages.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.ValidCode;
import com.minonix.pudding.model.ValidCodeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdPhoneActivity extends DBaseActivity implements View.OnClickListener {
    private TextView sendCodeButton;
    private CustomEditText phoneInput;
    /**
     * Lets showClearIcon set the icon and its click listener only once for each change from empty
     * to non-empty text; hideClearIcon resets it.
     */
    private boolean clearIconShown;
    private ApiHelper apiHelper;

    /**
     * While this equals "+86", the number must reduce to 11 characters and the request language is
     * "zh"; any other area code skips the length check and sends "en".
     */
    private String areaCode = "+86";

    TextView codeShowView;
    TextView codeNameView;
    LinearLayout areaCodeLayout;

    /**
     * Calls refreshSendButton on every edit, so the button state and the clear icon follow the
     * field's content.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshSendButton();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forget_pwd_phone);
        setupTitle();
        initViews();
        apiHelper = ApiHelper.getInstance();
    }

    private void initViews() {
        sendCodeButton = (TextView) findViewById(R.id.btn_send_code);
        phoneInput = (CustomEditText) findViewById(R.id.phone);
        sendCodeButton.setOnClickListener(this);
        // The button starts disabled because the field starts empty; the first non-empty edit
        // enables it through the watcher.
        Util.disableBtn(sendCodeButton);
        phoneInput.addInputTextChangedListener(inputWatcher);
        codeShowView = (TextView) findViewById(R.id.code_show_name);
        codeNameView = (TextView) findViewById(R.id.code_name);
        areaCodeLayout = (LinearLayout)findViewById(R.id.area_code_layout);
        areaCodeLayout.setOnClickListener(this);
    }

    private void setupTitle() {
        setActionBarTitle(R.string.title_forget_pwd);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_code_layout:
                Intent intent = new Intent(this, AreaCodeActivity.class);
                // Request code 100 must match the check in onActivityResult, or the picked area
                // code is ignored.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_send_code:
                sendCode();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The result is applied only when both "code" and "show" extras are present. The
            // "show" value, not "code", becomes areaCode, so Chinese validation applies only if
            // the picker returns exactly "+86" there.
            if (data.getStringExtra("code") != null && data.getStringExtra("show") != null) {
                String showCode = data.getStringExtra("show");
                String name = data.getStringExtra("name");
                codeShowView.setText(showCode);
                codeNameView.setText(name);
                areaCode = showCode;
            }
        }
    }

    /**
     * Validates the number, builds a ValidCode with usage "password", shows a progress dialog and
     * sends the request tagged "ForgetPwdPhoneActivity". Both listeners hide the dialog. An
     * exception thrown while building or sending is printed and reported to Umeng analytics
     * instead of crashing the screen.
     */
    private void sendCode() {
        try {
            final String phone = phoneInput.getText();
            if (areaCode.equals("+86")){
                // The number passes only if it is non-empty and Util.getPhone(phone) returns
                // exactly 11 characters; otherwise a toast is shown and nothing is sent.
                if (TextUtils.isEmpty(phone) || 11 != Util.getPhone(phone).length()) {
                    Toaster.show(R.string.login_check_phone_empty);
                    return;
                }
            }
            ValidCode vcode = new ValidCode();
            vcode.setPhone(phone);
            vcode.setUsage("password");
            vcode.setPcode(areaCode);

            if (areaCode.equals("+86")){
                vcode.setLang("zh");
            }else{
                vcode.setLang("en");
            }
            // Declared final so the success and error listeners can both hide this dialog.
            final ProgressView progressView = new ProgressView(this, getString(R.string.sending_verification, phone));
            progressView.show();
            apiHelper.sendValidCode(vcode, "ForgetPwdPhoneActivity",
                    new Response.Listener<ValidCodeRsp>() {
                        public void onResponse(ValidCodeRsp response) {
                            handleResponse(response);

                        }

                        private void handleResponse(ValidCodeRsp response) {
                            progressView.hide();
                            Toaster.show(R.string.send_verification_succeed);
                            // areaCode is read when the response arrives, not when the request was
                            // sent.
                            IntentUtil.showForgetPwdCodeActivity(ForgetPwdPhoneActivity.this, phone,areaCode);
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            progressView.hide();
                            ApiException apiEx = Util.getApiException(error);
                            // Error code -31 gets its own message. Other codes are looked up in
                            // ErrorCodeData, and an empty result falls back to the generic failure
                            // text. The same fallback is used when Util.getApiException returns
                            // null for the VolleyError.
                            if (apiEx != null) {
                                // -31: verification code requested too often
                                if (-31 == apiEx
                                        .getErrorCode()) {
                                    Toaster.show(R.string.get_vc_code_offen);
                                } else {
                                    String showMsg = ErrorCodeData
                                            .getErrorMsg(apiEx.getErrorCode());
                                    if (TextUtils.isEmpty(showMsg)) {
                                        Toaster.show(R.string.send_verification_failed);
                                    } else {
                                        Toaster.show(showMsg);
                                    }
                                }
                            } else {
                                Toaster.show(R.string.send_verification_failed);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Sets the clear icon and a click listener that empties the input, but only the first time
     * after the field becomes non-empty.
     */
    private void showClearIcon() {
        if (!clearIconShown) {
            phoneInput.setInputHandleIconVisibility(View.VISIBLE);
            phoneInput.setInputHandleIconSrc(R.drawable.icon_clear);
            phoneInput.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    phoneInput.setText("");
                }
            });
            clearIconShown = true;
        }
    }

    /**
     * Hides the icon on every call; the click listener set in showClearIcon stays attached.
     */
    private void hideClearIcon() {
        phoneInput.setInputHandleIconVisibility(View.GONE);
        clearIconShown = false;
    }

    /**
     * The clear icon and the send button both depend only on whether the text is empty; the phone
     * format is checked later in sendCode.
     */
    private void refreshSendButton() {
        String phone = phoneInput.getText();
        if (!TextUtils.isEmpty(phone)) {
            showClearIcon();
        } else {
            hideClearIcon();
        }
        if (!TextUtils.isEmpty(phone)) {
            Util.enableBtn(sendCodeButton, R.drawable.sel_btn_solid);
        } else {
            Util.disableBtn(sendCodeButton);
        }
    }
}

/*
 * Lets the signed-in user change their login password through two masked inputs and a finish
 * button. One shared text watcher keeps each field's clear icon and the button's enabled state in
 * step with the current text, and each eye icon toggles masking for its own field. On tap,
 * submitUpdate checks lengths and inequality, then sends both passwords, transformed by
 * PasswordUtil.getJuanPassword, with the current user id. A progress dialog covers the request,
 * and the activity finishes only when the request succeeds; error responses are turned into toasts
 * by error code.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.UpdatePwd;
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

/**
 * Change the login password
 */
public class UpdatePasswordActivity extends DBaseActivity {

    /**
     * Passed as the request tag to apiHelper.updatePwd.
     */
    private final static String TAG = UpdatePasswordActivity.class
            .getSimpleName();

    private View finishBtn;

    private CustomEditText oldPwdEdit, newPwdEdit;

    /**
     * False means the field is masked; toggleOldPwdVisibility flips it, so with the starting value
     * of false the first tap reveals the text.
     */
    private boolean oldPwdVisible;
    private boolean newPwdVisible;

    /**
     * Guards showOldClearIcon so the clear click listener is registered once per transition from
     * hidden to shown, not on every keystroke.
     */
    private boolean oldClearShown;
    private boolean newClearShown;

    private ApiHelper apiHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while inflating or binding views is reported to analytics instead of crashing;
        // if it happens before apiHelper is assigned, apiHelper stays null.
        try {
            setContentView(R.layout.act_update_pwd);
            initViews();
            initTitle();
            apiHelper = ApiHelper.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * init the views
     */
    private void initViews() {
        oldPwdEdit = (CustomEditText) findViewById(R.id.old_pwd);
        newPwdEdit = (CustomEditText) findViewById(R.id.new_password);

        finishBtn = findViewById(R.id.btn_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUpdate();
            }
        });

        oldPwdEdit.setInputHandleIconVisibility(View.VISIBLE);
        oldPwdEdit.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOldPwdVisibility();
            }
        });

        newPwdEdit.setInputHandleIconVisibility(View.VISIBLE);
        newPwdEdit.setInputHandleIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNewPwdVisibility();
            }
        });

        // One watcher serves both fields because the button state depends on both texts; it
        // re-reads both fields rather than using the changed text it receives.
        oldPwdEdit.addInputTextChangedListener(mInputWatcher);
        newPwdEdit.addInputTextChangedListener(mInputWatcher);
        // disable the button.
        Util.disableBtn(finishBtn);
    }

    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Both fields are read on every change, whichever one fired, so the icons and button
            // always reflect the combined state.
            String oldPwd = oldPwdEdit.getText();
            String newPwd = newPwdEdit.getText();
            if (TextUtils.isEmpty(oldPwd)) {
                hideOldClearIcon();
            } else {
                showOldClearIcon();
            }
            if (TextUtils.isEmpty(newPwd)) {
                hideNewClearIcon();
            } else {
                showNewClearIcon();
            }

            // Only non-emptiness is checked here; the six-character and inequality rules wait for
            // submitUpdate, so entering "a" in each field enables the button but the tap is
            // rejected.
            if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)) {
                Util.enableBtn(finishBtn, R.drawable.sel_btn_solid);
            } else {
                Util.disableBtn(finishBtn);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Toggle whether the old password is visible or hidden.
     */
    private void toggleOldPwdVisibility() {
        // When masked, switch to plain-text display and show the eye-off icon; otherwise restore
        // the password mask and the eye-on icon.
        if (!oldPwdVisible) {
            oldPwdEdit
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            oldPwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            oldPwdEdit
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            oldPwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        oldPwdVisible = !oldPwdVisible;
        // Puts the cursor back at the end of the text after the display mode changes.
        oldPwdEdit.setSelectionToEnd();
    }

    /**
     * Toggle whether the new password is visible or hidden.
     */
    private void toggleNewPwdVisibility() {
        // Same steps as the old-password toggle, but with its own flag, so each field's masking is
        // independent.
        if (!newPwdVisible) {
            newPwdEdit
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            newPwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_off);
        } else {
            newPwdEdit
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            newPwdEdit.setInputHandleIconSrc(R.drawable.icon_eye_on);
        }
        newPwdVisible = !newPwdVisible;
        newPwdEdit.setSelectionToEnd();
    }

    /**
     * Verify the validity of the password, then submit update
     */
    private void submitUpdate() {
        // Logged on every tap, before validation, so it also counts attempts that are rejected
        // locally.
        EventAgent.onEvent("69");
        String oldPwd = oldPwdEdit.getText();
        String newPwd = newPwdEdit.getText();
        // Checks run in order and only the first failure is shown: old "12345" fails on length;
        // old "abc123" with new "abc123" passes both length checks but hits the equality check.
        if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
            Toaster.show(R.string.empty_oldpassword);
        } else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
            Toaster.show(R.string.empty_newpassword);
        } else if (oldPwd.equals(newPwd)) {
            Toaster.show(R.string.empty_same_pwd);
        } else {
            UpdatePwd update = new UpdatePwd();
            update.setUserId(AccountUtil.getUserId());
            // Neither password is sent as typed; both go through PasswordUtil.getJuanPassword
            // first.
            update.setOldPasswd(PasswordUtil.getJuanPassword(oldPwd));
            update.setNewPasswd(PasswordUtil.getJuanPassword(newPwd));

            // Declared final so both callbacks can hide it; each callback path calls hide before
            // showing its toast.
            final ProgressView progressView = new ProgressView(this,
                    R.string.updating_pwd);
            progressView.show();
            apiHelper.updatePwd(update, TAG, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    // The response is cast to JuanRspData, but its contents are not used.
                    onSuccess((JuanRspData) response);
                }

                public void onSuccess(JuanRspData result) {
                    // Logged only after a successful update, unlike the event logged at the start
                    // of every tap.
                    EventAgent.onEvent("70");
                    progressView.hide();
                    Toaster.show(R.string.update_pwd_succeed);
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressView.hide();
                    // A null ApiException, meaning no error code could be extracted, falls through
                    // to the generic failure toast.
                    ApiException apiException = Util.getApiException(error);
                    if (apiException != null) {
                        String msg = ErrorCodeData.getErrorMsg(apiException
                                .getErrorCode());
                        // the old password does not match
                        if (ErrorCodeData.PHONE_PWD_NOT_MATCH_CODE == apiException
                                .getErrorCode()) {
                            // The wrong-old-password code is checked before the looked-up message,
                            // so it always gets this specific text even if the code table has its
                            // own message.
                            Toaster.show(R.string.old_pwd_error);
                        } else if (!TextUtils.isEmpty(msg)) {
                            Toaster.show(msg);
                        } else {
                            Toaster.show(apiException.getErrorDesc());
                        }
                    } else {
                        Toaster.show(R.string.update_pwd_failed);
                    }
                }
            });
        }
    }

    private void initTitle() {
        // init the title
        this.setActionBarTitle(R.string.title_update_password);
    }

    private void showOldClearIcon() {
        // Registers the clear listener only when the icon goes from hidden to shown; the listener
        // empties the field.
        if (!oldClearShown) {
            oldPwdEdit.setFirstHandleIconVisibility(View.VISIBLE);
            oldPwdEdit.setFirstHandleIconClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oldPwdEdit.setText("");
                }
            });
            oldClearShown = true;
        }
    }

    private void hideOldClearIcon() {
        // Always resets the flag, so the next non-empty text shows the icon and registers the
        // listener again.
        oldPwdEdit.setFirstHandleIconVisibility(View.GONE);
        oldClearShown = false;
    }

    private void showNewClearIcon() {
        if (!newClearShown) {
            newPwdEdit.setFirstHandleIconVisibility(View.VISIBLE);
            newPwdEdit.setFirstHandleIconClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newPwdEdit.setText("");
                }
            });
            newClearShown = true;
        }
    }

    private void hideNewClearIcon() {
        newPwdEdit.setFirstHandleIconVisibility(View.GONE);
        newClearShown = false;
    }
}

/*
 * Shows the app's about screen with the installed version and checks for a newer version as soon
 * as it opens. UpdateModel runs the check and reports back to updateListener, which stores the
 * response in updateRsp and passes it to handleUpdateRsp to set the new-version marker. The
 * checking flag keeps the first automatic result from opening a dialog. After that, a tap on the
 * version row reuses the stored response, or checks again if none was stored, and can offer the
 * update dialog. Accepting the dialog hands the download URL and MD5 to UpdateDownloadService.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.home.model.OnUpdateSimpleLister;
import com.minonix.pudding.home.model.UpdateModel;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.service.UpdateDownloadService;
import com.minonix.pudding.silding.IntentUtils;
import com.minonix.pudding.update.entity.CheckUpdateRsp;
import com.minonix.pudding.update.entity.CheckUpdateRspData;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;

import java.util.List;

public class AboutMeActivity extends DBaseActivity implements View.OnClickListener {

    public static final String TAG = "AboutMeActivity";


    /**
     * Entry point that other screens use to open this page through IntentUtils.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AboutMeActivity.class);
        IntentUtils.getInstance().startActivity(activity, intent, true);
    }

    private ImageView newVersionIcon;
    private TextView newVersionText;
    private TextView versionText;

    private UpdateModel updateModel;
    private CheckUpdateRsp updateRsp;
    /**
     * True from creation until a check returns, whether it succeeds or fails; while it is true,
     * handleUpdateRsp updates the marker but shows no dialog.
     */
    private boolean checking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        initViews();
    }

    private void initViews() {
        setActionBarTitle(R.string.about);
        findViewById(R.id.rl_version).setOnClickListener(this);
        // updateListener is a field initializer, so it is already non-null when the model is built
        // here.
        updateModel = new UpdateModel(updateListener);
        // Set before checkVersion so that the automatic check made on opening never pops the
        // update dialog.
        checking = true;
        newVersionIcon = (ImageView) findViewById(R.id.im_version_new);
        newVersionText = (TextView) findViewById(R.id.tv_version_new);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText("v" + AppConfig.CLIENT_VERSION_NAME);
        checkVersion();

    }



    private void checkVersion() {
        updateModel.checkAppVersion();
    }

    private void showLatestVersion() {
        newVersionIcon.setVisibility(View.GONE);
        newVersionText.setText(getString(R.string.version_is_last_new));
    }

    private void showNewVersion() {
        newVersionIcon.setVisibility(View.VISIBLE);
        newVersionText.setText(getString(R.string.version_new_can_use));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_version:
                onVersionClicked();
                break;
            case R.id.butn_left:
                finish();
                break;
        }
    }

    private void onVersionClicked() {
        // A stored response is reused, so a tap does not hit the network again. With none stored,
        // a new check starts; if the first check failed, checking is already false, so a
        // successful re-check opens the dialog.
        if (updateRsp != null) {
            handleUpdateRsp(updateRsp);
        } else {
            checkVersion();
        }
    }

    private OnUpdateSimpleLister updateListener = new OnUpdateSimpleLister() {
        @Override
        public void onCheckAppSuccess(CheckUpdateRsp rsp) {
            super.onCheckAppSuccess(rsp);
            // Stored before handling so later taps can reuse it; checking is cleared only after
            // handleUpdateRsp, so the first result sets the marker without a dialog.
            updateRsp = rsp;
            handleUpdateRsp(updateRsp);
            checking = false;
        }

        @Override
        public void onCheckAppFailed(VolleyError error) {
            super.onCheckAppFailed(error);
            ApiException apiException = Util.getApiException(error);
            // Clearing the flag on failure as well lets a re-check started by a tap show the
            // dialog.
            checking = false;
            // Only the network-unavailable code gets its own toast; any other failure, including
            // one with no ApiException, gets the generic check-failed toast.
            if (apiException != null && ErrorCodeData.NET_BAD_CODE == apiException.getErrorCode()) {
                Toaster.show(R.string.network_disable);
            } else {
                Toaster.show(getString(R.string.version_checked_failed));
            }
        }
    };

    /**
     * An update counts as available only when the first data entry has a non-empty URL list, and
     * its first URL is the one used. A null response, empty data or an empty URL list all show the
     * up-to-date text.
     */
    private void handleUpdateRsp(CheckUpdateRsp rsp) {
        //检测到版本号，是否下载新版本
        if (rsp != null) {
            List<CheckUpdateRspData> data = rsp.getData();
            if ((data != null && !data.isEmpty())) {
                CheckUpdateRspData checkUpdate = data.get(0);
                if ((checkUpdate.getUrl() != null && !checkUpdate.getUrl().isEmpty())) {
                    String updUrl = checkUpdate.getUrl().get(0);
                    String updMd5 = checkUpdate.getMd5();
                    boolean force = checkUpdate.isForce();
                    String version = checkUpdate.getVersion();
                    String feature = checkUpdate.getFeature();
                    if (!checking) {
                        showUpdateDialog(updUrl, updMd5, force, version, feature);
                    }
                    showNewVersion();
                } else {
                    showLatestVersion();
                }
            } else {
                showLatestVersion();
            }
        } else {
            showLatestVersion();
        }
    }

    /**
     * Non-null only while an update dialog is open; it stops a second dialog from stacking and is
     * reset to null by either button.
     */
    private CustomDialog updateDialog;

    private void showUpdateDialog(String updUrl, String updMd5, boolean force, String version, String feature) {
        if (updateDialog != null) {
            return;
        }
        String title = getString(R.string.update_app_title);
        StringBuilder message = new StringBuilder();
        String cancelText = getString(R.string.update_later);
        String confirmText = getString(R.string.update_now);
        // A forced update removes the cancel button by nulling its text and prefers the server's
        // feature text over a generic forced message. A normal update falls back to a message
        // formatted with the version.
        if (force) {
            MLog.logd(TAG, "showUpdateDialog()-->app force update");
            cancelText = null;
            if (TextUtils.isEmpty(feature)) {
                message.append(getString(R.string.update_app_force));
            } else {
                message.append(feature);
            }
        } else {
            MLog.logd(TAG, "showUpdateDialog()-->app unForce update");
            if (TextUtils.isEmpty(feature)) {
                message.append(getString(R.string.update_app, version));
            } else {
                message.append(feature);
            }
        }
        // 强制升级时重置上次检查更新的时间
        if (TextUtils.isEmpty(cancelText)) {
            // cancelText is empty only in the forced branch, so this write happens for forced
            // updates alone.
            SharedPreferencesUtil.setLongValue("key_last_check_update", 0);
        }
        updateDialog = new CustomDialog(this);
        updateDialog.setMessageGravity(Gravity.LEFT);
        updateDialog.setCannotClose(true);
        updateDialog.setMessage(message);
        updateDialog.setTitle(title);
        updateDialog.setCancel(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MLog.logd(TAG, "click update dialog cancel button");
                updateDialog.dismiss();
                updateDialog = null;
            }
        });
        updateDialog.setConfirm(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MLog.logd(TAG, "click update dialog confirm button");
                // The download starts before the dialog closes, and the MD5 travels with the URL
                // so the service receives both.
                startDownload(updUrl, updMd5);
                updateDialog.dismiss();
                updateDialog = null;
            }
        });
        updateDialog.show();
    }

    private void startDownload(String updUrl, String updMd5) {
        startDownloadService(updUrl, updMd5);
    }



    /**
     * The extra keys must match what UpdateDownloadService reads; if the service is already
     * running, startService delivers this intent as another start command.
     */
    private void startDownloadService(String downloadUrl, String updMd5) {
        Intent service = new Intent(this, UpdateDownloadService.class);
        service.putExtra("EXTRA_APP_DOWNLOAD_URL", downloadUrl);
        service.putExtra("extra_md5", updMd5);
        this.startService(service);
    }
}

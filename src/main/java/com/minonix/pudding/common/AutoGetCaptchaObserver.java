/*
 * Reacts to content change notifications on the main looper's handler given to super. On each
 * change it queries the inbox for messages whose address equals the sender or whose body contains
 * it, newest first. Only the first row is tested against the pattern, and the first capture group
 * of the first match goes to the callback.
 */
package com.minonix.pudding.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库，取出指定发送方最新一条短信里的验证码
 */
public class AutoGetCaptchaObserver extends ContentObserver {

    public interface AutoCaptchaCallback {
        void onReturnCaptcha(String captcha);
    }

    private final Context context;
    private final String sender;
    private final Pattern pattern;
    private final AutoCaptchaCallback callback;

    /**
     * sender 为发送方号码或短信中的签名，pattern 的第一组为验证码
     */
    public AutoGetCaptchaObserver(Context context, String sender, String pattern, AutoCaptchaCallback callback) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.sender = sender;
        this.pattern = Pattern.compile(pattern);
        this.callback = callback;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, "address = ? OR body LIKE ?",
                    new String[]{sender, "%" + sender + "%"}, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // For example, the pattern "(\d{6})" applied to "code 123456" gives "123456". A
                // pattern with no group 1 makes group(1) throw, and the catch below handles that.
                Matcher matcher = pattern.matcher(cursor.getString(0));
                if (matcher.find() && callback != null) {
                    callback.onReturnCaptcha(matcher.group(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

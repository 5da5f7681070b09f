/*
 * Stacks two labelled 24-hour TimePickers for a start and end time in the base dialog's content
 * area, with a cancel button already set. Callers add the confirm button and read the result with
 * getSectionTimeArea. setDefault seeds the pickers from a section string through DateUtil.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.xiaocan.R;

import java.util.Locale;

/**
 * 选择时间段（开始、结束时分），结果为 "HH:mm-HH:mm"
 */
public class TimePickerDialog extends CustomDialog {
    private final TimePicker startPicker;
    private final TimePicker endPicker;

    public TimePickerDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        startPicker = addPicker(layout, R.string.util_time_start);
        endPicker = addPicker(layout, R.string.util_time_end);
        contentLayout.addView(layout);
        contentLayout.setVisibility(View.VISIBLE);
        // A null listener makes the cancel button simply dismiss.
        setCancel(R.string.butn_cancel, null);
    }

    private static TimePicker addPicker(LinearLayout layout, int labelId) {
        TextView label = new TextView(layout.getContext());
        label.setText(labelId);
        layout.addView(label);
        TimePicker picker = new TimePicker(layout.getContext());
        // 24-hour display matches the HH format of the result.
        picker.setIs24HourView(true);
        layout.addView(picker);
        return picker;
    }

    /**
     * 用 "HH:mm-HH:mm" 设置默认值
     */
    public void setDefault(String section) {
        set(startPicker, DateUtil.getStartTime(section));
        set(endPicker, DateUtil.getDefEndTime(section));
    }

    private static void set(TimePicker picker, String time) {
        // Expects "H:mm" style text; spaces around parts are trimmed, fewer than two parts leave
        // the picker unchanged, and a non-number part throws NumberFormatException.
        String[] parts = time.split(":");
        if (parts.length >= 2) {
            picker.setCurrentHour(Integer.parseInt(parts[0].trim()));
            picker.setCurrentMinute(Integer.parseInt(parts[1].trim()));
        }
    }

    public String getSectionTimeArea() {
        // Locale.US keeps ASCII digits whatever the device locale; e.g. 8:05 to 17:30 gives
        // "08:05-17:30".
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", startPicker.getCurrentHour(),
                startPicker.getCurrentMinute(), endPicker.getCurrentHour(), endPicker.getCurrentMinute());
    }

    public void setConfirm(DialogInterface.OnClickListener listener) {
        setConfirm(R.string.butn_confirm, listener);
    }
}

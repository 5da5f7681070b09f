/*
 * Renders one list of AreaCode entries as two kinds of row. An entry whose getLetter() is non-null
 * becomes a header showing only that letter. Any other entry becomes a row with its name and show
 * text, and a tap on it goes to the listener. getItemViewType picks the kind, so a recycled view
 * only goes to a row of the same kind.
 */
package com.minonix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonix.pudding.model.AreaCode;
import com.minonix.pudding.xiaocan.R;

import java.util.List;

/**
 * 区号列表：字母构造的AreaCode显示为分组标题行，其余显示国家名和区号，点击回调
 */
public class AreaCodeAdapter extends BaseAdapter {
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_CODE = 1;

    private final LayoutInflater inflater;
    private final List<AreaCode> areaCodes;
    private OnClickContentListener onClickContentListener;

    public AreaCodeAdapter(Context context, List<AreaCode> areaCodes) {
        this.inflater = LayoutInflater.from(context);
        this.areaCodes = areaCodes;
    }

    public void setOnClickContentListener(OnClickContentListener listener) {
        this.onClickContentListener = listener;
    }

    @Override
    public int getCount() {
        return areaCodes.size();
    }

    @Override
    public AreaCode getItem(int position) {
        return areaCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns; otherwise the ListView would recycle
        // a view of the wrong layout into a row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLetter() != null ? TYPE_LETTER : TYPE_CODE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AreaCode areaCode = getItem(position);
        // Header rows get no click listener, so a tap on them reaches no callback.
        if (getItemViewType(position) == TYPE_LETTER) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_area_code_letter, parent, false);
            }
            ((TextView) convertView).setText(areaCode.getLetter());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_area_code, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.area_code_name)).setText(areaCode.getName());
        ((TextView) convertView.findViewById(R.id.area_code_show)).setText(areaCode.getShow());
        // Set anew on each bind so that a recycled row reports the entry it shows now. While no
        // listener is set, taps are ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickContentListener != null) {
                    onClickContentListener.onClick(areaCode);
                }
            }
        });
        return convertView;
    }

    public interface OnClickContentListener {
        void onClick(AreaCode contact);
    }
}

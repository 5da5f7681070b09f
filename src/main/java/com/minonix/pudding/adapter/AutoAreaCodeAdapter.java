/*
 * Keeps two lists. areaCodes is the full list, with letter header entries, and the section lookups
 * use it. shown holds the filter's current matches and alone drives getCount, getItem and getView.
 * The Filter computes matches in performFiltering, and publishResults swaps shown and refreshes
 * the views. Until a filter has run, shown is empty and nothing is listed. The full list is also
 * handed to ArrayAdapter, but count, item and filter are overridden here.
 */
package com.minonix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.minonix.pudding.model.AreaCode;
import com.minonix.pudding.xiaocan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 区号搜索框的下拉适配器：按国家名或区号过滤；另按完整列表(含字母标题行)给出字母与位置的对应
 */
public class AutoAreaCodeAdapter extends ArrayAdapter<AreaCode> {
    private final int resource;
    private final List<AreaCode> areaCodes;
    /**
     * Replaced as a whole by publishResults, never changed in place; starts empty.
     */
    private List<AreaCode> shown = new ArrayList<>();
    private OnClickContentListener onClickContentListener;

    public AutoAreaCodeAdapter(Context context, int resource, List<AreaCode> areaCodes) {
        super(context, resource, areaCodes);
        this.resource = resource;
        this.areaCodes = areaCodes;
    }

    public void setOnClickContentListener(OnClickContentListener listener) {
        this.onClickContentListener = listener;
    }

    /**
     * @return 完整列表中该字母标题行的位置，没有为-1
     */
    public int getPositionForSection(String letter) {
        // Scans from the top, ignoring case. Non-header entries give a null letter and
        // equalsIgnoreCase(null) is false, so only headers match. The letter argument must not be
        // null.
        for (int i = 0; i < areaCodes.size(); i++) {
            if (letter.equalsIgnoreCase(areaCodes.get(i).getLetter())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return 完整列表中该位置所在分组的字母，没有为""
     */
    public String getSectionForPosition(int position) {
        // Walks back from position, clamped to the last index, to the nearest header. With [A
        // header, Angola, B header, Brazil], position 3 gives B, position 1 gives A, and position
        // 9 is clamped to 3 and gives B. An empty list gives "".
        for (int i = Math.min(position, areaCodes.size() - 1); i >= 0; i--) {
            if (areaCodes.get(i).getLetter() != null) {
                return areaCodes.get(i).getLetter();
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public AreaCode getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final AreaCode areaCode = getItem(position);
        ((TextView) convertView.findViewById(R.id.code_name)).setText(areaCode.getName() + "  " + areaCode.getShow());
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

    @Override
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<AreaCode> result = new ArrayList<>();
            // Normalises the query, so "+86 " becomes "86". A null or empty query yields no
            // matches rather than the whole list.
            String key = constraint == null ? "" : constraint.toString().trim().replace("+", "").toLowerCase();
            if (key.length() > 0) {
                for (AreaCode areaCode : areaCodes) {
                    // Headers never match. A row matches if its lower-cased name contains the key
                    // or its code starts with it: key "4" matches code "44" but not "86".
                    if (areaCode.getLetter() == null && (areaCode.getName().toLowerCase().contains(key)
                            || areaCode.getCode().startsWith(key))) {
                        result.add(areaCode);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the swap and the notify that follows keep getCount and
            // getView consistent.
            shown = (List<AreaCode>) results.values;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A bound auto-complete box writes only the name, without the code, into its field
            // when an entry is picked.
            return ((AreaCode) resultValue).getName();
        }
    };

    public interface OnClickContentListener {
        void onClick(AreaCode contact);
    }
}

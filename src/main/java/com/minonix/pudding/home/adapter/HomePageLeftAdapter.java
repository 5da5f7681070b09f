/*
 * Backs a ListView of masters in which the current master is followed by detail rows for charging,
 * messages, members, settings and volume. setData reads the current master id from AccountUtil,
 * rebuilds isSelected through init, and then flattens the deduplicated masters into items, adding
 * five info rows after the current one. getView chooses one of two layouts from each item's type,
 * creates or reuses a holder, and binds either a master row or an info row. Dragging the volume
 * bar disables it while Util.setPuddingVolume runs; its callback re-enables the bar and refreshes
 * the list.
 */
package com.minonix.pudding.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePageLeftAdapter extends BaseAdapter {
    public static final int TYPE_COUNT_REAL = 2;// 表示adapter里的view有几种

    /**
     * These values are stored in HomePageLeftItem.type and returned by getItemViewType, so they
     * must stay within 0 to TYPE_COUNT - 1 for ListView's recycling by view type.
     */
    public static final int type_master = 0;// 空间
    public static final int type_master_info = 1;// 空间详情

    /**
     * Kinds of info row, stored in MasterInfoItem.type; getView switches on them to show the
     * battery icon, the volume bar or the arrow.
     */
    public static final int TYPE_MASTER_INFO_CHARGING = 0;
    public static final int TYPE_MASTER_INFO_MESSAGE = 1;
    public static final int TYPE_MASTER_INFO_MEMBER = 2;
    public static final int TYPE_MASTER_INFO_PUDDING_SETTING = 3;
    public static final int TYPE_MASTER_INFO_VOLUME = 4;

    /**
     * Returned by getViewTypeCount and matches the two row layouts, type_master and
     * type_master_info.
     */
    public static final int TYPE_COUNT = 2;

    private Context mContext;
    private LayoutInflater mInflater = null;
    private int lineWitdh;
    private int padding;
    private String currentMasterId;
    private List<HomePageLeftItem> items;

    public HomePageLeftAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Converts 1dp and 5dp to pixels for the density of the current screen.
        lineWitdh = Util.dip2px(mContext, 1);
        padding = Util.dip2px(mContext, 5);
        isSelected = new HashMap<String, Boolean>();
    }

    /**
     * Only replaces the id that getView uses for highlighting; items keep the info rows built for
     * the id that setData last read until setData runs again.
     */
    public void setCurrentMasterId(String currentMasterId){
        this.currentMasterId = currentMasterId;
    }

    /**
     * currentMasterId is read first so that init and buildItems both use the same id. This method
     * only swaps items and does not notify the list itself.
     */
    public synchronized void setData(List<MasterDetail> data) {
        currentMasterId = AccountUtil.getCurrentMasterId();
        init(data, currentMasterId);
        items = buildItems(data, currentMasterId);
    }

    /**
     * Maps each master id to whether it is the current master; init rebuilds it on every setData,
     * and getView reads it before it reuses an info row's holder.
     */
    public HashMap<String, Boolean> isSelected;

    /**
     * Every master id is put in with false, except the one equal to currentMasterId, which gets
     * true. A duplicate id overwrites its earlier entry with the same value.
     */
    public void init(List<MasterDetail> masterList, String currentMasterId) {
        isSelected.clear();

        for (int i = 0; i < masterList.size(); i++) {
            if (currentMasterId.equals(masterList.get(i).getId())) {
                isSelected.put(currentMasterId, true);
            } else {
                isSelected.put(masterList.get(i).getId(), false);
            }
        }
    }

    /**
     * Returns null for null data, which getCount treats as no rows. Example: data [A, B, A] with
     * current id B gives A, B and then B's five info rows, seven items in all; A appears once
     * because distinctByMasterId keeps the first entry for each id. If no master matches the id,
     * only master rows are built.
     */
    private synchronized List<HomePageLeftItem> buildItems(List<MasterDetail> data, String currentMasterId) {
        List<HomePageLeftItem> result = null;
        if (data != null) {
            List<MasterDetail> distinctMaster = distinctByMasterId(data);
            result = new ArrayList<HomePageLeftItem>();
            for (MasterDetail master : distinctMaster) {
                result.add(new HomePageLeftItem(type_master, master));

                if (currentMasterId.equals(master.getId())) {
                    addMasterInfoItems(result, master);
                }

            }
        }
        return result;
    }

    /**
     * Keeps the first MasterDetail for each id and preserves the input order; each contains call
     * scans all the ids seen so far.
     */
    private synchronized List<MasterDetail> distinctByMasterId(List<MasterDetail> data) {
        List<MasterDetail> result = new ArrayList<MasterDetail>();
        if (data == null) {
            return result;
        }
        List<String> distinctMasterList = new ArrayList<>();
        for (MasterDetail master : data) {
            if (!distinctMasterList.contains(master.getId())) {
                result.add(master);
                distinctMasterList.add(master.getId());
            }
        }
        distinctMasterList.clear();
        return result;
    }

    /**
     * titleResIds and itemTypes are parallel arrays: index i pairs a title string with its row
     * type. Their order is the order of the rows under the master, with volume last.
     */
    private synchronized void addMasterInfoItems(List<HomePageLeftItem> result, MasterDetail master) {
        int[] titleResIds = {R.string.pudding_charging,
                R.string.setting_message,
                R.string.setting_member,
                R.string.title_setting_nomal,
                R.string.master_volume};

        int[] itemTypes = {TYPE_MASTER_INFO_CHARGING,
                TYPE_MASTER_INFO_MESSAGE,
                TYPE_MASTER_INFO_MEMBER,
                TYPE_MASTER_INFO_PUDDING_SETTING,
                TYPE_MASTER_INFO_VOLUME};

        if (titleResIds.length == itemTypes.length) {
            for (int i = 0; i < titleResIds.length; i++) {
                MasterInfoItem infoItem;
                // The volume row carries AccountUtil.getCurrentMaster() instead of the list entry,
                // so updateVolume writes the new volume to that object.
                if (itemTypes[i] == TYPE_MASTER_INFO_VOLUME) {
                    MasterDetail currentMaster = AccountUtil.getCurrentMaster();
                    infoItem = new MasterInfoItem(itemTypes[i], mContext.getResources().getString(titleResIds[i]), currentMaster);
                } else {
                    infoItem = new MasterInfoItem(itemTypes[i], mContext.getResources().getString(titleResIds[i]), master);
                }

                result.add(new HomePageLeftItem<MasterInfoItem>(type_master_info, infoItem));
            }
        }
    }

    @Override
    public int getCount() {
        int result = 0;
        if (items != null) {
            result = items.size();
        }
        return result;
    }

    @Override
    public HomePageLeftItem getItem(int i) {
        HomePageLeftItem result = null;
        if (items != null) {
            result = items.get(i);
        }
        return result;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views of a master row, filled by findViewById in getView and stored as the row's tag.
     */
    public static class ViewHolder {
        public TextView textMasterName;
        public ImageView imagePuddingAvatar;
        public ImageView imageSelected;
        public View line;
    }

    /**
     * Views of an info row, assigned by ButterKnife.bind through the generated ViewBinding; each
     * of the seven ids must exist in the inflated layout, or binding throws.
     */
    public static class ViewHolderMasterInfo {
        @BindView(R.id.im_icon)
        ImageView imIcon;
        @BindView(R.id.tv_content)
        TextView tvContent;
        @BindView(R.id.im_arrow)
        ImageView imArrow;
        @BindView(R.id.seekbar_volume)
        SeekBar seekbarVolume;
        @BindView(R.id.line_normal)
        View lineNormal;
        @BindView(R.id.line_last)
        View lineLaster;
        @BindView(R.id.im_electricity)
        ImageView imElectricity;

        ViewHolderMasterInfo(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Works in two phases: first it gets a holder, either by inflating a new row or by taking
     * convertView's tag, and then it fills that holder from items[position]. ListView passes back
     * only a convertView that was inflated for the same view type, which the tag checks below rely
     * on.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        ViewHolder holder = null;
        ViewHolderMasterInfo infoHolder = null;
        if (convertView == null) {
            switch (type) {
                case type_master: {
                    // Inflated without a parent, so layout params from the row layout's root
                    // element are not applied.
                    convertView = mInflater.inflate(R.layout.item_masterlist, null);
                    holder = new ViewHolder();
                    holder.textMasterName = (TextView)convertView
                            .findViewById(R.id.item_tv1);
                    holder.imagePuddingAvatar = (ImageView)convertView.findViewById(R.id.pudding_avatar);
                    holder.imageSelected = (ImageView)convertView.findViewById(R.id.selected);
                    holder.line = convertView.findViewById(R.id.line);
                    // The tag lets a later call that receives this view as convertView skip the
                    // view lookups.
                    convertView.setTag(holder);
                }
                break;
                case type_master_info: {
                    convertView = mInflater.inflate(R.layout.item_master_list_info, null);
                    infoHolder = new ViewHolderMasterInfo(convertView);
                    convertView.setTag(infoHolder);
                }
                break;
            }
        } else {
            switch (type) {
                case type_master: {
                    if (convertView.getTag() instanceof ViewHolder) {
                        holder = (ViewHolder)convertView.getTag();
                    }
                }
                break;
                case type_master_info: {
                    // An info row's holder is reused only when its master is the current one and
                    // is marked true in isSelected.
                    MasterInfoItem item = (MasterInfoItem)getItem(position).getData();
                    MasterDetail master = item.getMaster();
                    if (master.getId().equals(currentMasterId) && isSelected.get(master.getId())) {

                        if (convertView.getTag() instanceof ViewHolderMasterInfo) {
                            infoHolder = (ViewHolderMasterInfo)convertView.getTag();
                        }
                    }
                }
                break;
            }
        }

        type = getItemViewType(position);
        switch (type) {
            case type_master:
                try {
                    // Online state picks the text colour and avatar. The current master gets full
                    // alpha, the selection mark and a hidden divider; other masters are dimmed to
                    // 0.5 when offline and 0.3 when online.
                    MasterDetail masterDetail = (MasterDetail)items.get(position).getData();
                    holder.textMasterName.setText(masterDetail.getName());

                    if (!masterDetail.isOnline()) {
                        holder.imagePuddingAvatar.setImageResource(R.drawable.homepage_left_pudding_grey);
                        holder.textMasterName.setTextColor(mContext.getResources().getColor(R.color.color_f2f2f2));
                        if (!TextUtils.isEmpty(currentMasterId) && currentMasterId.equals(masterDetail.getId())) {
                            setViewsAlpha(1.0f, holder.textMasterName, holder.imagePuddingAvatar, holder.imageSelected);
                            holder.imageSelected.setImageResource(R.drawable.homepage_left_pudding_icon_select);
                            holder.line.setVisibility(View.GONE);
                        } else {
                            setViewsAlpha(0.5f, holder.textMasterName, holder.imagePuddingAvatar, holder.imageSelected);
                            // A resource id of 0 clears any selection mark left on a recycled row.
                            holder.imageSelected.setImageResource(0);
                            holder.line.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.textMasterName.setTextColor(mContext.getResources().getColor(R.color.main_blue));
                        holder.imagePuddingAvatar.setImageResource(R.drawable.homepage_left_pudding_white);
                        if (!TextUtils.isEmpty(currentMasterId) && currentMasterId.equals(masterDetail.getId())) {
                            setViewsAlpha(1.0f, holder.textMasterName, holder.imagePuddingAvatar, holder.imageSelected);
                            holder.imageSelected.setImageResource(R.drawable.homepage_left_pudding_icon_select);
                            holder.line.setVisibility(View.GONE);
                        } else {
                            setViewsAlpha(0.3f, holder.textMasterName, holder.imagePuddingAvatar, holder.imageSelected);
                            holder.imageSelected.setImageResource(0);
                            holder.line.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case type_master_info:
                try {
                    MasterInfoItem item = (MasterInfoItem)getItem(position).getData();
                    MasterDetail master = item.getMaster();
                    infoHolder.tvContent.setText(item.getName());
                    // Every info row starts with the normal divider; only the volume case, the
                    // last row of the group, switches to lineLaster.
                    infoHolder.lineLaster.setVisibility(View.GONE);
                    infoHolder.lineNormal.setVisibility(View.VISIBLE);
                    switch (item.getType()) {
                        case TYPE_MASTER_INFO_CHARGING:
                            infoHolder.imElectricity.setVisibility(View.VISIBLE);
                            infoHolder.imArrow.setVisibility(View.GONE);
                            infoHolder.seekbarVolume.setVisibility(View.GONE);
                            int barrery;

                            // A power supply or the power flag takes precedence over the battery
                            // level. Otherwise Util's low, mid and high checks choose the icon,
                            // and a level that matches none leaves whatever image the view already
                            // had.
                            if (master.isPowerSupply() || master.isPower()) {
                                infoHolder.imElectricity.setImageResource(R.drawable.setting_icon_charging);
                            } else {
                                barrery = master.getBattery();
                                if (Util.isLowBarrery(barrery)) {
                                    infoHolder.imElectricity.setImageResource(R.drawable.setting_icon_low);
                                } else if (Util.isMidBarrery(barrery)) {
                                    infoHolder.imElectricity.setImageResource(R.drawable.setting_icon_medium);
                                } else if (Util.isHeightBarrery(barrery)) {
                                    infoHolder.imElectricity.setImageResource(R.drawable.setting_icon_high);
                                }
                            }
                            break;

                        case TYPE_MASTER_INFO_VOLUME:
                            infoHolder.imArrow.setVisibility(View.GONE);
                            infoHolder.seekbarVolume.setVisibility(View.VISIBLE);
                            infoHolder.imElectricity.setVisibility(View.GONE);
                            // The progress comes from the master's stored volume, so every refresh
                            // shows the last confirmed value.
                            setVolumeProgress(infoHolder.seekbarVolume, master.getVolume());
                            // The tag carries the MasterInfoItem to volumeSeekBarListener and
                            // updateVolume, which read the master from it.
                            infoHolder.seekbarVolume.setTag(item);
                            infoHolder.seekbarVolume.setOnSeekBarChangeListener(volumeSeekBarListener);

                            infoHolder.lineLaster.setVisibility(View.VISIBLE);
                            infoHolder.lineNormal.setVisibility(View.GONE);
                            break;
                        default:
                            infoHolder.imArrow.setVisibility(View.VISIBLE);
                            infoHolder.seekbarVolume.setVisibility(View.GONE);
                            infoHolder.imElectricity.setVisibility(View.GONE);
                            break;
                    }
                } catch (Exception e) {
                }
                break;
        }

        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        // Each item's type also serves as the ListView view type.
        return items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Pairs a row type with its payload: a MasterDetail for type_master and a MasterInfoItem for
     * type_master_info. getView casts getData according to that type.
     */
    public static class HomePageLeftItem<T> {
        private int type;
        private T data;

        public HomePageLeftItem(int type, T data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }

    /**
     * Data for one info row: its displayed title, its TYPE_MASTER_INFO_ value and the master it
     * describes. The three-argument constructor used by addMasterInfoItems leaves resoutceId at 0.
     */
    public static class MasterInfoItem {
        private int resoutceId;
        private String name;
        private int type;
        private MasterDetail master;

        public MasterInfoItem(){

        }

        public MasterInfoItem(int type, int resoutceId, String name, MasterDetail master) {
            this.resoutceId = resoutceId;
            this.name = name;
            this.master = master;
            this.type = type;
        }

        public MasterInfoItem(int type, String name, MasterDetail master) {
            this.name = name;
            this.master = master;
            this.type = type;
        }

        public int getResoutceId() {
            return resoutceId;
        }

        public void setResoutceId(int resoutceId) {
            this.resoutceId = resoutceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MasterDetail getMaster() {
            return master;
        }

        public void setMaster(MasterDetail master) {
            this.master = master;
        }
    }

    /**
     * Only the end of a drag acts, so the volume is sent once per gesture and not for every
     * progress step.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar stays disabled until the volume request reports back, and the int progress
            // becomes a double; for example, 42 becomes 42.0.
            setVolumeSeekBarEnable(seekBar, false);
            double value = seekBar.getProgress() / 1.0;
            EventAgent.onEvent("62");
            updateVolume(seekBar, value);
        }
    };

    /**
     * On success the new volume is stored on the tagged item's master, so the next bind shows it.
     * On failure the master keeps its old volume, and the refresh moves the bar back to that
     * value. Both paths re-enable the bar.
     */
    private void updateVolume(final SeekBar bar, double value) {
        Util.setPuddingVolume(mContext, value, new Util.OnPuddingVolume() {
            @Override
            public void onSuccess(double volume) {
                MasterInfoItem item = (MasterInfoItem)bar.getTag();
                item.getMaster().setVolume(volume / 1.0);
                setVolumeSeekBarEnable(bar, true);
                HomePageLeftAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onFailed() {
                setVolumeSeekBarEnable(bar, true);
                HomePageLeftAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets all four flags together, so a disabled bar also stops taking clicks and focus; a null
     * bar is ignored.
     */
    public void setVolumeSeekBarEnable(SeekBar seekBar, boolean enable) {
        if (seekBar == null) {
            return;
        }
        seekBar.setEnabled(enable);
        seekBar.setClickable(enable);
        seekBar.setSelected(enable);
        seekBar.setFocusable(enable);
    }

    /**
     * The cast truncates toward zero: a volume of 42.7 sets progress 42.
     */
    private void setVolumeProgress(@NonNull SeekBar seekBar, double progress) {
        int p = (int)(1 * progress);
        seekBar.setProgress(p);
    }

    /**
     * Applies one alpha to each view given; getView uses it to dim the master rows that are not
     * current.
     */
    private void setViewsAlpha(float alpha, @NonNull View... views) {
        for (View v : views) {
            v.setAlpha(alpha);
        }
    }
}

/*
 * Lists the TTSContent records stored in the local "tts_db" database and lets the user pick or
 * delete them. onCreate opens the database and DAO, and onViewCreated builds the list with a
 * swipe-revealed delete item. notifyDataSetChanged reloads every row from the DAO, and rows are
 * added in reverse of the order the query returns. Tapping a row hands its record to the
 * OnItemSelectedListener. A swipe-menu press or a confirmed long press deletes the record from
 * both the DAO and the adapter and shows the empty view when no rows remain. The database is
 * closed in onDestroy, and the adapter is dropped in onDestroyView.
 */
package com.minonix.pudding.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.swipelist.SwipeMenu;
import com.minonix.pudding.swipelist.SwipeMenuCreator;
import com.minonix.pudding.swipelist.SwipeMenuItem;
import com.minonix.pudding.swipelist.SwipeMenuListView;
import com.minonix.pudding.view.RefreshLayout;
import com.minonix.pudding.xiaocan.R;

import java.util.List;

/**
 * TTS历史记录
 */
public class TTSHistoryFragment extends BaseFragment {

    private static final String TAG = TTSHistoryFragment.class.getSimpleName();
    private RefreshLayout refreshLayout;
    private SwipeMenuListView listView;
    private TtsHistoryAdapter adapter;
    private View emptyView;

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private TTSContentDao ttsContentDao;

    /**
     * Closed in onDestroy; stays null if initDatabase failed.
     */
    private SQLiteDatabase database;

    private OnItemSelectedListener itemSelectedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any view exists so initViews can query straight away.
        initDatabase();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tts_history, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            // clear() still notifies because ArrayAdapter notifies on change by default.
            // Auto-notify is then turned off so the adds below don't each redraw, and the single
            // notifyDataSetChanged afterwards draws once and, in ArrayAdapter, turns auto-notify
            // back on.
            adapter.clear();
            adapter.setNotifyOnChange(false);
            List<TTSContent> list = queryHistory();
            // Adding from the end puts the last queried record at position 0: a query returning A,
            // B, C gives rows C, B, A.
            for (int i = list.size() - 1; i >= 0; i--) {
                adapter.add(list.get(i));
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
            }
            // Scrolls back to the top row.
            listView.setSelection(0);
        }
    }

    private void initViews(View root) {
        emptyView = root.findViewById(R.id.msg_empty);
        final TextView emptyText = (TextView) root.findViewById(R.id.empty_tip);
        emptyText.setText(R.string.empty_tts);
        ImageView empty_icon_iv = (ImageView) root.findViewById(R.id.msg_empty_icon);
        empty_icon_iv.setImageResource(R.drawable.img_history_empty);
        refreshLayout = (RefreshLayout) root.findViewById(R.id.swipe);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(android.R.color.white));
        refreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color);
        // The pull-to-refresh gesture is off. The empty click listener makes the layout clickable,
        // so taps on it are consumed without effect.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        adapter = new TtsHistoryAdapter(getActivity());
        listView = (SwipeMenuListView) root.findViewById(R.id.list);
        listView.setAdapter(adapter);
        List<TTSContent> list = queryHistory();
        for (int i = list.size() - 1; i >= 0; i--) {
            adapter.add(list.get(i));
        }

        // The empty view is shown only when no records exist at build time.
        if(list.size()==0){
            emptyView.setVisibility(View.VISIBLE);

        }
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get the delete item.
                switch (menu.getViewType()) {
                    case 0:
                        createDeleteMenu(menu);
                        break;
                }
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Removed from the DAO first, then from the adapter by the same position; the
                // empty view appears when the last row goes.
                ttsContentDao.delete(adapter.getItem(position));
                adapter.remove(adapter.getItem(position));
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    private void createDeleteMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
        deleteItem.setBackground(R.drawable.sel_list_handle);
        deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.item_list_handle_width));
        deleteItem.setIcon(R.drawable.icon_history_del);
        deleteItem.setTitle(R.string.delete);
        deleteItem.setTitleColor(getResources().getColor(R.color.white));
        deleteItem.setTitleSize(R.dimen.text_btn_size);
        deleteItem.setTitleLeftMargin(getResources().getDimensionPixelSize(R.dimen.item_list_content_left_margin));
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapter nulled, notifyDataSetChanged does nothing until the view is built
        // again.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        // A failure is printed and leaves the DAO fields null, so later queries and deletes throw
        // NullPointerException.
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "tts_db", null);
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            ttsContentDao = daoSession.getTTSContentDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<TTSContent> queryHistory() {
        String orderBy = TTSContentDao.Properties.Content.columnName + " COLLATE LOCALIZED " + "DESC";
        database.query(ttsContentDao.getTablename(), ttsContentDao.getAllColumns(), null, null, null, null, orderBy).close();
        // The query builder has no conditions, so the list holds every stored record.
        return ttsContentDao.queryBuilder().list();
    }

    private static class ViewHolder {
        TextView textView;
        View bottomLine;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TTSContent content);
    }

    /**
     * Each row's text view stores its position under tag R.id.answer, and both listeners use that
     * tag to find the record.
     */
    class TtsHistoryAdapter extends ArrayAdapter<TTSContent> {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(adapter.getItem((Integer) v.getTag(R.id.answer)));
                }
            }
        };

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is the one stored at the row's last bind. No dialog opens if the
                // record is missing or the activity is gone or finishing.
                final int index = (Integer) v.getTag(R.id.answer);
                boolean result = true;
                final TTSContent content = adapter.getItem(index);
                if (content == null || getActivity() == null || getActivity().isFinishing()) return false;
                final CustomDialog dialog = new CustomDialog(getActivity());
                try {
                    dialog.setTitle("确定删除本条记录？");
                    dialog.setConfirm("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes from the DAO, then removes the same object from the adapter.
                            ttsContentDao.delete(content);
                            adapter.remove(content);
                            if (adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dialog.setCancel("取消", null);
                    dialog.show();
                } catch (Exception e) {
                    // Returning false leaves the long press unconsumed, so the click listener may
                    // still fire.
                    result = false;
                    e.printStackTrace();
                }
                return result;
            }
        };

        public TtsHistoryAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own row layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse their stored ViewHolder instead of looking up views again.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_tts_history, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tts_item);
                holder.bottomLine = convertView.findViewById(R.id.view_bootom_Line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(getItem(position).getContent());
            holder.textView.setTag(R.id.answer, position);
            holder.textView.setOnClickListener(clickListener);
            holder.textView.setOnLongClickListener(longClickListener);
            // Only the last row shows the bottom line; with three rows, only position 2 does.
            if (position == getCount() - 1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}

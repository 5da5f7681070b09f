/*
 * Wraps each row of a ListView adapter in a container that can slide left to show a menu of
 * buttons placed just past its right edge. The touch handlers record where a press lands, take
 * over the gesture once the finger moves sideways past the touch slop, drag the row by the
 * finger's distance, and on release snap it fully open or shut. openRow remembers the one row left
 * open, so a press elsewhere, a button click or reuse of that row view closes it. Menus come from
 * the creator once per built row, and clicks report the row's position and button index.
 */
package com.minonix.pudding.swipelist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 侧滑菜单列表：行向左滑动露出菜单创建器为该行类型生成的菜单项，点击菜单项回调
 * OnMenuItemClickListener。滑过菜单一半宽度松手即展开，否则收起；同时只展开一行。
 */
public class SwipeMenuListView extends ListView {
    /**
     * The minimum finger travel, in pixels, before a move counts as a swipe.
     */
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private float downX, downY;
    private int downOffset;
    private boolean swiping;
    /**
     * The row under the current press, or null when the press misses a swipeable row.
     */
    private SwipeRow touchRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped in MenuAdapter, so each row it supplies is a SwipeRow.
        super.setAdapter(new MenuAdapter(adapter));
    }

    /**
     * Intercepting lets a sideways move that starts on a clickable child still become a swipe;
     * after that, the events go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press is also recorded here, because a child that handles the down event keeps
            // it from reaching onTouchEvent.
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    // Moving left makes downX - x positive, which grows the offset. Example:
                    // downOffset 0 and a finger moved from 300 to 180 gives offset 120.
                    touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release of a swipe is consumed here so the list does not turn it into a
                // click.
                if (swiping) {
                    swiping = false;
                    // Example: a 200-pixel menu released at offset 101 opens, while at offset 100
                    // it closes.
                    boolean open = touchRow.offset * 2 > touchRow.menuView.getMeasuredWidth();
                    // setOffset clamps MAX_VALUE to the full menu width.
                    touchRow.setOffset(open ? Integer.MAX_VALUE : 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        touchRow = null;
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            // Views that are not SwipeRows, such as list headers, leave touchRow null and never
            // swipe.
            touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        }
        // Starting from the row's current offset lets a drag of an already open row continue from
        // its open position.
        downOffset = touchRow == null ? 0 : touchRow.offset;
        // 按到别的行时收起已展开的行
        if (openRow != null && openRow != touchRow) {
            openRow.setOffset(0);
            openRow = null;
        }
    }

    /**
     * 横向移动超过触摸阈值且大于纵向时开始侧滑，并让列表放弃这次按下
     */
    private boolean startSwipe(MotionEvent ev) {
        // Rows whose menu has no buttons never swipe. Once swiping starts, later moves return true
        // without checking again.
        if (!swiping && touchRow != null && touchRow.menuView.getChildCount() > 0) {
            float dx = Math.abs(ev.getX() - downX);
            // Example: with a slop of 16, a move of 20 right and 25 down stays a scroll, while 30
            // right and 10 down starts a swipe.
            if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                swiping = true;
                // A synthetic cancel clears the list's own pressed state and any scroll or click
                // it had begun for this press.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // Keeps ancestor views from intercepting the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true 保持菜单展开，false 收起
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：内容占满宽度，菜单排在右边界外，侧滑时两者一起左移
     */
    private class SwipeRow extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        /**
         * The adapter position last bound in getView, which button clicks report.
         */
        int position;
        /**
         * How many pixels the row is shifted left, from 0 when closed to the menu's measured width
         * when open.
         */
        int offset;

        SwipeRow(Context context, View content, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            // Content must stay child 0, since onMeasure, onLayout, setContent and setOffset all
            // find it by that index.
            addView(content);
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                menuView.addView(createItemView(item, i), new LinearLayout.LayoutParams(item.width,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundResource(item.background);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.icon);
            itemView.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextColor(item.titleColor);
            // titleSize holds a dimen resource id. It is resolved to pixels and applied in pixel
            // units, so density scaling is not applied twice.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.context.getResources().getDimension(item.titleSize));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.leftMargin = item.titleLeftMargin;
            itemView.addView(title, lp);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that returns true keeps the menu open. With no listener, or on
                    // false, this row slides shut and openRow is cleared if it pointed here.
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        setOffset(0);
                        if (openRow == SwipeRow.this) {
                            openRow = null;
                        }
                    }
                }
            });
            return itemView;
        }

        void setContent(View content) {
            // Views are swapped only when the adapter returned a new content view, and the menu
            // stays after it.
            if (getChildAt(0) != content) {
                removeViewAt(0);
                addView(content, 0);
            }
        }

        void setOffset(int value) {
            // Example: with a 200-pixel menu, a value of 250 gives 200 and -30 gives 0. Before the
            // first measure the menu width is 0, so every value gives 0.
            offset = Math.max(0, Math.min(value, menuView.getMeasuredWidth()));
            getChildAt(0).setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Content takes the list's full width at its own requested height; the menu then takes
            // that height.
            View content = getChildAt(0);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            int height = content.getMeasuredHeight();
            // With an UNSPECIFIED width the menu is as wide as its buttons ask, which also sets
            // how far the row can slide.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l, height = b - t;
            getChildAt(0).layout(0, 0, width, height);
            // The menu is laid out just past the right edge, and setOffset's negative translation
            // brings it into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * 把使用者的适配器每行包进SwipeRow，数据变化的通知仍走原适配器
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = (SwipeRow) convertView;
            // The old content view is passed back so the wrapped adapter can reuse it.
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                // A menu is built only for a newly created row, so the creator runs once per row
                // view, not once per bind.
                SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), content, menu);
            } else {
                row.setContent(content);
            }
            row.position = position;
            // A reused row may now show a different item, so it is closed and is no longer the
            // open row.
            row.setOffset(0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged refreshes
            // this list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through, so recycling, and with it menu reuse, stays within one row
            // type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

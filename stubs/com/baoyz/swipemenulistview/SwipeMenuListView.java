// Stand-in for SwipeMenuListView: a ListView whose rows show their menu (from the SwipeMenuCreator) at the
// right end when swiped left, and hide it when swiped right or when another row is touched. Tapping a
// menu button calls OnMenuItemClickListener.onMenuItemClick(position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Row content stays still and the menu simply appears or disappears; the library's rows slide
 * under the finger and animate open or closed.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Return true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private int openPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = swiping;
        if (swipe(ev)) {
            if (!wasSwiping) { // the list's own press/scroll handling of this gesture ends here
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Tracks a horizontal drag of a row; true while the gesture belongs to the swipe. */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                if (openPosition != INVALID_POSITION && openPosition != downPosition) closeMenu();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && downPosition != INVALID_POSITION) {
                    float dx = ev.getX() - downX, dy = ev.getY() - downY;
                    // The menu opens as soon as a horizontal move passes the touch slop; the
                    // library decides on release, by drag distance against half the menu width or
                    // by a fling.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        if (dx < 0) openMenu(downPosition);
                        else if (openPosition == downPosition) closeMenu();
                    }
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = swiping;
                swiping = false;
                return was;
            default:
                return swiping;
        }
    }

    private Row rowAt(int position) {
        View v = getChildAt(position - getFirstVisiblePosition());
        return v instanceof Row ? (Row) v : null;
    }

    private void openMenu(int position) {
        Row row = rowAt(position);
        if (row == null || row.menu.getMenuItems().isEmpty()) return;
        if (openPosition != INVALID_POSITION) closeMenu();
        openPosition = position;
        row.setOpen(true);
    }

    private void closeMenu() {
        Row row = rowAt(openPosition);
        if (row != null) row.setOpen(false);
        openPosition = INVALID_POSITION;
    }

    /** A row: the adapter's view, then its menu buttons (hidden until the row is swiped left). */
    private final class Row extends LinearLayout {
        final SwipeMenu menu;
        final LinearLayout menuView;
        View content;
        int position;

        Row(Context context, View content) {
            super(context);
            setOrientation(HORIZONTAL);
            menu = new SwipeMenu();
            if (menuCreator != null) menuCreator.create(menu);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(GONE);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Buttons show only an icon on a background; items here have no title, unlike the
                // library's, which can also draw title text.
                ImageView button = new ImageView(context);
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.getBackground());
                if (item.getIcon() != 0) button.setImageResource(item.getIcon());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        int pos = position;
                        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(pos, menu, index)) {
                            if (openPosition == pos) closeMenu();
                        }
                    }
                });
                menuView.addView(button, new LayoutParams(item.getWidth() > 0 ? item.getWidth()
                        : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            setContent(content);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content != null) removeView(content);
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int h = lp == null || lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    ? LayoutParams.WRAP_CONTENT : lp.height;
            addView(view, 0, new LayoutParams(0, h, 1f));
        }

        void setOpen(boolean open) {
            // Visibility flips at once, so the weighted content view narrows to make room instead
            // of being scrolled aside.
            menuView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    private final class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) row = new Row(parent.getContext(), content);
            else if (row.content != content) row.setContent(content);
            row.position = position;
            row.setOpen(position == openPosition);
            return row;
        }

        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        public int getCount() {
            return adapter.getCount();
        }

        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

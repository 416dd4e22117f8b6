// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base, not served), written from the app's calls.
package com.chad.library.adapter.base.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Watches the RecyclerView's touches (without consuming them) and reports taps and long presses
 * on its items. A tap on a child view registered with BaseViewHolder.addOnClickListener is a child
 * click; any other tap on a row is an item click.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    /**
     * A long press anywhere on a row comes here, even on a child view, because this stub has no
     * child long-press callback. The library's SimpleClickListener also declares
     * onItemChildLongClick for views registered with addOnLongClickListener.
     */
    public abstract void onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            // Unlike the library's listener, this detector never sets the pressed state on the
            // touched row or child, so taps get no press highlight from it.
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return dispatch(e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean dispatch(MotionEvent e, boolean longPress) {
        RecyclerView rv = recyclerView;
        if (!(rv.getAdapter() instanceof BaseQuickAdapter)) return false;
        View item = rv.findChildViewUnder(e.getX(), e.getY());
        if (item == null) return false;
        int position = rv.getChildAdapterPosition(item);
        if (position == RecyclerView.NO_POSITION) return false;
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        if (longPress) {
            onItemLongClick(adapter, item, position);
            return true;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(item);
        if (holder instanceof BaseViewHolder) {
            for (int id : ((BaseViewHolder) holder).getChildClickViewIds()) {
                View child = item.findViewById(id);
                if (child != null && isUnder(child, rv, e.getX(), e.getY())) {
                    onItemChildClick(adapter, child, position);
                    return true;
                }
            }
        }
        onItemClick(adapter, item, position);
        return true;
    }

    /** Whether the point (in the RecyclerView's coordinates) lies on the shown child view. */
    private static boolean isUnder(View child, RecyclerView rv, float x, float y) {
        float left = 0, top = 0;
        View v = child;
        while (v != rv) {
            if (v.getVisibility() != View.VISIBLE) return false;
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop() + v.getTranslationY();
            ViewParent parent = v.getParent();
            if (!(parent instanceof View)) return false;
            v = (View) parent;
            left -= v.getScrollX();
            top -= v.getScrollY();
        }
        return x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight();
    }
}

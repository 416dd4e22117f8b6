// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base, not served), written from the app's calls.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/** Item taps go to onSimpleItemClick; long presses and child taps may be overridden. */
public abstract class OnItemClickListener extends SimpleClickListener {

    public abstract void onSimpleItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    @Override
    public void onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
    }
}

/*
 * Keeps LightRemoteControl.visibleSlaves equal to the handles of the light rows on screen,
 * refreshing it whenever the list is idle.
 */
package com.galmevo.rf.dianwei;

import android.widget.AbsListView;

import com.ixnezo.clib.Slave;

import java.util.List;

/**
 * 灯光控制界面用到的滚动监听器
 *
 */
class VisibleSlavesScrollListener implements AbsListView.OnScrollListener {
    final LightRemoteControl owner;

    VisibleSlavesScrollListener(LightRemoteControl _owner) {
        // state starts at 0, which is SCROLL_STATE_IDLE, so the first onScroll already stores
        // handles.
        firV = visC = state = 0;
        owner = _owner;
    }

    private int state;
    private int firV;
    private int visC;

    @Override
    public void onScrollStateChanged(AbsListView view, int _state) {
        state = _state;
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 滑动停止后，重新存储可见的项
            storeHandles();
        }
    }

    @Override
    public void onScroll(AbsListView view, int _firV, int _visC, int totalItemCount) {
        firV = _firV;
        visC = _visC;

        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 滑动停止后，重新存储可见的项
            storeHandles();
        }
    }

    /**
     * List positions include the single group header at position 0, so a child's index is its
     * position minus one. A first position of 0 with 5 visible gives children 0–3, and 3 with 5
     * visible gives children 2–6. Fewer than two visible items leave the list empty.
     */
    private void storeHandles() {
        int first = firV;
        int last = first + visC;

        owner.visibleSlaves.clear();

        if (visC > 1) {
            if (first > 0) {
                first--;
                last--;
            } else {
                last--;
            }
            if (owner.childData.size() > 0) {
                List<LightRemoteControl.ListData> subList = owner.childData.get(0);
                for (int i = first; i < last; i++) {
                    Slave slave = subList.get(i).slave;
                    if (slave != null) {
                        owner.visibleSlaves.add(slave.handle);
                    }
                }
            }
        }
    }
}

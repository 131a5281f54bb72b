package com.galmevo.rf.soundlight;

/**
 * 进度变化时按当前模式保存亮度值，并通知亮度监听器
 */
class LampPanelView$1 implements LampPanelView.OnProgressChangeListener {
    final LampPanelView panelView;

    LampPanelView$1(LampPanelView panelView) {
        this.panelView = panelView;
    }

    @Override
    public void progressChangeListener(int progress, boolean fromUser) {
        // The stored value is only updated while a listener is set, so with no listener the
        // progress change is not kept in either field.
        if (this.panelView.lightValueChangeListener != null) {
            // Mode 1 routes to the RGB value; every other mode is treated as cold light.
            if (this.panelView.modeStatus == 1) {
                this.panelView.rgbLightValue = progress;
                this.panelView.lightValueChangeListener.onRGBLightValueChange(this.panelView, progress, fromUser);
                return;
            }
            this.panelView.coldLightValue = progress;
            this.panelView.lightValueChangeListener.onColdLightValueChange(this.panelView, progress, fromUser);
        }
    }
}

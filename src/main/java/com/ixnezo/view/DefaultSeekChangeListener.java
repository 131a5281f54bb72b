/*
 * No-op listener the seek bar installs by default, so change reports need no null check.
 */
package com.ixnezo.view;

class DefaultSeekChangeListener implements CircularSeekBar.OnSeekChangeListener {

    final CircularSeekBar seekBar;

    DefaultSeekChangeListener(CircularSeekBar seekBar) {
      this.seekBar = seekBar;
    }

    @Override
    public void onProgressChange(CircularSeekBar view, int newProgress) {

    }

  }

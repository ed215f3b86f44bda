/*
 * Receives slider changes already mapped into the caller's own value range.
 */
package com.dalneren.cut.paste.photo.fragment;

import android.widget.SeekBar;

public interface IFSeekUpdateListener {

    void onProgressChange(SeekBar seekBar, int progress, boolean fromUser);
}

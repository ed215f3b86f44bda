/*
 * Lets callers refresh a fragment's undo and auto-cut controls and reselect its last action.
 */
package com.dalneren.cut.paste.photo.ui;

import android.app.Activity;

public interface IFEraserFragment {

    public void updateFragment(boolean visibleUndo,boolean reloadAutoCutButton);

    public Activity getActivity();

    void reselectLastAction();
}

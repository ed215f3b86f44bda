package com.dalneren.cut.paste.photo.gesture;

/**
 * 
 * Inner content the menu control for zoom in gesture
 *
 */
public interface IFZoomControl {
	/**
	 * Each call enables or disables one zoom or pan control, driven by requestUpdateState.
	 */
	public void moveUpUpdate(boolean enable);
	public void moveDownUpdate(boolean enable);
	public void moveLeftUpdate(boolean enable);
	public void moveRightUpdate(boolean enable);
	public void zoomMore(boolean enable);
	public void zoomLess(boolean enable);
	public void translatePanelVisible(boolean visible);
}

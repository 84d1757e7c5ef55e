package com.lanvenia.cupcake2.util;

/**
 * Callback for custom handling of touch events on a TouchView.
 */
public interface TouchItemInterface {
	
	/**
	 * Hand over the touched TouchView.
	 * 
	 * @param touchView
	 */
	public void setControllPoint(TouchView touchView);
}

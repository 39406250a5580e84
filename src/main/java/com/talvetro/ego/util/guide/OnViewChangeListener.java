/*
 * Callback pair: OnViewChange passes an int identifying the view, and OnViewClick passes nothing.
 */
package com.talvetro.ego.util.guide;

public interface OnViewChangeListener {
    public void OnViewChange(int view);

    public void OnViewClick();
}

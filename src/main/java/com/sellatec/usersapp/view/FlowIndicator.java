package com.sellatec.usersapp.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Sets the ViewFlow this indicator belongs to.
     */
    public void setViewFlow(ViewFlow view);

    /**
     * Called when the ViewFlow scrolls, with the new and old scroll positions.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
}

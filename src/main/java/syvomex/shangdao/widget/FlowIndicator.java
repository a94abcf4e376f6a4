/*
 * Indicator for a ViewFlow: it is bound to one and follows its scrolling.
 */
package syvomex.shangdao.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
    void setViewFlow(ViewFlow view);
    
    void onScrolled(int h, int v, int oldh, int oldv);
    
}

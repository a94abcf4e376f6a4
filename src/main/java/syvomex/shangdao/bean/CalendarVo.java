/*
 * Single mutable int flag, reachable directly or through the getter and setter.
 */
package syvomex.shangdao.bean;

public class CalendarVo {
	public int isSelect;//是否选中 1、0
	
	public int getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}
}

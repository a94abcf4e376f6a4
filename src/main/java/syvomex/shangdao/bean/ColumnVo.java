/*
 * Holds a column's name, URL and parameter as three public strings with matching getters and
 * setters; nothing validates or links them.
 */
package syvomex.shangdao.bean;

public class ColumnVo {
	public String ColumName;
	public String ColumUrl;
	public String ColumPara;
	
	public String getColumName() {
		return ColumName;
	}
	public void setColumName(String columName) {
		ColumName = columName;
	}
	public String getColumUrl() {
		return ColumUrl;
	}
	public void setColumUrl(String columUrl) {
		ColumUrl = columUrl;
	}
	public String getColumPara() {
		return ColumPara;
	}
	public void setColumPara(String columPara) {
		ColumPara = columPara;
	}
	
}

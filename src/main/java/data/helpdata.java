/*
 * Holds one post comment as read-only strings. With no constructor or setters, the fields can only
 * be filled by code in package data or by reflection, such as Gson.
 */
package data;

/**
 * 帖子评论（app_ssppl_list_wy.do 的 DATA 一行）
 */
public class helpdata {
	String PLBH;
	String PLNR;
	String PLRXM;
	String PLRNC;
	String PLRSJH;
	String BPLRXM;
	String PLSJ;
	String TX;
	public String getPLBH() {
		return PLBH;
	}
	public String getPLNR() {
		return PLNR;
	}
	public String getPLRXM() {
		return PLRXM;
	}
	public String getPLRNC() {
		return PLRNC;
	}
	public String getPLRSJH() {
		return PLRSJH;
	}
	public String getBPLRXM() {
		return BPLRXM;
	}
	public String getPLSJ() {
		return PLSJ;
	}
	public String getTX() {
		return TX;
	}
}

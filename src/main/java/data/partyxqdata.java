/*
 * Holds one activity comment as read-only strings. The fields have no constructor or setters, so
 * they can only be filled by code in package data or by reflection, such as Gson.
 */
package data;

/**
 * 活动评论（app_hdpl_list_wy 的 DATA 一行）；回复某条评论时 PLDX 作为 BPLBH 发回
 */
public class partyxqdata {
	String PLDX;
	String PLNR;
	String PLRXM;
	String PLRNC;
	String BPLRXM;
	String PLRSJH;
	String PLSJ;
	String TX;
	public String getPLDX() {
		return PLDX;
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
	public String getBPLRXM() {
		return BPLRXM;
	}
	public String getPLRSJH() {
		return PLRSJH;
	}
	public String getPLSJ() {
		return PLSJ;
	}
	public String getTX() {
		return TX;
	}
}

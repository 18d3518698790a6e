/*
 * Holds one neighbourhood post as read-only strings. Without constructor or setters, only package
 * data code or reflection fills them.
 */
package data;

/**
 * 邻里帖子（app_ssplist_wy.do 的 DATA 一行）
 */
public class photodata {
	String SSPBH;
	String SSPLB;
	String SSPNR;
	String FBSJ;
	String XTP1;
	public String getSSPBH() {
		return SSPBH;
	}
	public String getSSPLB() {
		return SSPLB;
	}
	public String getSSPNR() {
		return SSPNR;
	}
	public String getFBSJ() {
		return FBSJ;
	}
	public String getXTP1() {
		return XTP1;
	}
}

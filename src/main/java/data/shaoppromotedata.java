/*
 * Holds one shop promotion as read-only strings. Without constructor or setters, only package data
 * code or reflection can fill the fields.
 */
package data;

/**
 * 商家促销（app_sjcx_list_wy 的 DATA 一行）
 */
public class shaoppromotedata {
	String CXBH;
	String CXBT;
	String CXNR;
	String TP;
	String CXKSSJ;
	String FBSJ;
	public String getCXBH() {
		return CXBH;
	}
	public String getCXBT() {
		return CXBT;
	}
	public String getCXNR() {
		return CXNR;
	}
	public String getTP() {
		return TP;
	}
	public String getCXKSSJ() {
		return CXKSSJ;
	}
	public String getFBSJ() {
		return FBSJ;
	}
}

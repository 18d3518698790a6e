/*
 * Holds one ticket handling step: its status, handler and time, each read through a getter.
 */
package data;

/**
 * 工单处理记录（app_tsbxmx_wy.do 的 DATA 一行）
 */
public class uprepairxqdata {
	String CLZT;
	String CLR;
	String CLSJ;
	public String getCLZT() {
		return CLZT;
	}
	public String getCLR() {
		return CLR;
	}
	public String getCLSJ() {
		return CLSJ;
	}
}

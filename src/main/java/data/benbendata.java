/*
 * Holds one app version record as six strings set once in the constructor. SFQZ has no getter, so
 * only code in package data or reflection can read it.
 */
package data;

/**
 * 版本信息（app_version_wy 的 DATA 第一行）
 */
public class benbendata {
	String BBH;
	String BBM;
	String BBXZURL;
	String BBJS;
	String SFQZ;
	String ZHGXSJ;

	public benbendata(String bBH, String bBM, String bBXZURL, String bBJS,
			String sFQZ, String zHGXSJ) {
		BBH = bBH;
		BBM = bBM;
		BBXZURL = bBXZURL;
		BBJS = bBJS;
		SFQZ = sFQZ;
		ZHGXSJ = zHGXSJ;
	}
	public String getBBH() {
		return BBH;
	}
	public String getBBM() {
		return BBM;
	}
	public String getBBXZURL() {
		return BBXZURL;
	}
	public String getBBJS() {
		return BBJS;
	}
	public String getZHGXSJ() {
		return ZHGXSJ;
	}
}

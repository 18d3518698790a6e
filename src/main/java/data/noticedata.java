/*
 * Holds six string values as one record, with a setter and getter for each. equals and hashCode
 * are derived from all six fields, so records compare by content and nulls match nulls; changing a
 * field after inserting the record into a hash-based collection breaks lookup.
 */
package data;

public class noticedata {
	String GGBH;
	String FBBT;
	String CLR;
	String CLZT;
	String CLJGMS;
	String ZHGXSJ;
	public String getGGBH() {
		return GGBH;
	}
	public void setGGBH(String gGBH) {
		GGBH = gGBH;
	}
	public String getFBBT() {
		return FBBT;
	}
	public void setFBBT(String fBBT) {
		FBBT = fBBT;
	}
	public String getCLR() {
		return CLR;
	}
	public void setCLR(String cLR) {
		CLR = cLR;
	}
	public String getCLZT() {
		return CLZT;
	}
	public void setCLZT(String cLZT) {
		CLZT = cLZT;
	}
	public String getCLJGMS() {
		return CLJGMS;
	}
	public void setCLJGMS(String cLJGMS) {
		CLJGMS = cLJGMS;
	}
	public String getZHGXSJ() {
		return ZHGXSJ;
	}
	public void setZHGXSJ(String zHGXSJ) {
		ZHGXSJ = zHGXSJ;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starting from 1, each field folds in as result = 31*result + hash, with null counting as
		// 0. With only ZHGXSJ set to hash h, the first five steps give 31^5 = 28629151, and the
		// last gives 887503681 + h, which wraps if it exceeds int range.
		result = prime * result + ((CLJGMS == null) ? 0 : CLJGMS.hashCode());
		result = prime * result + ((CLR == null) ? 0 : CLR.hashCode());
		result = prime * result + ((CLZT == null) ? 0 : CLZT.hashCode());
		result = prime * result + ((FBBT == null) ? 0 : FBBT.hashCode());
		result = prime * result + ((GGBH == null) ? 0 : GGBH.hashCode());
		result = prime * result + ((ZHGXSJ == null) ? 0 : ZHGXSJ.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The cast cannot fail, because the getClass check above has already returned false for
		// any other class.
		noticedata other = (noticedata) obj;
		if (CLJGMS == null) {
			if (other.CLJGMS != null)
				return false;
		} else if (!CLJGMS.equals(other.CLJGMS))
			return false;
		if (CLR == null) {
			if (other.CLR != null)
				return false;
		} else if (!CLR.equals(other.CLR))
			return false;
		if (CLZT == null) {
			if (other.CLZT != null)
				return false;
		} else if (!CLZT.equals(other.CLZT))
			return false;
		if (FBBT == null) {
			if (other.FBBT != null)
				return false;
		} else if (!FBBT.equals(other.FBBT))
			return false;
		if (GGBH == null) {
			if (other.GGBH != null)
				return false;
		} else if (!GGBH.equals(other.GGBH))
			return false;
		if (ZHGXSJ == null) {
			if (other.ZHGXSJ != null)
				return false;
		} else if (!ZHGXSJ.equals(other.ZHGXSJ))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "noticedata [GGBH=" + GGBH + ", FBBT=" + FBBT + ", CLR=" + CLR + ", CLZT=" + CLZT + ", CLJGMS="
				+ CLJGMS + ", ZHGXSJ=" + ZHGXSJ + "]";
	}
	/**
	 * Parameter order, GGBH through ZHGXSJ, matches the field declarations; all six are Strings,
	 * so misordered arguments still compile.
	 */
	public noticedata(String gGBH, String fBBT, String cLR, String cLZT, String cLJGMS, String zHGXSJ) {
		super();
		GGBH = gGBH;
		FBBT = fBBT;
		CLR = cLR;
		CLZT = cLZT;
		CLJGMS = cLJGMS;
		ZHGXSJ = zHGXSJ;
	}
	
}

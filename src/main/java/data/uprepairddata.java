/*
 * Holds one record of seventeen String fields, including two groups of four numbered fields
 * alongside a separate TP field. A record is built through the all-argument constructor and can
 * then be changed field by field through the setters. equals and hashCode both cover all seventeen
 * fields, and toString prints them in declaration order. No value is checked or converted on the
 * way in or out.
 */
package data;

public class uprepairddata {
	/**
	 * Fields are package-private, so code in package data can bypass the setters. Changing any
	 * field of an instance already used as a hash key changes its hash and can strand it in that
	 * collection.
	 */
	String GDH;
	String FWBH;
	String FYR;
	String FYRSJH;
	String TP;
	String SJMS;
	String TJSJ;
	String TP1;
	String TP2;
	String TP3;
	String TP4;
	String XTP1;
	String XTP2;
	String XTP3;
	String XTP4;
	String JDRSJH;
	String CLZT;
	
	/**
	 * Accessors store and return the given reference unchanged; nulls and empty strings pass
	 * through and take part in equals, hashCode and toString like any other value.
	 */
	public String getGDH() {
		return GDH;
	}
	public void setGDH(String gDH) {
		GDH = gDH;
	}
	public String getFWBH() {
		return FWBH;
	}
	public void setFWBH(String fWBH) {
		FWBH = fWBH;
	}
	public String getFYR() {
		return FYR;
	}
	public void setFYR(String fYR) {
		FYR = fYR;
	}
	public String getFYRSJH() {
		return FYRSJH;
	}
	public void setFYRSJH(String fYRSJH) {
		FYRSJH = fYRSJH;
	}
	public String getTP() {
		return TP;
	}
	public void setTP(String tP) {
		TP = tP;
	}
	public String getSJMS() {
		return SJMS;
	}
	public void setSJMS(String sJMS) {
		SJMS = sJMS;
	}
	public String getTJSJ() {
		return TJSJ;
	}
	public void setTJSJ(String tJSJ) {
		TJSJ = tJSJ;
	}
	public String getTP1() {
		return TP1;
	}
	public void setTP1(String tP1) {
		TP1 = tP1;
	}
	public String getTP2() {
		return TP2;
	}
	public void setTP2(String tP2) {
		TP2 = tP2;
	}
	public String getTP3() {
		return TP3;
	}
	public void setTP3(String tP3) {
		TP3 = tP3;
	}
	public String getTP4() {
		return TP4;
	}
	public void setTP4(String tP4) {
		TP4 = tP4;
	}
	public String getXTP1() {
		return XTP1;
	}
	public void setXTP1(String xTP1) {
		XTP1 = xTP1;
	}
	public String getXTP2() {
		return XTP2;
	}
	public void setXTP2(String xTP2) {
		XTP2 = xTP2;
	}
	public String getXTP3() {
		return XTP3;
	}
	public void setXTP3(String xTP3) {
		XTP3 = xTP3;
	}
	public String getXTP4() {
		return XTP4;
	}
	public void setXTP4(String xTP4) {
		XTP4 = xTP4;
	}
	public String getJDRSJH() {
		return JDRSJH;
	}
	public void setJDRSJH(String jDRSJH) {
		JDRSJH = jDRSJH;
	}
	public String getCLZT() {
		return CLZT;
	}
	public void setCLZT(String cLZT) {
		CLZT = cLZT;
	}
	@Override
	public int hashCode() {
		// Starts at 1 and, for each field in the order listed, computes result = 31 * result + h,
		// where h is the field's hash or 0 when the field is null. The order here differs from
		// declaration order, and overflow wraps silently.
		final int prime = 31;
		int result = 1;
		// With every field null, each of the seventeen steps only multiplies by 31, so all-null
		// instances share the single hash 31^17 reduced to a wrapped int.
		result = prime * result + ((CLZT == null) ? 0 : CLZT.hashCode());
		result = prime * result + ((FWBH == null) ? 0 : FWBH.hashCode());
		result = prime * result + ((FYR == null) ? 0 : FYR.hashCode());
		result = prime * result + ((FYRSJH == null) ? 0 : FYRSJH.hashCode());
		result = prime * result + ((GDH == null) ? 0 : GDH.hashCode());
		result = prime * result + ((JDRSJH == null) ? 0 : JDRSJH.hashCode());
		result = prime * result + ((SJMS == null) ? 0 : SJMS.hashCode());
		result = prime * result + ((TJSJ == null) ? 0 : TJSJ.hashCode());
		// TP and TP1 to TP4 are hashed as distinct fields, so moving a value from TP1 to TP2
		// changes the hash even though the same values are present.
		result = prime * result + ((TP == null) ? 0 : TP.hashCode());
		result = prime * result + ((TP1 == null) ? 0 : TP1.hashCode());
		result = prime * result + ((TP2 == null) ? 0 : TP2.hashCode());
		result = prime * result + ((TP3 == null) ? 0 : TP3.hashCode());
		result = prime * result + ((TP4 == null) ? 0 : TP4.hashCode());
		result = prime * result + ((XTP1 == null) ? 0 : XTP1.hashCode());
		result = prime * result + ((XTP2 == null) ? 0 : XTP2.hashCode());
		result = prime * result + ((XTP3 == null) ? 0 : XTP3.hashCode());
		result = prime * result + ((XTP4 == null) ? 0 : XTP4.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison makes any subclass instance unequal to a plain uprepairddata,
		// even when every field is identical.
		if (getClass() != obj.getClass())
			return false;
		uprepairddata other = (uprepairddata) obj;
		// Null on both sides counts as a match, and null on one side only is a mismatch. A
		// non-null field is compared with String.equals, which is case-sensitive, and the method
		// returns false at the first field that differs.
		if (CLZT == null) {
			if (other.CLZT != null)
				return false;
		} else if (!CLZT.equals(other.CLZT))
			return false;
		if (FWBH == null) {
			if (other.FWBH != null)
				return false;
		} else if (!FWBH.equals(other.FWBH))
			return false;
		if (FYR == null) {
			if (other.FYR != null)
				return false;
		} else if (!FYR.equals(other.FYR))
			return false;
		if (FYRSJH == null) {
			if (other.FYRSJH != null)
				return false;
		} else if (!FYRSJH.equals(other.FYRSJH))
			return false;
		if (GDH == null) {
			if (other.GDH != null)
				return false;
		} else if (!GDH.equals(other.GDH))
			return false;
		if (JDRSJH == null) {
			if (other.JDRSJH != null)
				return false;
		} else if (!JDRSJH.equals(other.JDRSJH))
			return false;
		if (SJMS == null) {
			if (other.SJMS != null)
				return false;
		} else if (!SJMS.equals(other.SJMS))
			return false;
		if (TJSJ == null) {
			if (other.TJSJ != null)
				return false;
		} else if (!TJSJ.equals(other.TJSJ))
			return false;
		if (TP == null) {
			if (other.TP != null)
				return false;
		} else if (!TP.equals(other.TP))
			return false;
		if (TP1 == null) {
			if (other.TP1 != null)
				return false;
		} else if (!TP1.equals(other.TP1))
			return false;
		if (TP2 == null) {
			if (other.TP2 != null)
				return false;
		} else if (!TP2.equals(other.TP2))
			return false;
		if (TP3 == null) {
			if (other.TP3 != null)
				return false;
		} else if (!TP3.equals(other.TP3))
			return false;
		if (TP4 == null) {
			if (other.TP4 != null)
				return false;
		} else if (!TP4.equals(other.TP4))
			return false;
		if (XTP1 == null) {
			if (other.XTP1 != null)
				return false;
		} else if (!XTP1.equals(other.XTP1))
			return false;
		if (XTP2 == null) {
			if (other.XTP2 != null)
				return false;
		} else if (!XTP2.equals(other.XTP2))
			return false;
		if (XTP3 == null) {
			if (other.XTP3 != null)
				return false;
		} else if (!XTP3.equals(other.XTP3))
			return false;
		if (XTP4 == null) {
			if (other.XTP4 != null)
				return false;
		} else if (!XTP4.equals(other.XTP4))
			return false;
		// Reaching here means all seventeen fields matched, the same set hashCode reads, so equal
		// objects always produce equal hashes.
		return true;
	}
	@Override
	public String toString() {
		// A null field appears as the text null, indistinguishable from a field holding that
		// string.
		return "uprepairddata [GDH=" + GDH + ", FWBH=" + FWBH + ", FYR=" + FYR + ", FYRSJH=" + FYRSJH + ", TP=" + TP
				+ ", SJMS=" + SJMS + ", TJSJ=" + TJSJ + ", TP1=" + TP1 + ", TP2=" + TP2 + ", TP3=" + TP3 + ", TP4="
				+ TP4 + ", XTP1=" + XTP1 + ", XTP2=" + XTP2 + ", XTP3=" + XTP3 + ", XTP4=" + XTP4 + ", JDRSJH="
				+ JDRSJH + ", CLZT=" + CLZT + "]";
	}
	/**
	 * Seventeen String parameters mean swapped arguments still compile. Callers must match this
	 * exact order, which differs from the order used in hashCode and equals. It is the only
	 * constructor, so every field is assigned at creation.
	 */
	public uprepairddata(String gDH, String fWBH, String fYR, String fYRSJH, String tP, String sJMS, String tJSJ,
			String tP1, String tP2, String tP3, String tP4, String xTP1, String xTP2, String xTP3, String xTP4,
			String jDRSJH, String cLZT) {
		super();
		GDH = gDH;
		FWBH = fWBH;
		FYR = fYR;
		FYRSJH = fYRSJH;
		TP = tP;
		SJMS = sJMS;
		TJSJ = tJSJ;
		TP1 = tP1;
		TP2 = tP2;
		TP3 = tP3;
		TP4 = tP4;
		XTP1 = xTP1;
		XTP2 = xTP2;
		XTP3 = xTP3;
		XTP4 = xTP4;
		JDRSJH = jDRSJH;
		CLZT = cLZT;
	}	
}

/*
 * Holds nine string values as one record, filled through the constructor or per-field setters.
 * equals and hashCode both cover all nine fields, with null matching null, so records are equal
 * only when every field matches; toString lists them in declaration order. Since each field can be
 * changed and is part of the hash, a record must stay unchanged while it is a key in a HashMap or
 * a member of a HashSet.
 */
package data;

public class partydata {
	String HDBH;
	String HDBT;
	String HDNR;
	String TP;
	String FBR;
	public String getHDBH() {
		return HDBH;
	}

	public void setHDBH(String hDBH) {
		HDBH = hDBH;
	}

	public String getHDBT() {
		return HDBT;
	}

	public void setHDBT(String hDBT) {
		HDBT = hDBT;
	}

	public String getHDNR() {
		return HDNR;
	}

	public void setHDNR(String hDNR) {
		HDNR = hDNR;
	}

	public String getTP() {
		return TP;
	}

	public void setTP(String tP) {
		TP = tP;
	}

	public String getFBR() {
		return FBR;
	}

	public void setFBR(String fBR) {
		FBR = fBR;
	}

	public String getFBRNC() {
		return FBRNC;
	}

	public void setFBRNC(String fBRNC) {
		FBRNC = fBRNC;
	}

	public String getFBRSJH() {
		return FBRSJH;
	}

	public void setFBRSJH(String fBRSJH) {
		FBRSJH = fBRSJH;
	}

	public String getFBSJ() {
		return FBSJ;
	}

	public void setFBSJ(String fBSJ) {
		FBSJ = fBSJ;
	}

	public String getHDZT() {
		return HDZT;
	}

	public void setHDZT(String hDZT) {
		HDZT = hDZT;
	}

	/**
	 * These four fields sit after the accessors but are ordinary members, included in equals,
	 * hashCode and toString like the first five.
	 */
	String FBRNC;
	String FBRSJH;
	String FBSJ;
	String HDZT;
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields enter alphabetically, FBR first and TP last; after the first step alone, with FBR
		// of hash h, the result is 31 + h, and each later step multiplies by 31 before adding.
		result = prime * result + ((FBR == null) ? 0 : FBR.hashCode());
		result = prime * result + ((FBRNC == null) ? 0 : FBRNC.hashCode());
		result = prime * result + ((FBRSJH == null) ? 0 : FBRSJH.hashCode());
		result = prime * result + ((FBSJ == null) ? 0 : FBSJ.hashCode());
		result = prime * result + ((HDBH == null) ? 0 : HDBH.hashCode());
		result = prime * result + ((HDBT == null) ? 0 : HDBT.hashCode());
		result = prime * result + ((HDNR == null) ? 0 : HDNR.hashCode());
		result = prime * result + ((HDZT == null) ? 0 : HDZT.hashCode());
		result = prime * result + ((TP == null) ? 0 : TP.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so a subclass instance with the same fields still
		// compares unequal.
		if (getClass() != obj.getClass())
			return false;
		partydata other = (partydata) obj;
		if (FBR == null) {
			if (other.FBR != null)
				return false;
		} else if (!FBR.equals(other.FBR))
			return false;
		if (FBRNC == null) {
			if (other.FBRNC != null)
				return false;
		} else if (!FBRNC.equals(other.FBRNC))
			return false;
		if (FBRSJH == null) {
			if (other.FBRSJH != null)
				return false;
		} else if (!FBRSJH.equals(other.FBRSJH))
			return false;
		if (FBSJ == null) {
			if (other.FBSJ != null)
				return false;
		} else if (!FBSJ.equals(other.FBSJ))
			return false;
		if (HDBH == null) {
			if (other.HDBH != null)
				return false;
		} else if (!HDBH.equals(other.HDBH))
			return false;
		if (HDBT == null) {
			if (other.HDBT != null)
				return false;
		} else if (!HDBT.equals(other.HDBT))
			return false;
		if (HDNR == null) {
			if (other.HDNR != null)
				return false;
		} else if (!HDNR.equals(other.HDNR))
			return false;
		if (HDZT == null) {
			if (other.HDZT != null)
				return false;
		} else if (!HDZT.equals(other.HDZT))
			return false;
		// TP is checked last; the method returns true only after all nine comparisons pass.
		if (TP == null) {
			if (other.TP != null)
				return false;
		} else if (!TP.equals(other.TP))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "partydata [HDBH=" + HDBH + ", HDBT=" + HDBT + ", HDNR=" + HDNR + ", TP=" + TP + ", FBR=" + FBR
				+ ", FBRNC=" + FBRNC + ", FBRSJH=" + FBRSJH + ", FBSJ=" + FBSJ + ", HDZT=" + HDZT + "]";
	}

	/**
	 * Takes nine String parameters in declaration order, HDBH to HDZT; since the types cannot
	 * catch swaps, callers must pass them in exactly this order.
	 */
	public partydata(String hDBH, String hDBT, String hDNR, String tP, String fBR, String fBRNC, String fBRSJH,
			String fBSJ, String hDZT) {
		super();
		HDBH = hDBH;
		HDBT = hDBT;
		HDNR = hDNR;
		TP = tP;
		FBR = fBR;
		FBRNC = fBRNC;
		FBRSJH = fBRSJH;
		FBSJ = fBSJ;
		HDZT = hDZT;
	}
	
	
}

/*
 * Holds ten string values as one record, set together through the constructor or one at a time
 * through setters. equals and hashCode cover all ten fields, so two records match only when every
 * field is equal, with nulls matching nulls; toString prints them in constructor order. Because
 * every field can be changed and feeds hashCode, a record must not be modified while it is stored
 * in a HashSet or used as a HashMap key, or lookups will miss it.
 */
package data;

public class chaxundata {
	String DJBH;
	public String getDJBH() {
		return DJBH;
	}

	public void setDJBH(String dJBH) {
		DJBH = dJBH;
	}

	public String getFWBH() {
		return FWBH;
	}

	public void setFWBH(String fWBH) {
		FWBH = fWBH;
	}

	public String getSFXMBH() {
		return SFXMBH;
	}

	public void setSFXMBH(String sFXMBH) {
		SFXMBH = sFXMBH;
	}

	public String getSFXMMC() {
		return SFXMMC;
	}

	public void setSFXMMC(String sFXMMC) {
		SFXMMC = sFXMMC;
	}

	public String getJFNY() {
		return JFNY;
	}

	public void setJFNY(String jFNY) {
		JFNY = jFNY;
	}

	public String getJKLX() {
		return JKLX;
	}

	public void setJKLX(String jKLX) {
		JKLX = jKLX;
	}

	public String getJFRSJH() {
		return JFRSJH;
	}

	public void setJFRSJH(String jFRSJH) {
		JFRSJH = jFRSJH;
	}

	public String getJFRXM() {
		return JFRXM;
	}

	public void setJFRXM(String jFRXM) {
		JFRXM = jFRXM;
	}

	public String getSYJE() {
		return SYJE;
	}

	public void setSYJE(String sYJE) {
		SYJE = sYJE;
	}

	public String getSFRQ() {
		return SFRQ;
	}

	public void setSFRQ(String sFRQ) {
		SFRQ = sFRQ;
	}

	/**
	 * The remaining nine fields are declared below their accessors; where they are declared has no
	 * effect on behaviour.
	 */
	String FWBH;
	String SFXMBH;
	String SFXMMC;
	String JFNY;
	String JKLX;
	String JFRSJH;
	String JFRXM;
	String SYJE;
	String SFRQ;
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are folded in alphabetical order rather than declaration order; any order works
		// as long as equals checks the same set of fields. Each step is result = 31*result + h, so
		// with only DJBH set to hash h and the rest null, the result is (31+h) multiplied by 31
		// nine more times, in wrapping int arithmetic.
		result = prime * result + ((DJBH == null) ? 0 : DJBH.hashCode());
		result = prime * result + ((FWBH == null) ? 0 : FWBH.hashCode());
		result = prime * result + ((JFNY == null) ? 0 : JFNY.hashCode());
		result = prime * result + ((JFRSJH == null) ? 0 : JFRSJH.hashCode());
		result = prime * result + ((JFRXM == null) ? 0 : JFRXM.hashCode());
		result = prime * result + ((JKLX == null) ? 0 : JKLX.hashCode());
		result = prime * result + ((SFRQ == null) ? 0 : SFRQ.hashCode());
		result = prime * result + ((SFXMBH == null) ? 0 : SFXMBH.hashCode());
		result = prime * result + ((SFXMMC == null) ? 0 : SFXMMC.hashCode());
		result = prime * result + ((SYJE == null) ? 0 : SYJE.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass means a subclass instance is never equal to a chaxundata, even with
		// identical fields.
		if (getClass() != obj.getClass())
			return false;
		chaxundata other = (chaxundata) obj;
		// Each block treats two nulls as equal and returns false at the first differing field.
		if (DJBH == null) {
			if (other.DJBH != null)
				return false;
		} else if (!DJBH.equals(other.DJBH))
			return false;
		if (FWBH == null) {
			if (other.FWBH != null)
				return false;
		} else if (!FWBH.equals(other.FWBH))
			return false;
		if (JFNY == null) {
			if (other.JFNY != null)
				return false;
		} else if (!JFNY.equals(other.JFNY))
			return false;
		if (JFRSJH == null) {
			if (other.JFRSJH != null)
				return false;
		} else if (!JFRSJH.equals(other.JFRSJH))
			return false;
		if (JFRXM == null) {
			if (other.JFRXM != null)
				return false;
		} else if (!JFRXM.equals(other.JFRXM))
			return false;
		if (JKLX == null) {
			if (other.JKLX != null)
				return false;
		} else if (!JKLX.equals(other.JKLX))
			return false;
		if (SFRQ == null) {
			if (other.SFRQ != null)
				return false;
		} else if (!SFRQ.equals(other.SFRQ))
			return false;
		if (SFXMBH == null) {
			if (other.SFXMBH != null)
				return false;
		} else if (!SFXMBH.equals(other.SFXMBH))
			return false;
		if (SFXMMC == null) {
			if (other.SFXMMC != null)
				return false;
		} else if (!SFXMMC.equals(other.SFXMMC))
			return false;
		if (SYJE == null) {
			if (other.SYJE != null)
				return false;
		} else if (!SYJE.equals(other.SYJE))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "chaxundata [DJBH=" + DJBH + ", FWBH=" + FWBH + ", SFXMBH=" + SFXMBH + ", SFXMMC=" + SFXMMC + ", JFNY="
				+ JFNY + ", JKLX=" + JKLX + ", JFRSJH=" + JFRSJH + ", JFRXM=" + JFRXM + ", SYJE=" + SYJE + ", SFRQ="
				+ SFRQ + "]";
	}

	/**
	 * All ten parameters are Strings, so passing them out of order still compiles and stores
	 * values in the wrong fields; callers must follow this exact order.
	 */
	public chaxundata(String dJBH, String fWBH, String sFXMBH, String sFXMMC, String jFNY, String jKLX, String jFRSJH,
			String jFRXM, String sYJE, String sFRQ) {
		super();
		DJBH = dJBH;
		FWBH = fWBH;
		SFXMBH = sFXMBH;
		SFXMMC = sFXMMC;
		JFNY = jFNY;
		JKLX = jKLX;
		JFRSJH = jFRSJH;
		JFRXM = jFRXM;
		SYJE = sYJE;
		SFRQ = sFRQ;
	}

}

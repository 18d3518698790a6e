/*
 * Holds one record of eleven String fields, set through the all-argument constructor or the
 * setters. Equality and hashing cover all eleven fields, and toString lists them in declaration
 * order. Values are stored as given, with no parsing or validation.
 */
package data;

public class youhuidata {
	/**
	 * Package-private fields can be written directly by other classes in package data. Any such
	 * write after hashing changes the hash.
	 */
	String SQBH;
	String FWBH;
	String DJBH;
	String SFXMBH;
	String SFXMMC;
	String YJE;
	String YHJE;
	String YZSJH;
	String SQRMC;
	String SHZT;
	String SQSJ;
	
	public String getSQBH() {
		return SQBH;
	}
	public void setSQBH(String sQBH) {
		SQBH = sQBH;
	}
	public String getFWBH() {
		return FWBH;
	}
	public void setFWBH(String fWBH) {
		FWBH = fWBH;
	}
	public String getDJBH() {
		return DJBH;
	}
	public void setDJBH(String dJBH) {
		DJBH = dJBH;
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
	public String getYJE() {
		return YJE;
	}
	public void setYJE(String yJE) {
		YJE = yJE;
	}
	public String getYHJE() {
		return YHJE;
	}
	public void setYHJE(String yHJE) {
		YHJE = yHJE;
	}
	public String getYZSJH() {
		return YZSJH;
	}
	public void setYZSJH(String yZSJH) {
		YZSJH = yZSJH;
	}
	public String getSQRMC() {
		return SQRMC;
	}
	public void setSQRMC(String sQRMC) {
		SQRMC = sQRMC;
	}
	public String getSHZT() {
		return SHZT;
	}
	public void setSHZT(String sHZT) {
		SHZT = sHZT;
	}
	public String getSQSJ() {
		return SQSJ;
	}
	public void setSQSJ(String sQSJ) {
		SQSJ = sQSJ;
	}
	@Override
	public int hashCode() {
		// Combines fields alphabetically as result = 31 * result + h, with null as 0. For example,
		// with only SQBH set, the five earlier null fields give 31^5, SQBH makes it 31^6 + h, and
		// the five later nulls multiply by 31^5, wrapping on overflow.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((DJBH == null) ? 0 : DJBH.hashCode());
		result = prime * result + ((FWBH == null) ? 0 : FWBH.hashCode());
		result = prime * result + ((SFXMBH == null) ? 0 : SFXMBH.hashCode());
		result = prime * result + ((SFXMMC == null) ? 0 : SFXMMC.hashCode());
		result = prime * result + ((SHZT == null) ? 0 : SHZT.hashCode());
		result = prime * result + ((SQBH == null) ? 0 : SQBH.hashCode());
		result = prime * result + ((SQRMC == null) ? 0 : SQRMC.hashCode());
		result = prime * result + ((SQSJ == null) ? 0 : SQSJ.hashCode());
		result = prime * result + ((YHJE == null) ? 0 : YHJE.hashCode());
		result = prime * result + ((YJE == null) ? 0 : YJE.hashCode());
		result = prime * result + ((YZSJH == null) ? 0 : YZSJH.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass comparison means subclasses never compare equal to a plain youhuidata.
		if (getClass() != obj.getClass())
			return false;
		youhuidata other = (youhuidata) obj;
		// Every field, YJE and YHJE included, is compared as text, so "10" and "10.0" are unequal
		// here. Two nulls match, and the method stops at the first mismatch.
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
		if (SHZT == null) {
			if (other.SHZT != null)
				return false;
		} else if (!SHZT.equals(other.SHZT))
			return false;
		if (SQBH == null) {
			if (other.SQBH != null)
				return false;
		} else if (!SQBH.equals(other.SQBH))
			return false;
		if (SQRMC == null) {
			if (other.SQRMC != null)
				return false;
		} else if (!SQRMC.equals(other.SQRMC))
			return false;
		if (SQSJ == null) {
			if (other.SQSJ != null)
				return false;
		} else if (!SQSJ.equals(other.SQSJ))
			return false;
		if (YHJE == null) {
			if (other.YHJE != null)
				return false;
		} else if (!YHJE.equals(other.YHJE))
			return false;
		if (YJE == null) {
			if (other.YJE != null)
				return false;
		} else if (!YJE.equals(other.YJE))
			return false;
		if (YZSJH == null) {
			if (other.YZSJH != null)
				return false;
		} else if (!YZSJH.equals(other.YZSJH))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Null fields print as the word null.
		return "youhuidata [SQBH=" + SQBH + ", FWBH=" + FWBH + ", DJBH=" + DJBH + ", SFXMBH=" + SFXMBH + ", SFXMMC="
				+ SFXMMC + ", YJE=" + YJE + ", YHJE=" + YHJE + ", YZSJH=" + YZSJH + ", SQRMC=" + SQRMC + ", SHZT="
				+ SHZT + ", SQSJ=" + SQSJ + "]";
	}
	/**
	 * All eleven arguments are Strings in declaration order, so a swapped pair compiles silently.
	 * This is the only constructor.
	 */
	public youhuidata(String sQBH, String fWBH, String dJBH, String sFXMBH, String sFXMMC, String yJE, String yHJE,
			String yZSJH, String sQRMC, String sHZT, String sQSJ) {
		super();
		SQBH = sQBH;
		FWBH = fWBH;
		DJBH = dJBH;
		SFXMBH = sFXMBH;
		SFXMMC = sFXMMC;
		YJE = yJE;
		YHJE = yHJE;
		YZSJH = yZSJH;
		SQRMC = sQRMC;
		SHZT = sHZT;
		SQSJ = sQSJ;
	}
	
}

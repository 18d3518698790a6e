/*
 * Holds one record of fifteen String fields, filled either through the all-argument constructor or
 * field by field through the setters. Equality and hashing both cover all fifteen fields, so two
 * instances match only when each field is equal in both or null in both. toString prints every
 * field in declaration order. Nothing here validates or converts values, and each field keeps
 * exactly the reference it was given.
 */
package data;

public class rentaldata {
	/**
	 * Fields are package-private, so any class in package data can change them without the
	 * setters. A change made after the object is stored in a hash-based collection alters its hash
	 * and can make it unfindable there.
	 */
	String FWBH;
	String LH;
	String LHMC;
	String DY;
	String FJH;
	String JZMJ;
	String FJZT;
	String FJLX;
	String HX;
	String QSZJ;
	String JZZJ;
	String KFSD;
	String ZXZK;
	String SFYSWT;
	String LXDH;
	
	/**
	 * Getters and setters pass references straight through with no null check, trimming or format
	 * test, so null and empty values are kept as given.
	 */
	public String getFWBH() {
		return FWBH;
	}
	public void setFWBH(String fWBH) {
		FWBH = fWBH;
	}
	public String getLH() {
		return LH;
	}
	public void setLH(String lH) {
		LH = lH;
	}
	public String getLHMC() {
		return LHMC;
	}
	public void setLHMC(String lHMC) {
		LHMC = lHMC;
	}
	public String getDY() {
		return DY;
	}
	public void setDY(String dY) {
		DY = dY;
	}
	public String getFJH() {
		return FJH;
	}
	public void setFJH(String fJH) {
		FJH = fJH;
	}
	public String getJZMJ() {
		return JZMJ;
	}
	public void setJZMJ(String jZMJ) {
		JZMJ = jZMJ;
	}
	public String getFJZT() {
		return FJZT;
	}
	public void setFJZT(String fJZT) {
		FJZT = fJZT;
	}
	public String getFJLX() {
		return FJLX;
	}
	public void setFJLX(String fJLX) {
		FJLX = fJLX;
	}
	public String getHX() {
		return HX;
	}
	public void setHX(String hX) {
		HX = hX;
	}
	public String getQSZJ() {
		return QSZJ;
	}
	public void setQSZJ(String qSZJ) {
		QSZJ = qSZJ;
	}
	public String getJZZJ() {
		return JZZJ;
	}
	public void setJZZJ(String jZZJ) {
		JZZJ = jZZJ;
	}
	public String getKFSD() {
		return KFSD;
	}
	public void setKFSD(String kFSD) {
		KFSD = kFSD;
	}
	public String getZXZK() {
		return ZXZK;
	}
	public void setZXZK(String zXZK) {
		ZXZK = zXZK;
	}
	public String getSFYSWT() {
		return SFYSWT;
	}
	public void setSFYSWT(String sFYSWT) {
		SFYSWT = sFYSWT;
	}
	public String getLXDH() {
		return LXDH;
	}
	public void setLXDH(String lXDH) {
		LXDH = lXDH;
	}
	@Override
	public int hashCode() {
		// Folds each field's hash in alphabetical field order as result = 31 * result + h, where a
		// null field contributes 0. Int overflow simply wraps, so negative results are normal.
		final int prime = 31;
		int result = 1;
		// Example with only DY set and every other field null: after this line result is 31 +
		// DY.hashCode(). The fourteen remaining steps each multiply by 31, giving (31 +
		// DY.hashCode()) * 31^14 with wraparound.
		result = prime * result + ((DY == null) ? 0 : DY.hashCode());
		result = prime * result + ((FJH == null) ? 0 : FJH.hashCode());
		result = prime * result + ((FJLX == null) ? 0 : FJLX.hashCode());
		result = prime * result + ((FJZT == null) ? 0 : FJZT.hashCode());
		result = prime * result + ((FWBH == null) ? 0 : FWBH.hashCode());
		result = prime * result + ((HX == null) ? 0 : HX.hashCode());
		result = prime * result + ((JZMJ == null) ? 0 : JZMJ.hashCode());
		result = prime * result + ((JZZJ == null) ? 0 : JZZJ.hashCode());
		result = prime * result + ((KFSD == null) ? 0 : KFSD.hashCode());
		result = prime * result + ((LH == null) ? 0 : LH.hashCode());
		result = prime * result + ((LHMC == null) ? 0 : LHMC.hashCode());
		result = prime * result + ((LXDH == null) ? 0 : LXDH.hashCode());
		result = prime * result + ((QSZJ == null) ? 0 : QSZJ.hashCode());
		result = prime * result + ((SFYSWT == null) ? 0 : SFYSWT.hashCode());
		result = prime * result + ((ZXZK == null) ? 0 : ZXZK.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact runtime classes means an instance of any subclass never equals a plain
		// rentaldata, even when every field is identical.
		if (getClass() != obj.getClass())
			return false;
		rentaldata other = (rentaldata) obj;
		// Each block treats two nulls as equal and a null against a non-null as unequal, returning
		// false at the first differing field. The fields checked are the same fifteen that
		// hashCode reads, so equal objects hash alike.
		if (DY == null) {
			if (other.DY != null)
				return false;
		} else if (!DY.equals(other.DY))
			return false;
		if (FJH == null) {
			if (other.FJH != null)
				return false;
		} else if (!FJH.equals(other.FJH))
			return false;
		if (FJLX == null) {
			if (other.FJLX != null)
				return false;
		} else if (!FJLX.equals(other.FJLX))
			return false;
		if (FJZT == null) {
			if (other.FJZT != null)
				return false;
		} else if (!FJZT.equals(other.FJZT))
			return false;
		if (FWBH == null) {
			if (other.FWBH != null)
				return false;
		} else if (!FWBH.equals(other.FWBH))
			return false;
		if (HX == null) {
			if (other.HX != null)
				return false;
		} else if (!HX.equals(other.HX))
			return false;
		if (JZMJ == null) {
			if (other.JZMJ != null)
				return false;
		} else if (!JZMJ.equals(other.JZMJ))
			return false;
		if (JZZJ == null) {
			if (other.JZZJ != null)
				return false;
		} else if (!JZZJ.equals(other.JZZJ))
			return false;
		if (KFSD == null) {
			if (other.KFSD != null)
				return false;
		} else if (!KFSD.equals(other.KFSD))
			return false;
		if (LH == null) {
			if (other.LH != null)
				return false;
		} else if (!LH.equals(other.LH))
			return false;
		if (LHMC == null) {
			if (other.LHMC != null)
				return false;
		} else if (!LHMC.equals(other.LHMC))
			return false;
		if (LXDH == null) {
			if (other.LXDH != null)
				return false;
		} else if (!LXDH.equals(other.LXDH))
			return false;
		if (QSZJ == null) {
			if (other.QSZJ != null)
				return false;
		} else if (!QSZJ.equals(other.QSZJ))
			return false;
		if (SFYSWT == null) {
			if (other.SFYSWT != null)
				return false;
		} else if (!SFYSWT.equals(other.SFYSWT))
			return false;
		if (ZXZK == null) {
			if (other.ZXZK != null)
				return false;
		} else if (!ZXZK.equals(other.ZXZK))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Concatenation renders a null field as the text null, so the output cannot tell a null
		// field from one holding the string null.
		return "rentaldata [FWBH=" + FWBH + ", LH=" + LH + ", LHMC=" + LHMC + ", DY=" + DY + ", FJH=" + FJH + ", JZMJ="
				+ JZMJ + ", FJZT=" + FJZT + ", FJLX=" + FJLX + ", HX=" + HX + ", QSZJ=" + QSZJ + ", JZZJ=" + JZZJ
				+ ", KFSD=" + KFSD + ", ZXZK=" + ZXZK + ", SFYSWT=" + SFYSWT + ", LXDH=" + LXDH + "]";
	}
	/**
	 * All fifteen parameters are Strings, so passing two of them in swapped positions compiles
	 * without error; callers must follow the order declared here. This is the only constructor, so
	 * every instance starts with all fields assigned, possibly to null.
	 */
	public rentaldata(String fWBH, String lH, String lHMC, String dY, String fJH, String jZMJ, String fJZT, String fJLX,
			String hX, String qSZJ, String jZZJ, String kFSD, String zXZK, String sFYSWT, String lXDH) {
		super();
		FWBH = fWBH;
		LH = lH;
		LHMC = lHMC;
		DY = dY;
		FJH = fJH;
		JZMJ = jZMJ;
		FJZT = fJZT;
		FJLX = fJLX;
		HX = hX;
		QSZJ = qSZJ;
		JZZJ = jZZJ;
		KFSD = kFSD;
		ZXZK = zXZK;
		SFYSWT = sFYSWT;
		LXDH = lXDH;
	}	
}

/*
 * Holds a pair of String fields with accessors, field-wise equals and hashCode, and a toString
 * that prints both.
 */
package data;

public class yuangongdata {
	String RYMC;
	String RYSJH;
	
	public String getRYMC() {
		return RYMC;
	}
	public void setRYMC(String rYMC) {
		RYMC = rYMC;
	}
	public String getRYSJH() {
		return RYSJH;
	}
	public void setRYSJH(String rYSJH) {
		RYSJH = rYSJH;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		// With both fields null the result is 31 * 31 = 961. Otherwise it is 31 * (31 + hash of
		// RYMC) + hash of RYSJH, with null counting as 0.
		int result = 1;
		result = prime * result + ((RYMC == null) ? 0 : RYMC.hashCode());
		result = prime * result + ((RYSJH == null) ? 0 : RYSJH.hashCode());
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
		yuangongdata other = (yuangongdata) obj;
		if (RYMC == null) {
			if (other.RYMC != null)
				return false;
		} else if (!RYMC.equals(other.RYMC))
			return false;
		if (RYSJH == null) {
			if (other.RYSJH != null)
				return false;
		} else if (!RYSJH.equals(other.RYSJH))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "yuangongdata [RYMC=" + RYMC + ", RYSJH=" + RYSJH + "]";
	}
	/**
	 * Both arguments are Strings, so swapping them compiles; RYMC comes first.
	 */
	public yuangongdata(String rYMC, String rYSJH) {
		super();
		RYMC = rYMC;
		RYSJH = rYSJH;
	}
	
}

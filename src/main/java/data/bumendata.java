/*
 * Wraps a single string, BM_MC, and makes it the whole identity: equals and hashCode compare only
 * that value, with null matching null.
 */
package data;

public class bumendata {
	String BM_MC;
	public String getBM_MC() {
		return BM_MC;
	}
	public void setBM_MC(String bM_MC) {
		BM_MC = bM_MC;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null BM_MC yields 31*1+0 = 31; otherwise the result is 31 plus the string's own hash,
		// wrapping on int overflow.
		result = prime * result + ((BM_MC == null) ? 0 : BM_MC.hashCode());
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
		bumendata other = (bumendata) obj;
		if (BM_MC == null) {
			if (other.BM_MC != null)
				return false;
		} else if (!BM_MC.equals(other.BM_MC))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "bumendata [BM_MC=" + BM_MC + "]";
	}
	public bumendata(String bM_MC) {
		super();
		BM_MC = bM_MC;
	}
	
}

/*
 * Holds a pair of string values that together form the object's identity: equals and hashCode both
 * use exactly IMQID and IMQNC, so two groups with the same pair match in sets and maps. Both
 * fields can be changed through setters, so an instance must not be modified while it sits in a
 * hash-based collection.
 */
package data;

public class IMGroup {

	//IMQID, IMQNC
	String IMQID;
	String IMQNC;
	public IMGroup(String iMQID, String iMQNC) {
		super();
		IMQID = iMQID;
		IMQNC = iMQNC;
	}
	
	@Override
	public int hashCode() {
		// With both fields null the result is 31*1+0 = 31, then 31*31+0 = 961.
		final int prime = 31; 
		int result = 1; 
		result = prime * result + ((IMQID == null) ? 0 : IMQID.hashCode()); 
		result = prime * result + ((IMQNC == null) ? 0 : IMQNC.hashCode());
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
		IMGroup other = (IMGroup) obj;
		if (IMQID == null) {
			if (other.IMQID != null)
				return false; 
		} else if (!IMQID.equals(other.IMQID))
			return false;
		if (IMQNC == null) {
			if (other.IMQNC != null)
				return false;
		} else if (!IMQNC.equals(other.IMQNC))
			return false; 
		return true;
	}
	
	@Override
	public String toString() {
		return "IMGroup [IMQID=" + IMQID + ", IMQNC=" + IMQNC + "]";
	}

	public String getIMQID() {
		return IMQID;
	}

	public void setIMQID(String iMQID) {
		IMQID = iMQID;
	}

	public String getIMQNC() {
		return IMQNC;
	}

	public void setIMQNC(String iMQNC) {
		IMQNC = iMQNC;
	}

	
	
	
	
}

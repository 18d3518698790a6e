/*
 * Carries four string values through a constructor and getters and setters, and is Serializable so
 * Java serialization can write it out. There is no equals or hashCode override, so comparisons
 * fall back to Object identity.
 */
package data;

import java.io.Serializable;

public class IMUserList implements Serializable{

	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3412385683435193472L;
	//IMQID,IMQNC,IMUID, IMUNC
	String IMQID;
	String IMQNC;
	String IMUID;
	String IMUNC;
	
	public IMUserList(String iMQID, String iMQNC, String iMUID, String iMUNC) {
		super();
		IMQID = iMQID;
		IMQNC = iMQNC;
		IMUID = iMUID;
		IMUNC = iMUNC;
	}

	public String getIMQID() {
		return IMQID;
	}
	@Override
	public String toString() {
		return "IMUserList [IMQID=" + IMQID + ", IMQNC=" + IMQNC + ", IMUID=" + IMUID + ", IMUNC=" + IMUNC + "]";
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

	public String getIMUID() {
		return IMUID;
	}

	public void setIMUID(String iMUID) {
		IMUID = iMUID;
	}

	public String getIMUNC() {
		return IMUNC;
	}

	public void setIMUNC(String iMUNC) {
		IMUNC = iMUNC;
	}

	
	
	
}

/*
 * Generic response holder with a status string, a typed data payload and an error string, exposed
 * through getters and setters.
 */
package base;

public class RetResult<T> {
	private String STATUS;
	private T DATA;
	private String ERROR;
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public T getDATA() {
		return DATA;
	}
	public void setDATA(T dATA) {
		this.DATA = dATA;
	}
	public String getERROR() {
		return ERROR;
	}
	public void setERROR(String eRROR) {
		ERROR = eRROR;
	}
	
	
}

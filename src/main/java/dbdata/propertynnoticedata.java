/*
 * ActiveAndroid model for the wynews table, holding six string columns that are read and written
 * through plain getters and setters. DBUtilsnews selects, saves and deletes these rows, matching
 * deletions on the GGBH column. Equality, hashing and the text form are built from the six column
 * values alone.
 */
package dbdata;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

//物业公告-数据库
@Table(name = "wynews")
public class propertynnoticedata extends Model {
	@Column
	String GGBH;
	@Column
	String FBBT;
	@Column
	String FBR;
	@Column
	String FBNR;
	@Column
	String TP;
	@Column
	String FBSJ;

	/**
	 * ActiveAndroid creates instances through this no-argument constructor when it turns query
	 * results into models.
	 */
	public propertynnoticedata() {

	}

	public String getGGBH() {
		return GGBH;
	}

	public void setGGBH(String gGBH) {
		GGBH = gGBH;
	}

	
	public String getFBBT() {
		return FBBT;
	}

	public void setFBBT(String fBBT) {
		FBBT = fBBT;
	}

	public String getFBR() {
		return FBR;
	}

	public void setFBR(String fBR) {
		FBR = fBR;
	}

	public String getFBNR() {
		return FBNR;
	}

	public void setFBNR(String fBNR) {
		FBNR = fBNR;
	}

	public String getTP() {
		return TP;
	}

	public void setTP(String tP) {
		TP = tP;
	}

	public String getFBSJ() {
		return FBSJ;
	}

	public void setFBSJ(String fBSJ) {
		FBSJ = fBSJ;
	}

	@Override
	public int hashCode() {
		// Folds the six fields in the order FBBT, FBNR, FBR, FBSJ, GGBH, TP with multiplier 31, a
		// null adding 0; with all six null the result is 31^6 = 887503681.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((FBBT == null) ? 0 : FBBT.hashCode());
		result = prime * result + ((FBNR == null) ? 0 : FBNR.hashCode());
		result = prime * result + ((FBR == null) ? 0 : FBR.hashCode());
		result = prime * result + ((FBSJ == null) ? 0 : FBSJ.hashCode());
		result = prime * result + ((GGBH == null) ? 0 : GGBH.hashCode());
		result = prime * result + ((TP == null) ? 0 : TP.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two objects are equal only if they share the exact class and all six fields match, null
		// matching only null; the Model row id takes no part, so two rows with the same values
		// compare equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		propertynnoticedata other = (propertynnoticedata) obj;
		if (FBBT == null) {
			if (other.FBBT != null)
				return false;
		} else if (!FBBT.equals(other.FBBT))
			return false;
		if (FBNR == null) {
			if (other.FBNR != null)
				return false;
		} else if (!FBNR.equals(other.FBNR))
			return false;
		if (FBR == null) {
			if (other.FBR != null)
				return false;
		} else if (!FBR.equals(other.FBR))
			return false;
		if (FBSJ == null) {
			if (other.FBSJ != null)
				return false;
		} else if (!FBSJ.equals(other.FBSJ))
			return false;
		if (GGBH == null) {
			if (other.GGBH != null)
				return false;
		} else if (!GGBH.equals(other.GGBH))
			return false;
		if (TP == null) {
			if (other.TP != null)
				return false;
		} else if (!TP.equals(other.TP))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "propertynnoticedata [GGBH=" + GGBH + ", FBBT=" + FBBT + ", FBR=" + FBR + ", FBNR=" + FBNR + ", TP=" + TP
				+ ", FBSJ=" + FBSJ + "]";
	}

	public propertynnoticedata(String gGBH,String fBBT, String fBR, String fBNR, String tP, String fBSJ) {
		// Values are only held in memory here; the row is written when save is called, as zeng
		// does.
		super();
		GGBH=gGBH;
		FBBT = fBBT;
		FBR = fBR;
		FBNR = fBNR;
		TP = tP;
		FBSJ = fBSJ;
		
	}

	

}

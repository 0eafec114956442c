/*
 * Serializable record of one principal adjustment: effectiveDate and ppeDate as text, plus a map
 * from money source to adjustment amount stored as a string.
 */
package dalrifen;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class KNPrincipalAdjustment implements Serializable {

	private static final long serialVersionUID = -1869042197336841287L;

	private Map<String, String> sourcePrincipalAdjustment = new HashMap<String, String>();
	private String effectiveDate = null;
	private String ppeDate = null;
	
	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getPpeDate() {
		return ppeDate;
	}

	public void setPpeDate(String ppeDate) {
		this.ppeDate = ppeDate;
	}

	public Map<String, String> getSourcePrincipalAdjustment() {
		return sourcePrincipalAdjustment;
	}

	public void setSourcePrincipalAdjustment(Map<String, String> sourcePrincipalAdjustments) {
		this.sourcePrincipalAdjustment = sourcePrincipalAdjustments;
	}

	public void addSourcePrincipalAdjustment(String moneySource, BigDecimal adjustment) {
		// BigDecimal.toString keeps scale, so 10.50 is stored as "10.50". A repeated money source
		// replaces its earlier amount, and a null adjustment throws NullPointerException.
		getSourcePrincipalAdjustment().put(moneySource, adjustment.toString());
	}

}

/*
 * Serializable result of processRepayment and reverseRepayment, holding a return code, a detail
 * message and a list of principal adjustments that addAdjustment appends to.
 */
package dalrifen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class KNCorrectionResponse implements Serializable {

	private static final long serialVersionUID = -1605934356833861676L;

	private Collection<KNPrincipalAdjustment> adjustments;
	private String detailMessage;
	private String returnCode;

	public KNCorrectionResponse() {
		// Starts with an empty list so addAdjustment works without a prior setAdjustments call.
		setAdjustments(new ArrayList<KNPrincipalAdjustment>());
	}

	public Collection<KNPrincipalAdjustment> getAdjustments() {
		return adjustments;
	}

	public void setAdjustments(Collection<KNPrincipalAdjustment> adjustments) {
		this.adjustments = adjustments;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	
	public void addAdjustment(KNPrincipalAdjustment adjustment) {
		// Adds to whatever collection was last set; after setAdjustments(null) this throws
		// NullPointerException.
		getAdjustments().add(adjustment);
	}

}

package dalrolor;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

import dalrifen.KNCorrectionResponse;
import dalrifen.KNPrincipalInterest;
import dalrifen.KNPrincipalInterestResponse;

/**
 * Remote EJB view of the loan service. Each call can fail with RemoteException, and arguments and
 * results cross the wire by value.
 */
public interface RPLoanServiceRemote extends EJBObject {

	public KNPrincipalInterestResponse getPrincipalInterest(String loanNumber, String effectiveDate, String ppeDate) throws RemoteException;

	public KNCorrectionResponse processRepayment(String loanNumber, String effectiveDate, String ppeDate, String userId, Collection<KNPrincipalInterest> refProceeds) throws RemoteException;

	public KNCorrectionResponse reverseRepayment(String loanNumber, String effectiveDate, String ppeDate, String userId, String reversalId) throws RemoteException;

}

/*
 * Remote EJB component interface for loans: quote a repayment's principal/interest split, post a
 * repayment with per-source splits, and reverse one by transaction number. Amounts and dates
 * travel as strings.
 */
package dalrolor;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

import dalrifen.KNCorrectionResponse;
import dalrifen.KNPrincipalInterest;
import dalrifen.KNPrincipalInterestResponse;

public interface RPLoanServiceRemote extends EJBObject {

	public KNPrincipalInterestResponse getPrincipalInterest(String loanNumber, String repaymentAmount, String effectiveDate) throws RemoteException;

	public KNCorrectionResponse processRepayment(String batchNumber, String loanNumber, String ppeDate, String effectiveDate, Collection<KNPrincipalInterest> sourcePISplit) throws RemoteException;

	public KNCorrectionResponse reverseRepayment(String loanNumber, String tranNumber, String ppeDate, String effectiveDate, String reversalId) throws RemoteException;

}

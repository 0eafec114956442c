/*
 * Stand-in for the remote loan service bean: splits a repayment into principal and interest per
 * money source, processes it against the loan book and reverses it, as the client calls it.
 */
package rploan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

import org.apache.log4j.Logger;

import dalrifen.KNCorrectionResponse;
import dalrifen.KNPrincipalAdjustment;
import dalrifen.KNPrincipalInterest;
import dalrifen.KNPrincipalInterestResponse;
import dalrolor.RPLoanServiceRemote;
import rploan.LoanServiceHome.Loan;
import rploan.LoanServiceHome.Repayment;

public class LoanServiceBean implements RPLoanServiceRemote {

	private static final BigDecimal DAYS_A_YEAR = BigDecimal.valueOf(365);

	private static final Logger LOG = Logger.getLogger(LoanServiceBean.class);

	private final LoanServiceHome home;

	LoanServiceBean(LoanServiceHome home) {
		this.home = home;
	}

	/**
	 * Interest since the paid-to date, at most the amount; the rest is principal. Both are shared
	 * out by principal balance, the last source taking what rounding leaves.
	 */
	public KNPrincipalInterestResponse getPrincipalInterest(String loanNumber, String repaymentAmount, String effectiveDate) {
		KNPrincipalInterestResponse response = new KNPrincipalInterestResponse();
		synchronized (home) {
			Loan loan = home.loans.get(loanNumber);
			if (loan == null) {
				response.setReturnCode("LoanNotFound");
				response.setDetailMessage("Loan " + loanNumber + " is not on the book");
				return response;
			}
			BigDecimal paid = new BigDecimal(repaymentAmount);
			BigDecimal total = BigDecimal.ZERO;
			for (BigDecimal balance : loan.balances.values()) {
				total = total.add(balance);
			}
			long days = ChronoUnit.DAYS.between(loan.paidTo, LocalDate.parse(effectiveDate));
			BigDecimal interest = total.multiply(loan.rate).multiply(BigDecimal.valueOf(days))
					.divide(DAYS_A_YEAR, 2, RoundingMode.HALF_UP).min(paid);
			BigDecimal principal = paid.subtract(interest);
			LOG.debug("Loan " + loanNumber + ": " + days + " days of interest " + interest + ", principal " + principal);
			BigDecimal principalLeft = principal;
			BigDecimal interestLeft = interest;
			Iterator<Map.Entry<String, BigDecimal>> sources = loan.balances.entrySet().iterator();
			while (sources.hasNext()) {
				Map.Entry<String, BigDecimal> source = sources.next();
				BigDecimal sourcePrincipal = principalLeft;
				BigDecimal sourceInterest = interestLeft;
				if (sources.hasNext()) {
					sourcePrincipal = principal.multiply(source.getValue()).divide(total, 2, RoundingMode.HALF_UP);
					sourceInterest = interest.multiply(source.getValue()).divide(total, 2, RoundingMode.HALF_UP);
				}
				principalLeft = principalLeft.subtract(sourcePrincipal);
				interestLeft = interestLeft.subtract(sourceInterest);
				response.addSplit(source.getKey(), sourcePrincipal, sourceInterest);
			}
		}
		response.setReturnCode("Success");
		return response;
	}

	/** Takes each split's principal off its source and keeps the repayment under its batch number. */
	public KNCorrectionResponse processRepayment(String batchNumber, String loanNumber, String ppeDate,
			String effectiveDate, Collection<KNPrincipalInterest> sourcePISplit) {
		KNCorrectionResponse response = new KNCorrectionResponse();
		synchronized (home) {
			Loan loan = home.loans.get(loanNumber);
			if (loan == null) {
				response.setReturnCode("LoanNotFound");
				response.setDetailMessage("Loan " + loanNumber + " is not on the book");
				return response;
			}
			Map<String, BigDecimal> principal = new LinkedHashMap<String, BigDecimal>();
			for (KNPrincipalInterest split : sourcePISplit) {
				principal.merge(split.getSource(), new BigDecimal(split.getPrincipal()), BigDecimal::add);
			}
			KNPrincipalAdjustment adjustment = new KNPrincipalAdjustment();
			adjustment.setEffectiveDate(effectiveDate);
			adjustment.setPpeDate(ppeDate);
			for (Map.Entry<String, BigDecimal> source : principal.entrySet()) {
				loan.balances.merge(source.getKey(), source.getValue().negate(), BigDecimal::add);
				adjustment.addSourcePrincipalAdjustment(source.getKey(), source.getValue().negate());
			}
			home.repayments.put(batchNumber, new Repayment(loanNumber, loan.paidTo, principal));
			loan.paidTo = LocalDate.parse(effectiveDate);
			response.addAdjustment(adjustment);
		}
		response.setReturnCode("Success");
		return response;
	}

	/** Puts back the principal and paid-to date of the repayment kept under tranNumber. */
	public KNCorrectionResponse reverseRepayment(String loanNumber, String tranNumber, String ppeDate,
			String effectiveDate, String reversalId) {
		KNCorrectionResponse response = new KNCorrectionResponse();
		synchronized (home) {
			Loan loan = home.loans.get(loanNumber);
			Repayment repayment = home.repayments.get(tranNumber);
			if (loan == null) {
				response.setReturnCode("LoanNotFound");
				response.setDetailMessage("Loan " + loanNumber + " is not on the book");
				return response;
			}
			if (repayment == null || !repayment.loanNumber.equals(loanNumber)) {
				response.setReturnCode("TranNotFound");
				response.setDetailMessage("No repayment " + tranNumber + " is kept for loan " + loanNumber);
				return response;
			}
			home.repayments.remove(tranNumber);
			KNPrincipalAdjustment adjustment = new KNPrincipalAdjustment();
			adjustment.setEffectiveDate(effectiveDate);
			adjustment.setPpeDate(ppeDate);
			for (Map.Entry<String, BigDecimal> source : repayment.principal.entrySet()) {
				loan.balances.merge(source.getKey(), source.getValue(), BigDecimal::add);
				adjustment.addSourcePrincipalAdjustment(source.getKey(), source.getValue());
			}
			loan.paidTo = repayment.paidToBefore;
			response.addAdjustment(adjustment);
		}
		response.setReturnCode("Success");
		response.setDetailMessage(reversalId);
		return response;
	}

	/**
	 * Each EJBObject method here throws UnsupportedOperationException, unlike an EJB object made
	 * by a container, where getEJBHome returns the bean's home and getHandle returns a handle to
	 * it.
	 */
	public EJBHome getEJBHome() {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public Object getPrimaryKey() {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public void remove() {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public Handle getHandle() {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public boolean isIdentical(EJBObject other) {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}
}

/*
 * Stand-in for the remote loan service's EJB home, which its container binds into JNDI: start()
 * reads the loan book beside this file and binds a home under the name given. Each create() gives
 * a new LoanServiceBean, all working on this home's one loan book, whose calls take their arguments
 * and give their results by value, as they cross the wire to the real service.
 */
package rploan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.rmi.MarshalException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import dalrolor.RPLoanServiceRemote;
import dalrolor.RPLoanServiceRemoteHome;

public class LoanServiceHome implements RPLoanServiceRemoteHome {

	/** A loan on the book: annual rate, the date it is paid to, and principal per money source. */
	static class Loan {
		BigDecimal rate;
		LocalDate paidTo;
		final Map<String, BigDecimal> balances = new LinkedHashMap<String, BigDecimal>();
	}

	/** A processed repayment, kept under its batch number until it is reversed. */
	static class Repayment {
		final String loanNumber;
		final LocalDate paidToBefore;
		final Map<String, BigDecimal> principal;

		Repayment(String loanNumber, LocalDate paidToBefore, Map<String, BigDecimal> principal) {
			this.loanNumber = loanNumber;
			this.paidToBefore = paidToBefore;
			this.principal = principal;
		}
	}

	final Map<String, Loan> loans = new HashMap<String, Loan>();
	final Map<String, Repayment> repayments = new HashMap<String, Repayment>();

	public static void start(String jndiName) throws IOException, NamingException {
		LoanServiceHome home = new LoanServiceHome();
		Properties book = new Properties();
		try (InputStream in = LoanServiceHome.class.getResourceAsStream("loans.properties")) {
			book.load(in);
		}
		for (String loanNumber : book.stringPropertyNames()) {
			String[] fields = book.getProperty(loanNumber).split(",");
			Loan loan = new Loan();
			loan.rate = new BigDecimal(fields[0].trim());
			loan.paidTo = LocalDate.parse(fields[1].trim());
			for (int i = 2; i < fields.length; i++) {
				String[] source = fields[i].split("=");
				loan.balances.put(source[0].trim(), new BigDecimal(source[1].trim()));
			}
			home.loans.put(loanNumber, loan);
		}
		new InitialContext().bind(jndiName, home);
	}

	public RPLoanServiceRemote create() {
		LoanServiceBean bean = new LoanServiceBean(this);
		return (RPLoanServiceRemote) Proxy.newProxyInstance(RPLoanServiceRemote.class.getClassLoader(),
				new Class<?>[] { RPLoanServiceRemote.class }, (proxy, method, args) -> {
					try {
						return byValue(method.invoke(bean, (Object[]) byValue(args)));
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/** A copy of value made by serializing it, as a remote call passes it. */
	private static Object byValue(Object value) throws MarshalException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new MarshalException("not passed by value", e);
		}
	}

	public void remove(Handle handle) {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public void remove(Object primaryKey) {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public EJBMetaData getEJBMetaData() {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}

	public HomeHandle getHomeHandle() {
		throw new UnsupportedOperationException("not offered by the stand-in loan service");
	}
}

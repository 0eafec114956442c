/*
 * Example of the PL/SQL session's part: it starts the stand-in loan service, then calls the
 * struct procedures as the database would: the split of a repayment, the repayment with that
 * split, and its reversal, printing each answer.
 * Arguments: loan number, amount, effective date, PPE date (yyyy-MM-dd), batch number, reversal number.
 */
package example;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import oracle.jdbc.OracleDriver;
import oracle.sql.ARRAY;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import dalrifen.DateUtil;
import dalrolor.DalroLorServiceClient;
import rploan.LoanServiceHome;

public class RepaymentExample {

	private static final String JNDI = "ejb/RPLoanService";

	public static void main(String[] args) throws Exception {
		int loanNumber = Integer.parseInt(args[0]);
		BigDecimal amount = new BigDecimal(args[1]);
		Date effectiveDate = DateUtil.convertStringToDate(args[2]);
		Date ppeDate = DateUtil.convertStringToDate(args[3]);
		int batchNumber = Integer.parseInt(args[4]);
		int reversalNumber = Integer.parseInt(args[5]);

		LoanServiceHome.start(JNDI);
		Connection conn = new OracleDriver().defaultConnection();
		STRUCT connectionInfo = new STRUCT(StructDescriptor.createDescriptor("O_PRINCIPALINTERESTRESULT", conn), conn,
				new Object[3]);

		STRUCT split = DalroLorServiceClient.getPrincipalInterest(loanNumber, amount, effectiveDate, JNDI, connectionInfo);
		print("split", split);
		print("repayment", DalroLorServiceClient.processRepayment(loanNumber, batchNumber, effectiveDate, ppeDate, split,
				JNDI, connectionInfo));
		print("reversal", DalroLorServiceClient.reverseRepayment(loanNumber, batchNumber, effectiveDate, JNDI,
				reversalNumber, connectionInfo));
	}

	private static void print(String call, STRUCT result) throws SQLException {
		Object[] attributes = result.getAttributes();
		System.out.println(call + ": " + attributes[0] + ", " + attributes[1]);
		for (Object row : (Object[]) ((ARRAY) attributes[2]).getArray()) {
			System.out.println("  " + Arrays.toString(((STRUCT) row).getAttributes()));
		}
	}
}

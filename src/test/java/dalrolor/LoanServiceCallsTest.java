/*
 * Runs DalroLorServiceClient's split, repayment and reversal calls in two forms. The Java form
 * returns KN response objects. The form taking connectionInfo returns a struct whose attribute 0
 * is the return code, whose attribute 1 carries the reversal number after a reversal, and whose
 * attribute 2 is an array of row structs. startLoanService binds the service under JNDI once
 * before any test, and every call passes that name. The rows helper turns a result's array into
 * sorted text, so row order never matters to the assertions. The failure cases check that the
 * struct form still answers with a struct holding a row.
 */
package dalrolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import oracle.jdbc.OracleDriver;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import dalrifen.DateUtil;
import dalrifen.KNCorrectionResponse;
import dalrifen.KNPrincipalAdjustment;
import dalrifen.KNPrincipalInterest;
import dalrifen.KNPrincipalInterestResponse;
import rploan.LoanServiceHome;

/**
 * The split, repayment and reversal calls, for Java and PL/SQL callers, against the stand-in loan
 * service. Loan 1001 is only read; every test that repays loan 1002 reverses what it did, so the
 * tests keep no order.
 */
public class LoanServiceCallsTest {

	/**
	 * The JNDI name the service is bound under at start, passed as the last name argument of every
	 * client call.
	 */
	private static final String JNDI = "ejb/RPLoanService";
	/**
	 * Both dates go through DateUtil, so each is midnight of its day. EFFECTIVE falls one day
	 * after PPE.
	 */
	private static final Date EFFECTIVE = DateUtil.convertStringToDate("2026-11-01");
	private static final Date PPE = DateUtil.convertStringToDate("2026-10-31");

	private static Connection conn;
	/**
	 * An empty O_PRINCIPALINTERESTRESULT struct, used here only as the extra last argument that
	 * selects the struct form of each call.
	 */
	private static STRUCT connectionInfo;

	@BeforeClass
	public static void startLoanService() throws Exception {
		LoanServiceHome.start(JNDI);
		conn = new OracleDriver().defaultConnection();
		connectionInfo = new STRUCT(StructDescriptor.createDescriptor("O_PRINCIPALINTERESTRESULT", conn), conn, new Object[3]);
	}

	/** A split struct as PL/SQL hands it in: attribute 2 holds the split rows. */
	private static STRUCT sourcePISplit(Object splits) throws SQLException {
		return new STRUCT(StructDescriptor.createDescriptor("O_PRINCIPALINTERESTRESULT", conn), conn,
				new Object[] { "Success", null, splits });
	}

	private static ARRAY splitRows(Object[]... rows) throws SQLException {
		return new ARRAY(ArrayDescriptor.createDescriptor("T_SOURCEPRINCIPALINTEREST", conn), conn, rows);
	}

	/** Each row of the result's array as text, in source order. */
	private static List<String> rows(STRUCT result) throws SQLException {
		List<String> rows = new ArrayList<String>();
		// Attribute 2 must be an ARRAY of STRUCTs; anything else fails here with a
		// ClassCastException.
		for (Object row : (Object[]) ((ARRAY) result.getAttributes()[2]).getArray()) {
			rows.add(Arrays.toString(((STRUCT) row).getAttributes()));
		}
		// Sorting puts rows in text order, not the array's order. EMPLOYEE sorts before EMPLOYER,
		// which is how the expected lists are written.
		Collections.sort(rows);
		return rows;
	}

	/**
	 * The adjustment map holds its amounts as text, so the expected values are strings keyed by
	 * source.
	 */
	private static Map<String, String> amounts(String employee, String employer) {
		Map<String, String> amounts = new HashMap<String, String>();
		amounts.put("EMPLOYEE", employee);
		amounts.put("EMPLOYER", employer);
		return amounts;
	}

	@Test
	public void splitForJavaCallers() throws Exception {
		KNPrincipalInterestResponse expected = new KNPrincipalInterestResponse();
		expected.setReturnCode("Success");
		expected.addSplit("EMPLOYEE", new BigDecimal("119.42"), new BigDecimal("30.58"));
		expected.addSplit("EMPLOYER", new BigDecimal("79.62"), new BigDecimal("20.38"));
		// The split of 250.00 on loan 1001 gives 119.42 + 79.62 = 199.04 principal and 30.58 +
		// 20.38 = 50.96 interest, which add back to 250.00.
		KNPrincipalInterestResponse split = DalroLorServiceClient.getPrincipalInterest(1001, new BigDecimal("250.00"),
				EFFECTIVE, JNDI);
		assertEquals(expected, split);
		// Equal responses built on different paths must also agree on hashCode, so this checks
		// both equals and hashCode.
		assertEquals(expected.hashCode(), split.hashCode());
	}

	@Test
	public void splitForPlsqlCallers() throws Exception {
		STRUCT result = DalroLorServiceClient.getPrincipalInterest(1001, new BigDecimal("250.00"), EFFECTIVE, JNDI,
				connectionInfo);
		assertEquals("O_PRINCIPALINTERESTRESULT", result.getSQLTypeName());
		assertEquals("Success", result.getAttributes()[0]);
		assertEquals("T_SOURCEPRINCIPALINTEREST", ((ARRAY) result.getAttributes()[2]).getSQLTypeName());
		assertEquals(Arrays.asList("[EMPLOYEE, 119.42, 30.58]", "[EMPLOYER, 79.62, 20.38]"), rows(result));
	}

	@Test
	public void repaymentAndReversalForJavaCallers() throws Exception {
		ArrayList<KNPrincipalInterest> splits = new ArrayList<KNPrincipalInterest>();
		KNPrincipalInterestResponse split = new KNPrincipalInterestResponse();
		split.addSplit("EMPLOYEE", new BigDecimal("100.00"), new BigDecimal("5.00"));
		split.addSplit("EMPLOYER", new BigDecimal("50.00"), new BigDecimal("2.00"));
		splits.addAll(split.getSplits());

		// The repayment reports each source's principal as a negative adjustment: 100.00 paid from
		// EMPLOYEE shows as -100.00. The PPE date comes back as text.
		KNCorrectionResponse repaid = DalroLorServiceClient.processRepayment(1002, 8001, EFFECTIVE, PPE, splits, JNDI);
		assertEquals("Success", repaid.getReturnCode());
		KNPrincipalAdjustment adjustment = repaid.getAdjustments().iterator().next();
		assertEquals(amounts("-100.00", "-50.00"), adjustment.getSourcePrincipalAdjustment());
		assertEquals("2026-10-31", adjustment.getPpeDate());

		// Reversing batch 8001 puts the same principal back as positive amounts and returns 8002
		// as the detail message. It also returns loan 1002 to its prior state for the other tests.
		KNCorrectionResponse reversed = DalroLorServiceClient.reverseRepayment(1002, 8001, EFFECTIVE, JNDI, 8002);
		assertEquals("Success", reversed.getReturnCode());
		assertEquals("8002", reversed.getDetailMessage());
		adjustment = reversed.getAdjustments().iterator().next();
		assertEquals(amounts("100.00", "50.00"), adjustment.getSourcePrincipalAdjustment());
		assertEquals("2026-11-01", adjustment.getEffectiveDate());
	}

	@Test
	public void repaymentAndReversalForPlsqlCallers() throws Exception {
		STRUCT split = sourcePISplit(splitRows(new Object[] { "EMPLOYEE", "100.00", "5.00" },
				new Object[] { "EMPLOYER", "50.00", "2.00" }));
		STRUCT repaid = DalroLorServiceClient.processRepayment(1002, 8011, EFFECTIVE, PPE, split, JNDI, connectionInfo);
		assertEquals("O_CORRECTIONRESULT", repaid.getSQLTypeName());
		assertEquals("Success", repaid.getAttributes()[0]);
		// Each row reads source, principal change, effective date and PPE date, with the changes
		// negative as in the Java form.
		assertEquals(Arrays.asList("[EMPLOYEE, -100.00, 2026-11-01, 2026-10-31]", "[EMPLOYER, -50.00, 2026-11-01, 2026-10-31]"),
				rows(repaid));

		STRUCT reversed = DalroLorServiceClient.reverseRepayment(1002, 8011, EFFECTIVE, JNDI, 8012, connectionInfo);
		assertEquals("8012", reversed.getAttributes()[1]);
		// In this form the reversal rows carry a null PPE date.
		assertEquals(Arrays.asList("[EMPLOYEE, 100.00, 2026-11-01, null]", "[EMPLOYER, 50.00, 2026-11-01, null]"),
				rows(reversed));
	}

	@Test
	public void noSplitsOrAdjustmentsGiveThePlaceholderRow() throws Exception {
		// java.sql.Date.toString gives yyyy-MM-dd, the form the placeholder repayment row uses for
		// both of its dates.
		String today = new java.sql.Date(System.currentTimeMillis()).toString();
		STRUCT split = DalroLorServiceClient.getPrincipalInterest(9999, new BigDecimal("250.00"), EFFECTIVE, JNDI,
				connectionInfo);
		assertEquals("LoanNotFound", split.getAttributes()[0]);
		// Loan 9999 is not on the book, yet the struct still holds one row, [0, 0, 0], rather than
		// an empty array.
		assertEquals(Arrays.asList("[0, 0, 0]"), rows(split));

		// The failed split struct is passed on unchanged. The repayment answers LoanNotFound with
		// a single placeholder row dated today.
		STRUCT repaid = DalroLorServiceClient.processRepayment(9999, 8021, EFFECTIVE, PPE, split, JNDI, connectionInfo);
		assertEquals("LoanNotFound", repaid.getAttributes()[0]);
		assertEquals(Arrays.asList("[0, 0, " + today + ", " + today + "]"), rows(repaid));
	}

	@Test
	public void nullAmountFailsOnBothPaths() throws Exception {
		// A null amount gives null in the Java form but a FatalError struct with the placeholder
		// row in the struct form.
		assertNull(DalroLorServiceClient.getPrincipalInterest(1001, null, EFFECTIVE, JNDI));
		STRUCT split = DalroLorServiceClient.getPrincipalInterest(1001, null, EFFECTIVE, JNDI, connectionInfo);
		assertEquals("FatalError", split.getAttributes()[0]);
		assertEquals(Arrays.asList("[0, 0, 0]"), rows(split));
	}

	@Test
	public void nullSplitElementIsSkipped() throws Exception {
		// The second row is null, so only the EMPLOYEE row reaches the repayment.
		STRUCT split = sourcePISplit(splitRows(new Object[] { "EMPLOYEE", "10.00", "1.00" }, null));
		STRUCT repaid = DalroLorServiceClient.processRepayment(1002, 8031, EFFECTIVE, PPE, split, JNDI, connectionInfo);
		// The reversal runs before the assertion, so loan 1002 is restored even when the check
		// fails.
		DalroLorServiceClient.reverseRepayment(1002, 8031, EFFECTIVE, JNDI, 8032);
		assertEquals(Arrays.asList("[EMPLOYEE, -10.00, 2026-11-01, 2026-10-31]"), rows(repaid));
	}

	@Test
	public void splitAttributeThatIsNoArrayGivesFatalError() throws Exception {
		// Attribute 2 holds a String, not an ARRAY. The call answers FatalError with one row
		// instead of throwing.
		STRUCT repaid = DalroLorServiceClient.processRepayment(1002, 8041, EFFECTIVE, PPE, sourcePISplit("no splits"), JNDI,
				connectionInfo);
		assertEquals("FatalError", repaid.getAttributes()[0]);
		assertEquals(1, rows(repaid).size());
	}

	@Test
	public void secondReversalFindsNothing() throws Exception {
		ArrayList<KNPrincipalInterest> splits = new ArrayList<KNPrincipalInterest>();
		// An empty split list still records batch 8051, so the first reversal succeeds. The second
		// finds nothing under 8051 and answers TranNotFound with one row.
		DalroLorServiceClient.processRepayment(1002, 8051, EFFECTIVE, PPE, splits, JNDI);
		assertEquals("Success", DalroLorServiceClient.reverseRepayment(1002, 8051, EFFECTIVE, JNDI, 8052).getReturnCode());
		STRUCT again = DalroLorServiceClient.reverseRepayment(1002, 8051, EFFECTIVE, JNDI, 8053, connectionInfo);
		assertEquals("TranNotFound", again.getAttributes()[0]);
		assertEquals(1, rows(again).size());
	}
}

/*
 * Calls DalroLorServiceClient's pass_* procedures with collections and structs built on the
 * session connection, and checks what they leave in their out parameters. The array tests expect
 * the same SQL type name and equal elements back. An empty input, or the pisplit response, must
 * leave the out parameter untouched.
 */
package dalrolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.Test;

import oracle.jdbc.OracleDriver;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/** The echo procedures, called as the database calls them. */
public class EchoProceduresTest {

	/**
	 * JUnit 4 builds a new instance for each test method, so each test opens its own connection in
	 * the constructor.
	 */
	private final Connection conn;

	public EchoProceduresTest() throws SQLException {
		conn = new OracleDriver().defaultConnection();
	}

	/**
	 * Each Object[] row becomes one element of a T_SOURCEPRINCIPALINTEREST collection. Calling it
	 * with no rows gives an empty collection.
	 */
	private ARRAY splits(Object[]... rows) throws SQLException {
		return new ARRAY(ArrayDescriptor.createDescriptor("T_SOURCEPRINCIPALINTEREST", conn), conn, rows);
	}

	@Test
	public void passDateArrayEchoesTheTimestamps() throws SQLException {
		Timestamp[] dates = { Timestamp.valueOf("2026-10-01 00:00:00"), Timestamp.valueOf("2026-11-01 08:30:00") };
		// The procedure's OUT parameter is passed as a one-element array, and the procedure writes
		// its result into slot 0.
		ARRAY[] out = new ARRAY[1];
		DalroLorServiceClient.pass_date_array(new ARRAY(ArrayDescriptor.createDescriptor("T_DATES", conn), conn, dates), out);
		assertEquals("T_DATES", out[0].getSQLTypeName());
		assertArrayEquals(dates, (Timestamp[]) out[0].getArray());
	}

	@Test
	public void passObjArraysEchoTheElements() throws SQLException {
		ARRAY in = splits(new Object[] { "EMPLOYEE", "10.00", "1.00" }, new Object[] { "EMPLOYER", "5.00", "0.50" });
		ARRAY[] out = new ARRAY[1];
		DalroLorServiceClient.pass_obj_array(in, out);
		assertEquals("T_SOURCEPRINCIPALINTEREST", out[0].getSQLTypeName());
		// assertArrayEquals compares elements with equals, so this holds whether out[0] holds the
		// same element objects or equal ones.
		assertArrayEquals((Object[]) in.getArray(), (Object[]) out[0].getArray());
		ARRAY[] out2 = new ARRAY[1];
		DalroLorServiceClient.pass_obj_array2(in, out2);
		assertEquals("T_SOURCEPRINCIPALINTEREST", out2[0].getSQLTypeName());
		assertArrayEquals((Object[]) in.getArray(), (Object[]) out2[0].getArray());
	}

	@Test
	public void passObjArraysLeaveEmptyInputUnset() throws SQLException {
		ARRAY[] out = new ARRAY[1];
		// Both calls share out. A null after both therefore shows that neither of them wrote to
		// it.
		DalroLorServiceClient.pass_obj_array(splits(), out);
		DalroLorServiceClient.pass_obj_array2(splits(), out);
		assertNull(out[0]);
	}

	@Test
	public void passPisplitResponseLeavesOutAsItWas() throws SQLException {
		StructDescriptor result = StructDescriptor.createDescriptor("O_PRINCIPALINTERESTRESULT", conn);
		// out starts with three null attributes. Comparing with new Object[3] afterwards shows the
		// procedure changed none of them.
		STRUCT out = new STRUCT(result, conn, new Object[3]);
		DalroLorServiceClient.pass_pisplit_response(new STRUCT(result, conn, new Object[] { "Success", null, splits() }), out);
		assertArrayEquals(new Object[3], out.getAttributes());
	}
}

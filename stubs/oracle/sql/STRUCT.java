/*
 * Stand-in for the Oracle database's server-side STRUCT: an object type's attribute values, held
 * in the order given, with the connection it was made on.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class STRUCT {

	private final StructDescriptor descriptor;
	private final Connection conn;
	private final Object[] attributes;

	public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) throws SQLException {
		this.descriptor = descriptor;
		this.conn = conn;
		this.attributes = attributes.clone();
	}

	public Object[] getAttributes() throws SQLException {
		return attributes;
	}

	public Connection getJavaSqlConnection() throws SQLException {
		return conn;
	}

	public String getSQLTypeName() throws SQLException {
		return descriptor.getName();
	}
}

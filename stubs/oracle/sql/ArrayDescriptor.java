/*
 * Stand-in for the Oracle database's server-side ArrayDescriptor: it carries the collection
 * type's name only, since no database is here to describe the type's shape.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor {

	private final String name;

	public ArrayDescriptor(String name, Connection conn) throws SQLException {
		this.name = name;
	}

	public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
		return new ArrayDescriptor(name, conn);
	}

	String getName() {
		return name;
	}
}

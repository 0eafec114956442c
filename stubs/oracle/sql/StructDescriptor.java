/*
 * Stand-in for the Oracle database's server-side StructDescriptor: it carries the object type's
 * name only, since no database is here to describe the type's shape.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class StructDescriptor {

	private final String name;

	StructDescriptor(String name) {
		this.name = name;
	}

	public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException {
		return new StructDescriptor(name);
	}

	String getName() {
		return name;
	}
}

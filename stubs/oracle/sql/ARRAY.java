/*
 * Stand-in for the Oracle database's server-side ARRAY: a collection's elements, where an
 * Object[] row becomes an element of the collection's object type (a STRUCT) as the database
 * makes it. The element type's name is the database's to know, so such a STRUCT reports none.
 */
package oracle.sql;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

public class ARRAY {

	private final ArrayDescriptor descriptor;
	private final Object[] elements;

	public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
		this.descriptor = descriptor;
		Object[] given = (Object[]) elements;
		Object[] made = new Object[given.length];
		Class<?> kind = null;
		for (int i = 0; i < given.length; i++) {
			made[i] = given[i] instanceof Object[]
					? new STRUCT(new StructDescriptor(null), conn, (Object[]) given[i]) : given[i];
			if (made[i] != null) {
				kind = kind == null || kind == made[i].getClass() ? made[i].getClass() : Object.class;
			}
		}
		// Elements come back in an array of their own kind, as the database gives them.
		this.elements = Arrays.copyOf(made, made.length,
				kind == null ? given.getClass() : Array.newInstance(kind, 0).getClass().asSubclass(Object[].class));
	}

	public Object getArray() throws SQLException {
		return elements.clone();
	}

	public int length() throws SQLException {
		return elements.length;
	}

	public String getSQLTypeName() throws SQLException {
		return descriptor.getName();
	}

	public int getBaseType() throws SQLException {
		Class<?> kind = elements.getClass().getComponentType();
		return kind == STRUCT.class ? Types.STRUCT : kind == Timestamp.class ? Types.TIMESTAMP : Types.OTHER;
	}
}

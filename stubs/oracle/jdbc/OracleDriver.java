/*
 * Stand-in for the Oracle database's server-side driver: inside the database, defaultConnection()
 * answers the calling session's own connection. Here that connection can only be handed on to the
 * stand-in descriptors; any real JDBC call on it is refused.
 */
package oracle.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class OracleDriver {

	private static final Connection SESSION = (Connection) Proxy.newProxyInstance(
			OracleDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "toString":
					return "default session connection";
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					throw new SQLFeatureNotSupportedException(method.getName() + " needs a real Oracle database");
				}
			});

	public Connection defaultConnection() throws SQLException {
		return SESSION;
	}
}

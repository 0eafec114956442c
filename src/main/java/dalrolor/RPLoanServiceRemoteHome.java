/*
 * EJB home interface whose create call returns an RPLoanServiceRemote reference.
 */
package dalrolor;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RPLoanServiceRemoteHome extends EJBHome {

	public RPLoanServiceRemote create() throws CreateException, RemoteException;

}

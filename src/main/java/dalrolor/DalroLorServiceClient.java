/*
 * Bridges callers that pass Oracle JDBC types to a remote RPLoanService EJB for three operations:
 * splitting a repayment into principal and interest, processing a repayment, and reversing one.
 * Each of the six operation entry points puts MDC keys, logs its inputs, times itself in a finally
 * block, and hands off to a private helper. That helper gets the cached EJB home through
 * lookupRPLoanRemote, creates a bean, turns dates into strings with DateUtil and makes the remote
 * call. Overloads that take a connectionInfo STRUCT convert the service result into nested
 * STRUCT/ARRAY values built on that STRUCT's connection, and return a "FatalError" STRUCT when an
 * exception reaches their catch block. The EJB home sits in one static field shared by every call.
 * The pass_* methods log an incoming ARRAY and copy it into an out-parameter slot.
 */
package dalrolor;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import oracle.jdbc.OracleDriver;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

import dalrifen.DateUtil;
import dalrifen.KNCorrectionResponse;
import dalrifen.KNPrincipalAdjustment;
import dalrifen.KNPrincipalInterest;
import dalrifen.KNPrincipalInterestResponse;

public class DalroLorServiceClient {
    /**
     * Null until the first successful lookupRPLoanRemote call. After that it is reused, and the
     * jndi argument of every later call is ignored, so all calls in the JVM talk to the first home
     * found.
     */
    private static RPLoanServiceRemoteHome rpEJBHome = null;
    
    private static final Logger LOG = Logger.getLogger(DalroLorServiceClient.class);

    
    
    /**
     * Shared by both getPrincipalInterest overloads. The amount goes out as BigDecimal.toString
     * text (new BigDecimal("125.50") is sent as "125.50") and the date as DateUtil's string form.
     * Lookup and remote exceptions are not caught here; they reach the caller's catch block.
     */
    private static KNPrincipalInterestResponse getSplitsResponse(String loanNumber, BigDecimal repaymentAmount, Date effectiveDate,String jndi) throws CreateException,
                                                                                           RemoteException {
        KNPrincipalInterestResponse varPIR = null;
        LOG.debug(" Loan Number : "+loanNumber+":repayment amount:"+repaymentAmount+":effective Date :"+effectiveDate);
            
            RPLoanServiceRemote rpr = lookupRPLoanRemote(jndi).create();
            // If create() gives no bean, the remote call is skipped and null is returned. The
            // STRUCT overload then returns a null STRUCT.
            if (rpr != null) {
                    
                varPIR = rpr.getPrincipalInterest(loanNumber, repaymentAmount.toString(), DateUtil.convertDateToString(effectiveDate));
            }
            LOG.debug("  returned from  EJB to client: ");

        return varPIR;
    }
    
    /**
     * Returns the service's response object unchanged. On any exception it logs and returns null,
     * because pir is only assigned after a successful call. No method here removes the MDC keys,
     * so they stay on the calling thread after return.
     */
    public static KNPrincipalInterestResponse getPrincipalInterest(int loanNumber,
                                                   BigDecimal repaymentAmount, 
                                                   Date effectiveDate, 
                                                   String jndi) throws SQLException,
                                                                                CreateException,
                                                                                RemoteException {
        MDC.put("loanNumber", loanNumber); 
        MDC.put("remoteCall", "getPrincipalInterest");
        LOG.info(" INVOKING getPrincipalInterest from Oracle : loanNumber = " + loanNumber + 
                 ": repaymentAmount = " + repaymentAmount + ": effectiveDate = " + effectiveDate);
 
        LOG.info(System.getProperty("java.version"));
        System.out.println(System.getProperty("java.version"));
        
        // Read again in the finally block. That block also runs on the early return in the catch,
        // so the duration is logged whether the call succeeds or fails.
        Long startTime = System.currentTimeMillis();

        KNPrincipalInterestResponse pir = null;
        try {
            pir = getSplitsResponse(Integer.toString(loanNumber),repaymentAmount, effectiveDate,jndi);
 
        } 
        catch (Exception e) {
            LOG.error("FatalError", e);
            
            // Returning here still runs the finally block first, which logs the elapsed time.
            return pir;
        }
        finally {
            Long endTime = System.currentTimeMillis();
            LOG.info(" Call getPrincipalInterest took : " +
                                (endTime - startTime) + " milliseconds.");

        }
        return pir;
    }
    /**
     * Builds an O_PRINCIPALINTERESTRESULT STRUCT whose attributes are return code, detail message
     * and a T_SOURCEPRINCIPALINTEREST array of (source, principal, interest) rows. A null service
     * response gives a null result. An exception inside the try gives a "FatalError" STRUCT
     * instead of throwing.
     */
    public static STRUCT getPrincipalInterest(int loanNumber,
                                                   BigDecimal repaymentAmount, 
                                                   Date effectiveDate, 
                                                   String jndi,
                                                   STRUCT connectionInfo) throws SQLException,
                                                                                CreateException,
                                                                                RemoteException {
        MDC.put("loanNumber", loanNumber); 
        MDC.put("remoteCall", "getPrincipalInterest");
        LOG.info(" INVOKING getPrincipalInterest from Oracle : loanNumber = " + loanNumber + 
                 ": repaymentAmount = " + repaymentAmount + ": effectiveDate = " + effectiveDate);
 
        LOG.info(System.getProperty("java.version"));
        System.out.println(System.getProperty("java.version"));
        
        Long startTime = System.currentTimeMillis();

        // This runs before the try, so a null connectionInfo or a failure to get its connection is
        // thrown to the caller rather than turned into a FatalError STRUCT. The same connection is
        // used for every descriptor below.
        Connection conn = connectionInfo.getJavaSqlConnection();
        Object[] cobj = new Object[3];
        STRUCT piresponse = null;
        try {
            KNPrincipalInterestResponse pir = null;
             pir = getSplitsResponse(Integer.toString(loanNumber),repaymentAmount, effectiveDate,jndi);
            if (pir != null) {
                Collection<KNPrincipalInterest> splitsCollection =
                    pir.getSplits();
                LOG.debug(" Outbound from CP : size of splits :" +
                                  splitsCollection.size());
                Iterator itr = splitsCollection.iterator();
                
                // There is one row per split, in the collection's iteration order, with i as the
                // row index. For example, two splits give a 2x3 array: row 0 from the first split
                // and row 1 from the second.
                Object[][] obj = new Object[splitsCollection.size()][3]; 
                int i = 0;
                while (itr.hasNext()) {
                    // fill in the rows..
                    KNPrincipalInterest pi = (KNPrincipalInterest)itr.next();
                    obj[i][0] = pi.getSource();
                    obj[i][1] = pi.getPrincipal();
                    obj[i][2] = pi.getInterest();
                    LOG.debug(" GetPrincipalInterest : Source = " + obj[i][0] +
                              ": Principal = " + obj[i][1] + ": Interest =" +
                              obj[i][2]);
                    i++;
                }
                // An empty split list is replaced by the single placeholder row ("0","0","0"). The
                // ARRAY handed back on this path therefore always has at least one element.
                if(splitsCollection.size() ==0){
                    obj = fillDummyValueForPI();
                }
                // The type names must resolve as SQL types on this connection. If a lookup fails,
                // the exception falls to the catch block below.
                ArrayDescriptor arrayDescriptor =
                    new ArrayDescriptor("T_SOURCEPRINCIPALINTEREST", conn);
                ARRAY splits = new ARRAY(arrayDescriptor, conn, obj);

                // The position of each value must follow the attribute order of
                // O_PRINCIPALINTERESTRESULT: code, message, then the splits array.
                cobj[0] = pir.getReturnCode();
                cobj[1] = pir.getDetailMessage();
                cobj[2] = splits;
                piresponse =
                        new oracle.sql.STRUCT(StructDescriptor.createDescriptor("O_PRINCIPALINTERESTRESULT", conn),
                                              conn, cobj);
                LOG.info(" Leaving getPrincipalInterest : Return Code: " + 
                         piresponse.getAttributes()[0] + ": Detail Message: "+ piresponse.getAttributes()[1]);
            }
        } 
        catch (Exception e) {
            LOG.error("FatalError", e);
            cobj[0] = "FatalError";
            cobj[1] = e.getMessage();
            // The error result is built on the same connection with a placeholder row. If building
            // it throws, that exception leaves the method, after the finally block has logged the
            // time.
            cobj[2] = new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor("T_SOURCEPRINCIPALINTEREST", conn), conn, fillDummyValueForPI());
            piresponse = 
                    new oracle.sql.STRUCT(StructDescriptor.createDescriptor("O_PRINCIPALINTERESTRESULT", conn),
                                          conn, cobj);
            
            return piresponse;
        }
        finally {
            Long endTime = System.currentTimeMillis();
            LOG.info(" Call getPrincipalInterest took : " +
                                (endTime - startTime) + " milliseconds.");

        }
        return piresponse;
    }

    /**
     * Used by the list-based processRepayment. The splits are passed through unchanged, and a null
     * response is only logged before being returned. The argument order is batch, then loan, then
     * PPE date, then effective date.
     */
    private static KNCorrectionResponse getProcessRepaymentResponse(String batchNumber,
                                                                    String loanNumber,
                                                                    Date ppeDate,
                                                                    Date effectiveDate,
                                                                    Collection<KNPrincipalInterest> sourcePISplit,String jndi) throws CreateException,
                                                                                           RemoteException,SQLException {
        LOG.debug(" Inbound from Stored Procedure: ");

        KNCorrectionResponse varCR = null;
         
       
            RPLoanServiceRemote rpr = lookupRPLoanRemote(jndi).create();
            
           
           
            varCR =
                    rpr.processRepayment(batchNumber, loanNumber, DateUtil.convertDateToString(ppeDate), DateUtil.convertDateToString(effectiveDate),
                                         sourcePISplit);
            if (varCR == null) {
                LOG.info("Process repayment response is null");
            }

        return varCR;
    }

    /**
     * Used by the STRUCT-based processRepayment. It converts each STRUCT element of the SQL array
     * into a KNPrincipalInterest from attributes 0 to 2 (source, principal, interest), each taken
     * as its toString text, and then calls the service.
     */
    private static KNCorrectionResponse getProcessRepaymentResponse(String batchNumber,
                                                                    String loanNumber,
                                                                    Date ppeDate,
                                                                    Date effectiveDate,
                                                                    ARRAY sourcePISplit,String jndi) throws CreateException,
                                                                                           RemoteException,SQLException {
        LOG.debug(" Inbound from Stored Procedure: ");

        // Logs at debug level. The ARRAY's type name, base type and length are still read even
        // when debug logging is off.
        show_array_info(sourcePISplit);
        
         // populate pisplits here...
        Collection<KNPrincipalInterest> pisplits = new ArrayList<KNPrincipalInterest>();

        // one STRUCT per split..
        Object[] obj = (Object[])sourcePISplit.getArray();
        // Elements that fail the check below are left out without any log entry. For example,
        // three elements where the second has a null interest send two splits to the service.
        for (int i = 0; i < obj.length; i++) {
            KNPrincipalInterest tmpSplit = new KNPrincipalInterest();
            STRUCT tmpObject = (STRUCT)obj[i];
            // An element is kept only when it, its attribute array and attributes 0 to 2 are present.
            if (tmpObject != null && null != tmpObject.getAttributes() && null != tmpObject.getAttributes()[0]
                    && null != tmpObject.getAttributes()[1] && null != tmpObject.getAttributes()[2]){
                    tmpSplit.setSource(tmpObject.getAttributes()[0].toString());
                    tmpSplit.setPrincipal(tmpObject.getAttributes()[1].toString());
                    tmpSplit.setInterest(tmpObject.getAttributes()[2].toString());
                    // The guard avoids building the concatenated message when debug logging is
                    // off.
                    if(LOG.isDebugEnabled())
                    LOG.debug("source: "+tmpSplit.getSource()+" principal: "+tmpSplit.getPrincipal()+" interest: "+tmpSplit.getInterest());
                pisplits.add(tmpSplit);
            }
      }
        KNCorrectionResponse varCR = null;

            // Errors from the lookup or remote call are not caught here. They reach
            // processRepayment's catch block.
            RPLoanServiceRemote rpr = lookupRPLoanRemote(jndi).create();
            varCR =
                    rpr.processRepayment(batchNumber, loanNumber, DateUtil.convertDateToString(ppeDate), DateUtil.convertDateToString(effectiveDate),
                                         pisplits);

        return varCR;
    }

    /**
     * Copies the input array into p_out[0], using the driver's default connection and the input's
     * own SQL type name. An empty input leaves p_out[0] as it was. Each element must be a STRUCT,
     * and p_out needs at least one slot.
     */
    public static void pass_obj_array2(ARRAY p_in,
                                      ARRAY[] p_out) throws SQLException {
        show_array_info(p_in);

        // at minimum the array should be non-empty...
        if (p_in.length() > 0) {
            Object[] nestedObjects = (Object[]) p_in.getArray();
            STRUCT firstObject = (STRUCT) nestedObjects[0];
            LOG.debug(" obj first column :: " + firstObject.getAttributes()[0]);
            Connection conn = (new OracleDriver().defaultConnection());

            ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(p_in.getSQLTypeName(), conn);
            p_out[0] = new ARRAY(descriptor, conn, nestedObjects);
        }
    }

    /**
     * Returns the service's correction response as it is, or null when anything throws. The helper
     * takes batch before loan and PPE date before effective date, which is the reverse of this
     * method's order. For loanNumber 1001 and batchNumber 7 it sends ("7", "1001", ppeDate,
     * effectiveDate, ...).
     */
    public static KNCorrectionResponse processRepayment(int loanNumber,
                                                        int batchNumber,
                                                        Date effectiveDate,
                                                        java.util.Date ppeDate,
                                                        ArrayList<KNPrincipalInterest> sourcePISplit,String jndi) throws SQLException,
                                                                                                                CreateException,
                                                                                                                RemoteException {
        MDC.put("loanNumber", loanNumber); 
        MDC.put("remoteCall", "processRepayment");
        LOG.info(" INVOKING processRepayment from Oracle : loanNumber = " +loanNumber + ": Effective Date = "+ effectiveDate + ": ppeDate = " + ppeDate);
        
        Long startTime = System.currentTimeMillis();
        
        KNCorrectionResponse cr = null;
        try {
            cr = getProcessRepaymentResponse(Integer.toString(batchNumber),Integer.toString(loanNumber) , ppeDate, effectiveDate, sourcePISplit,jndi);
        } catch (Exception e) {
            LOG.error("FatalError", e);
            return cr;
        }
        finally {
            Long endTime = System.currentTimeMillis();
            LOG.info(" Call processRepayment took : " +
                                (endTime - startTime) + " milliseconds.");
        }

        return cr;
    }
    
    /**
     * Attribute 2 of sourcePISplit must hold an ARRAY of split STRUCTs. The result is an
     * O_CORRECTIONRESULT STRUCT of code, message and a T_SOURCEPRINCIPALADJUSTMENTMAP array of
     * rows (key, value, effective date, PPE date).
     */
    public static STRUCT processRepayment(int loanNumber,
                                                        int batchNumber,
                                                        Date effectiveDate,
                                                        java.util.Date ppeDate,
                                                        STRUCT sourcePISplit,String jndi,
                                                        STRUCT connectionInfo) throws SQLException,
                                                                                                                CreateException,
                                                                                                                RemoteException {
        MDC.put("loanNumber", loanNumber); 
        MDC.put("remoteCall", "processRepayment");
        LOG.info(" INVOKING processRepayment from Oracle : loanNumber = " +loanNumber + ": Effective Date = "+ effectiveDate + ": ppeDate = " + ppeDate);
        // These two log lines run before the try. A null sourcePISplit, or a null attribute 2,
        // throws a NullPointerException to the caller instead of producing a FatalError STRUCT.
        LOG.info("SourcePISplit received from RPWS Web Service:"+sourcePISplit.toString());
        LOG.info("SourcePISplit received from RPWS Web Service:"+sourcePISplit.getAttributes()[2].toString());
        Long startTime = System.currentTimeMillis();
        
        Connection conn = connectionInfo.getJavaSqlConnection();
        Object[] cobj = new Object[3];
        STRUCT crResponse = null;
        try {
            // If attribute 2 is not an ARRAY, the cast fails inside the try and the FatalError
            // result is returned.
            KNCorrectionResponse cr = getProcessRepaymentResponse(Integer.toString(batchNumber),Integer.toString(loanNumber) , ppeDate, effectiveDate, (ARRAY)sourcePISplit.getAttributes()[2],jndi);
            // A null service response leaves crResponse null, and that null is what the caller
            // receives.
            if (cr != null) {
                // The adjustments are flattened: each map entry of each adjustment becomes one
                // row. For example, adjustments with maps of 3 and 1 entries give 4 rows. All rows
                // from one adjustment share that adjustment's two dates.
                Collection<KNPrincipalAdjustment> adjustments =
                    cr.getAdjustments();
                LOG.debug(" Outbound from CP : sourcePrincipal adjustments size :" +
                                  adjustments.size());
                // collects one Object[] row per adjustment entry to send back to SP
                Vector sourcePrincipalAdjustments = new Vector();
                Iterator itr = adjustments.iterator();
                while (itr.hasNext()) {
                    // fill in the rows..
                    KNPrincipalAdjustment pa =
                        (KNPrincipalAdjustment)itr.next();
                    LOG.debug(" ProcessRepayment : KNPrincipalAdjustment : size of SourcePrincipalAdjustment = " +
                               pa.getSourcePrincipalAdjustment().size() +
                              ": Effective Date = " + pa.getEffectiveDate() +
                              ": PPE Date :" + pa.getPpeDate());
                    Map<String, String> sourcePrincipalAdjustment =
                        pa.getSourcePrincipalAdjustment();

                    // now get an iterator of the map and fill in the array...
                    Set tmpSPA = sourcePrincipalAdjustment.entrySet();
                    Iterator itr2 = tmpSPA.iterator();

                    while (itr2.hasNext()) {
                        // fill in the rows..
                        Object[] spiPerPayment = new Object[4];
                        Map.Entry entry = (Map.Entry)itr2.next();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        LOG.debug(" ProcessRepayment : key = " + key +
                                  " : value = " + value);
                        spiPerPayment[0] = key.toString();
                        spiPerPayment[1] = value;
                        // Date strings are parsed with DateUtil and stored as java.sql.Date. A
                        // null date string becomes a null cell instead of being parsed.
                        if (pa.getEffectiveDate() != null)
                            spiPerPayment[2] =  new java.sql.Date(DateUtil.convertStringToDate(pa.getEffectiveDate()).getTime());
                        else
                            spiPerPayment[2] = null;
                        if (pa.getPpeDate() != null)
                            spiPerPayment[3] =  new java.sql.Date(DateUtil.convertStringToDate(pa.getPpeDate()).getTime());
                        else
                            spiPerPayment[3] = null;


                        sourcePrincipalAdjustments.add(spiPerPayment);
                    }

                }
                LOG.debug("Returning adjustments size = " +sourcePrincipalAdjustments.size());
                // The preallocated rows are replaced by the collected Object[4] rows in the order
                // they were added.
                Object[][] spaMap = new Object[sourcePrincipalAdjustments.size()][4];
                for (int n = 0; n < sourcePrincipalAdjustments.size();
                     n++) {
                    spaMap[n] =
                            (Object[])sourcePrincipalAdjustments.get(n);
                }
                // When there are no entries at all, a single placeholder row with "0","0" and the
                // current date in both date cells keeps the SQL array from being empty.
                if(sourcePrincipalAdjustments.size()==0){
                    spaMap = fillDummyValueForAdj();
                }
                // The order must match the attributes of O_CORRECTIONRESULT: return code, detail
                // message, then the adjustment array.
                cobj[0] = cr.getReturnCode();
                cobj[1] = cr.getDetailMessage();
                cobj[2] =
                        new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor("T_SOURCEPRINCIPALADJUSTMENTMAP",
                                                                            conn),
                                             conn, spaMap);

                crResponse =
                        new oracle.sql.STRUCT(StructDescriptor.createDescriptor("O_CORRECTIONRESULT",
                                                                                conn),
                                              conn, cobj);
                LOG.info(" Leaving processRepayment : Return Code: " + 
                         crResponse.getAttributes()[0] + ": Detail Message: "+ crResponse.getAttributes()[1]);
            } 
        
         }catch (Exception e) {
            LOG.error("FatalError", e);
            cobj[0] = "FatalError";
            cobj[1] = e.getMessage();
            // Same placeholder row as the empty case. If building this STRUCT throws, that
            // exception escapes the method.
            cobj[2] = new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor("T_SOURCEPRINCIPALADJUSTMENTMAP", conn), conn, fillDummyValueForAdj());
            crResponse = 
                    new oracle.sql.STRUCT(StructDescriptor.createDescriptor("O_CORRECTIONRESULT", conn),
                                          conn, cobj);
            
            return crResponse;
        }
        finally {
            Long endTime = System.currentTimeMillis();
            LOG.info(" Call processRepayment took : " +
                                (endTime - startTime) + " milliseconds.");

        }
        return crResponse;
    }

    /**
     * The third argument to the remote reverseRepayment is always null here. Both dates and all
     * identifiers travel as strings, and lookup or remote failures are thrown to the caller.
     */
    private static KNCorrectionResponse getReverseRepaymentResponse(String loanNumber,
                                                                    String tranNumber,
                                                                    Date effectiveDate,String jndi,
                                                                    String rvTranNumber) throws CreateException,
                                                                                           RemoteException {
        RPLoanServiceRemote rpr = lookupRPLoanRemote(jndi).create();
        return rpr.reverseRepayment(loanNumber, tranNumber, null, DateUtil.convertDateToString(effectiveDate),
                                    rvTranNumber);
    }

    /**
     * Returns the service response directly. A null response is logged, and any exception is
     * logged and gives null.
     */
    public static KNCorrectionResponse reverseRepayment(int loanNumber, int tranNumber, Date effectiveDate,
                                   String jndi,int rvTranNumber) throws SQLException,
                                                                        CreateException, 
                                                                        RemoteException {
        MDC.put("loanNumber", loanNumber); 
        MDC.put("remoteCall", "reverseRepayment");
        LOG.info(" INVOKING reverseRepayment from Oracle : loan Number = "+loanNumber+": tran Number = "+ tranNumber + ": Effective Date = "+
                 effectiveDate + ": new reversal Tran Number = " + rvTranNumber);
        
        Long startTime = System.currentTimeMillis();
        
        KNCorrectionResponse cr=null;
        try {
                // The int identifiers are sent as decimal text in the order loan, transaction,
                // effective date, jndi, reversal transaction.
                cr = getReverseRepaymentResponse(Integer.toString(loanNumber), Integer.toString(tranNumber), effectiveDate, jndi, Integer.toString(rvTranNumber));
            if(cr==null){
                LOG.info("Process Reversal received null ");
            }
        }catch (Exception e) {
            LOG.error("FatalError", e);
            return cr;
        }
        finally {
            Long endTime = System.currentTimeMillis();
            LOG.info(" Call reversePayment took : " +
                                (endTime - startTime) + " milliseconds.");
        }
        return cr;
    }

    /**
     * Reversal version of the STRUCT processRepayment. It flattens adjustments into the same
     * four-column rows and returns the same O_CORRECTIONRESULT shape, including the placeholder
     * row and the FatalError result. Unlike processRepayment, all its logging happens after the
     * connection is obtained.
     */
    public static STRUCT reverseRepayment(int loanNumber,
                                                        int tranNumber,
                                                        Date effectiveDate,
                                                        String jndi,
                                                        int rvTranNumber,
                                                        STRUCT connectionInfo)  throws SQLException,
                                                                                             CreateException, 
                                                                                             RemoteException {
        MDC.put("loanNumber", loanNumber); 
        MDC.put("remoteCall", "reverseRepayment");
        LOG.info(" INVOKING reverseRepayment from Oracle : loan Number = "+loanNumber+": tran Number = "+ tranNumber + ": Effective Date = "+
                 effectiveDate + ": new reversal Tran Number = " + rvTranNumber);
        
        Long startTime = System.currentTimeMillis();
        
        // Taken outside the try, so a null connectionInfo or a failed connection call is thrown
        // rather than reported as FatalError.
        Connection conn = connectionInfo.getJavaSqlConnection();
        Object[] cobj = new Object[3];
        STRUCT crResponse = null;
        try {
            KNCorrectionResponse cr = null;
             cr = getReverseRepaymentResponse(Integer.toString(loanNumber), Integer.toString(tranNumber), effectiveDate, jndi, Integer.toString(rvTranNumber));
        // A null service response leaves crResponse null, and that null is what the caller
        // receives.
        if (cr != null) {
            Collection<KNPrincipalAdjustment> adjustments =
                cr.getAdjustments();
            Iterator itr = adjustments.iterator();
                LOG.debug(" Outbound from CP : adjustments size :" +
                                  adjustments.size());
                 // collects one Object[] row per adjustment entry to send back to SP
                 Vector sourcePrincipalAdjustments = new Vector();
            while (itr.hasNext()) {

                KNPrincipalAdjustment pa =
                    (KNPrincipalAdjustment)itr.next();
                LOG.debug(" ReversePayment : KNPrincipalAdjustment : size of SourcePrincipalAdjustment = " +
                           pa.getSourcePrincipalAdjustment().size() +
                          ": Effective Date = " + pa.getEffectiveDate() +
                          ": PPE Date = " + pa.getPpeDate());
                Map<String, String> sourcePrincipalAdjustment =
                    pa.getSourcePrincipalAdjustment();

                // now get an iterator of the map and fill in the array...
                Set tmpSPA = sourcePrincipalAdjustment.entrySet();
                Iterator itr2 = tmpSPA.iterator();
                Map<String, BigDecimal> knSPA =
                    new HashMap<String, BigDecimal>();

                while (itr2.hasNext()) {

                    // fill in the rows..
                    Object[] spiPerPayment = new Object[4];
                    Map.Entry entry = (Map.Entry)itr2.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    LOG.debug(" ReversePayment : key = " + key +
                              " : value = " + value);
                    // Each value is parsed with new BigDecimal. A null value, or text that is not
                    // a decimal number, throws, and the whole call returns the FatalError result.
                    knSPA.put(key.toString(),
                              new BigDecimal(value.toString()));
                    spiPerPayment[0] = key.toString();
                    spiPerPayment[1] = value;


                    if (pa.getEffectiveDate() != null)
                        spiPerPayment[2] =
                                new java.sql.Date(DateUtil.convertStringToDate(pa.getEffectiveDate()).getTime());
                    else
                        spiPerPayment[2] = null;
                    if (pa.getPpeDate() != null)
                        spiPerPayment[3] =
                                new java.sql.Date(DateUtil.convertStringToDate(pa.getPpeDate()).getTime());
                    else
                        spiPerPayment[3] = null;

                    sourcePrincipalAdjustments.add(spiPerPayment);

                }

                }
            LOG.debug("Returning adjustment size = "+sourcePrincipalAdjustments.size());
            // populate the 2 dim obj array here..
            Object[][] spaMap = new Object[sourcePrincipalAdjustments.size()][4];
            for (int n = 0; n < sourcePrincipalAdjustments.size();
                 n++) {
                // The rows are copied in the order they were added: adjustment order first, then
                // each map's entry order.
                spaMap[n] = (Object[])sourcePrincipalAdjustments.get(n);
            }
                if(sourcePrincipalAdjustments.size()==0){
                    spaMap = fillDummyValueForAdj();
                }
                // This is reached only when cr is non-null, so the code and message come from the
                // service. Their positions follow the O_CORRECTIONRESULT attribute order.
                cobj[0] = cr.getReturnCode();
                cobj[1] = cr.getDetailMessage();
                cobj[2] =
                        new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor("T_SOURCEPRINCIPALADJUSTMENTMAP",
                                                                            conn),
                                             conn, spaMap);

                crResponse =
                        new oracle.sql.STRUCT(StructDescriptor.createDescriptor("O_CORRECTIONRESULT",
                                                                                conn),
                                              conn, cobj);
                LOG.info(" Leaving reversePayment : Return Code: " + 
                         crResponse.getAttributes()[0] + ": Detail Message: "+ crResponse.getAttributes()[1]);
        }
        } 
        catch (Exception e) {
            LOG.error("FatalError", e);
            cobj[0] = "FatalError";
            cobj[1] = e.getMessage();
            cobj[2] = new oracle.sql.ARRAY(new oracle.sql.ArrayDescriptor("T_SOURCEPRINCIPALADJUSTMENTMAP", conn), conn, fillDummyValueForAdj());
            crResponse =
                    new oracle.sql.STRUCT(StructDescriptor.createDescriptor("O_CORRECTIONRESULT", conn),
                                          conn, cobj);

            return crResponse;
        }
        finally {
            Long endTime = System.currentTimeMillis();
            LOG.info(" Call reversePayment took : " +
                                (endTime - startTime) + " milliseconds.");
        }
        return crResponse;
    }
   
    private static final void listContext(Context ctx, String indent)
    {
        LOG.debug("listContext:");
        try
        {
            NamingEnumeration list = ctx.listBindings("");
            while (list.hasMore())
            {
                Binding item = (Binding) list.next();
                String className = item.getClassName();
                String name = item.getName();
                LOG.debug("JNDI:" + className + " : " + name);
                Object o = item.getObject();
                if (o instanceof javax.naming.Context) {
                    listContext((Context) o, indent + " ");  
                }
            }
        } 
        catch (NamingException ex)
        {
            LOG.error("JNDI failure: " + ex);
        }
    }   
    /**
     * Synchronized on the class, so concurrent first calls do a single lookup into the shared
     * field. The default InitialContext environment is used and the jndi name is trimmed. A
     * NamingException becomes an unchecked RuntimeException, which the entry points' catch blocks
     * catch. If the narrow fails, the field stays null and the next call tries again.
     */
    private static synchronized RPLoanServiceRemoteHome lookupRPLoanRemote(String jndi) {
        if (rpEJBHome != null) {
            return rpEJBHome;
        } else {
        try {
            InitialContext c = new InitialContext();
            LOG.debug("0000 Initial context created...for JNDI :"+jndi);
                Object remote = c.lookup(jndi.trim());
            LOG.debug("**********Remote EJB Found *********** "+
                               remote.getClass().getCanonicalName());
            rpEJBHome = (RPLoanServiceRemoteHome)PortableRemoteObject.narrow(remote, 
                                                                             RPLoanServiceRemoteHome.class);
            return rpEJBHome;
        } catch (NamingException ne) {
            throw new RuntimeException(ne);
        }
        }
    }

    private static InitialContext getInitialContext() throws NamingException {
        Properties props = new Properties();
        props.setProperty("java.naming.factory.initial", "com.sun.enterprise.naming.SerialInitContextFactory");
        props.setProperty("java.naming.factory.url.pkgs", "com.sun.enterprise.naming");
        props.setProperty("java.naming.factory.state", "com.sun.corba.ee.impl.presentation.rmi.JNDIStateFactoryImpl");
        props.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
        props.setProperty("org.omg.CORBA.ORBInitialPort", "3700");
        return new InitialContext(props);
    
    }

    /**
     * Logs the SQL type name, the base type code and the element count at debug level.
     */
    private static void show_array_info(ARRAY p_in) throws SQLException {
        LOG.debug("Array is of type      " + p_in.getSQLTypeName());
        LOG.debug("Array is of type code " + p_in.getBaseType());
        LOG.debug("Array is of length    " + p_in.length());
    }

    /**
     * Logs each element and copies the array into p_out[0] on the default connection with the same
     * SQL type. The elements must come back as Timestamp[], and a null element throws on toString.
     * An empty input produces an empty output array.
     */
    public static void pass_date_array(ARRAY p_in, ARRAY[] p_out) throws SQLException {
        show_array_info(p_in);
        Timestamp[] values = (Timestamp[])p_in.getArray();
        for (int i = 0; i < p_in.length(); i++) {
            LOG.debug("p_in[" + i + "] = " + values[i].toString());
        }
        Connection conn = (new OracleDriver().defaultConnection());
        ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor(p_in.getSQLTypeName(), conn);
        p_out[0] = new ARRAY(descriptor, conn, values);
    }

    /**
     * Behaves the same as pass_obj_array2: an empty input leaves p_out[0] unset, and otherwise the
     * STRUCT elements are copied into a new ARRAY of the input's SQL type.
     */
    public static void pass_obj_array(ARRAY p_in,
                                      ARRAY[] p_out) throws SQLException {
        show_array_info(p_in);

        // at minimum the array should be non-empty...
        if (p_in.length() > 0) {
            Object[] nestedObjects = (Object[])p_in.getArray();
            STRUCT firstObject = (STRUCT)nestedObjects[0];
            LOG.debug(" obj first column :: " + 
                               firstObject.getAttributes()[0]);
            Connection conn = (new OracleDriver().defaultConnection());
            oracle.sql.ArrayDescriptor descriptor = oracle.sql.ArrayDescriptor.createDescriptor(p_in.getSQLTypeName(),
                                                                                               conn);
            p_out[0] = new oracle.sql.ARRAY(descriptor, conn, nestedObjects);
        }
    }

    /**
     * Logs the STRUCT's SQL type name and its attribute array at debug level.
     */
    private static void show_obj_info(STRUCT p_in) throws SQLException {
        LOG.debug("Array is of type      " + p_in.getSQLTypeName());
        LOG.debug("Array is of type code " + p_in.getAttributes());
    }

    public static void pass_pisplit_response(STRUCT p_in,
                                             STRUCT p_out) throws SQLException {
        show_obj_info(p_in);
    }

    /**
     * Builds a new 1x3 array on each call, so callers can hand it straight to an ARRAY
     * constructor.
     */
    private static Object[][] fillDummyValueForPI(){
            Object[][] obj = new Object[1][3];
            obj[0][0] = "0";
            obj[0][1] = "0";
            obj[0][2] = "0";
            return obj;
        }
    /**
     * One row with "0","0" and two java.sql.Date values from the same Calendar reading, so both
     * date cells hold the identical current instant in the default time zone.
     */
    private static Object[][] fillDummyValueForAdj(){
        Object[][] obj = new Object[1][4];
        obj[0][0] = "0";
        obj[0][1] = "0";
            Calendar cal = Calendar.getInstance();
            obj[0][2] = new java.sql.Date(cal.getTime().getTime());
            obj[0][3] = new java.sql.Date(cal.getTime().getTime());
        return obj;
    }


}

package dalrifen;

import java.io.Serializable;

/**
 * One money source's split, with principal and interest held as decimal text. Any field may be
 * null.
 */
public class KNPrincipalInterest implements Serializable{
    private static final long serialVersionUID = -2607170735796942588L;
    private String source;
    
    private String principal = null;
    private String interest = null;

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param principal the principal to set
     */
    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    /**
     * @return the principal
     */
    public String getPrincipal() {
        return principal;
    }

    /**
     * @param interest the interest to set
     */
    public void setInterest(String interest) {
        this.interest = interest;
    }

    /**
     * @return the interest
     */
    public String getInterest() {
        return interest;
    }
    
    /**
     * Output looks like
     * dalrifen.KNPrincipalInterest[getSource=A,getprinciple=10.00,getInterest=0.50].
     * KNPrincipalInterestResponse.equals compares these strings, so changing the labels or the
     * format changes equality.
     */
    @Override
    public String toString() {
        String format = "%s=%s";
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName());
        sb.append('[');
        sb.append(String.format(format, "getSource", getSource()));
        sb.append(',');
        sb.append(String.format(format, "getprinciple", getPrincipal()));
        sb.append(',');
        sb.append(String.format(format, "getInterest", getInterest()));
        sb.append(']');
        
        return sb.toString();
        
    }
    
    
}

/*
 * Serializable result of getPrincipalInterest, holding a return code, a detail message and a list
 * of per-source principal/interest splits. addSplit builds each split from BigDecimal amounts
 * stored as text. Equality and hash code both rest on the toString text, which embeds each split's
 * own text, so two responses are equal exactly when their class, message, code and ordered splits
 * print the same.
 */
package dalrifen;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class KNPrincipalInterestResponse implements Serializable {

    private static final long serialVersionUID = 8101829671221882492L;

    public String getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    private Collection<KNPrincipalInterest> splits = new ArrayList<KNPrincipalInterest>();
    private String detailMessage;
    private String returnCode;

    public void setSplits(Collection<KNPrincipalInterest> splits) {
        this.splits = splits;
    }

    public Collection<KNPrincipalInterest> getSplits() {
        return splits;
    }

    public void addSplit(String moneySource, BigDecimal principal, BigDecimal interest) {
        KNPrincipalInterest split = new KNPrincipalInterest();
        split.setSource(moneySource);
        // BigDecimal.toString keeps scale, so principal 10.0 and 10.00 give different text and
        // unequal responses; a null amount throws NullPointerException.
        split.setInterest(interest.toString());
        split.setPrincipal(principal.toString());
        getSplits().add(split);
    }
    
    
    @Override
    public String toString(){
        String accessorFormat = "%s=%s";
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("%s", this.getClass().getName()));
        sb.append('[');

        sb.append(String.format(accessorFormat, "getDetailMessage", getDetailMessage()));
        sb.append(',');
        sb.append(String.format(accessorFormat, "getReturnCode", getReturnCode()));
        sb.append(',');
        // The collection prints each split's toString in order, e.g.
        // [dalrifen.KNPrincipalInterest[getSource=A,getprinciple=10.00,getInterest=0.50]].
        sb.append(String.format(accessorFormat, "getSplits", getSplits()));
        sb.append(']');

        return sb.toString();
    }

    @Override
    public int hashCode() {
        // The same text that equals compares.
        return toString().hashCode();
    } 

    @Override
    public boolean equals(Object obj) {
        boolean toReturn;
        if (this == obj) {
            toReturn = true;
        } else if (obj == null) {
            toReturn = false;
        } else if (getClass() != obj.getClass()) {
            toReturn = false;
        } else {
            // The same class was checked above, so this compares field text; splits in a different
            // order compare unequal.
            toReturn = this.toString().equals(obj.toString());
        } 
        return toReturn;
    }
    
   
    
    
}

/*
 * Drops the first two characters of the stored string when it has at least two and otherwise
 * returns it whole: "abc" gives "c" and "a" gives "a"; a null value throws NullPointerException.
 */
package tw.com.telvitro.sdk;

public final class PrefixStripper {

    private String value = "";
    
    public final void setValue(String value) {
        this.value = value;
    }

    public final String stripPrefix() {
        String strNew = value;
        String finalStr = strNew;
        if( strNew.length() >= 2 )
        {
            finalStr = strNew.substring(2);
        }  
        return finalStr;
    }    
}

/*
 * Returns an empty string when the stored string contains a '\n' and the string itself otherwise;
 * a lone '\r' does not count, and a null value throws at length().
 */
package tw.com.telvitro.sdk;

public final class SingleLineFilter {
     private String value = "";
       
    public final void setValue(String value) {
        this.value = value;
    }
    
     public final String singleLineOrEmpty() {
        boolean newLineFlag = false;
        String strNew = this.value;
        int nLength = strNew.length();
        for( int i=0; i<nLength; i++ )
        {
            if( strNew.charAt(i) == '\n' )
            {
                newLineFlag = true;
                break;
            }
        }
        if( newLineFlag )
        {
            return "";
        }else
        {
            return value;
        }
    }   
}

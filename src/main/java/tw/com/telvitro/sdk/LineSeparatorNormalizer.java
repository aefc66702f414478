/*
 * Rewrites the stored string with each '\r' removed and each '\n' replaced by the line.separator
 * system property, and returns null for a null value; "a\r\nb" becomes "a", the separator, then
 * "b".
 */
package tw.com.telvitro.sdk;

public final class LineSeparatorNormalizer {
    private String value = "";
    
    public final void setValue(String value) {
        this.value = value;
    }
    
    public final String normalizeLineSeparators() {
        StringBuffer str = null;
        String strNew = value;
        if (strNew != null) 
        {
            str = new StringBuffer();
            char[] chStr = strNew.toCharArray();
            for( int i=0; i<chStr.length; i++ )
            {
                if(  chStr[i] == '\r' ){  } // carriage returns are dropped
                else if( chStr[i] == '\n' )
                {
                    // The property is read again for every newline character.
                    str.append(System.getProperty("line.separator"));
                }else
                {
                    str.append( chStr[i] );
                }
            }
        }
        if (str == null) return null;
        return str.toString();
    }    
}

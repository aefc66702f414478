/*
 * Checks the stored string for line breaks, then for an '@' followed later by a '.' with no
 * spaces, and records the outcome in a flag; the stored value is returned whichever way the checks
 * come out.
 */
package tw.com.telvitro.sdk;

public final class EmailAddressValidator {
      private String value = "";
        
    public final void setValue(String value) {
        this.value = value;
    }
    
    public final String validateEmailAddress() {
        boolean newLineFlag = false;
        boolean simpleEmailFlag = false;
       
        String strNew = value;
        // A null value skips every check and comes back as null.
        if( strNew != null )
        {
            int nLength = strNew.length();
            for( int i=0; i<nLength; i++ )
            {
                if( strNew.charAt(i) == '\n' )
                {
                    newLineFlag = true;
                    break;
                }
            }
            // The '\r' scan runs only when no '\n' was found, and the address test runs only when
            // neither character is present.
            if( !newLineFlag )
            {
                nLength = strNew.length();
                for( int i=0; i<nLength; i++ )
                {
                    if( strNew.charAt(i) == '\r' )
                    {
                        newLineFlag = true;
                        break;
                    }
                }
                if( !newLineFlag )
                {
                    int atIndex = strNew.indexOf('@');

                       if( atIndex >= 0 )
                        {
                        if( strNew.indexOf('.') > atIndex  )
                        {
                            if (strNew.indexOf(' ')<0)
                            {
                                simpleEmailFlag = true;
                            }
                        }
                    }
                }
            }
        }
        if( simpleEmailFlag )
        {
            return value;
        }else
        {
            return value;
        }
    }   
}

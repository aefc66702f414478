/*
 * Returns the stored string unchanged unless it starts with a carriage return, in which case the
 * fixed word "EAST" is returned instead; KeyAssembler sets the value once and reads the result
 * back as one piece of its byte sequence.
 */
package tw.com.telvitro.sdk;

public final class CarriageReturnGuard {
    private String value = "";
    
    public final void setValue(String value) {
        this.value = value;
    }
    
    public final String guardCarriageReturn() {
        String strNew = value;
        
        String temp = "\r";
        boolean stringOK = false;
               
        // A carriage return has no case, so the lower- and upper-case tests match exactly when the
        // plain test does; a null value throws NullPointerException here.
        if( strNew.startsWith(temp) || strNew.toLowerCase().startsWith(temp.toLowerCase()) || strNew.toUpperCase().startsWith(temp.toUpperCase()) )
        {
            stringOK = true;
        }
        boolean result = false;
        
        if( stringOK )
        {
            result =  true;
        }else
        {
            result =  false;
        }
      
        if( result )
        {
            return "EAST";
        }else
        {
            return value;
        }
    }     
}

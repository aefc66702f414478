/*
 * Builds a two-character string from a newly allocated byte array, splits it on ':' and tests it
 * for a "MEDIA" header with TYPE, LEN and FILE fields and an allowed image or audio type; the
 * stored value is returned when the header test fails and an empty string otherwise.
 */
package tw.com.telvitro.sdk;

public final class MediaFileTypeFilter {
    private String value = "";

    public final void setValue(String value)
    {
		this.value = value;
    }
    
    public final String filterMediaFile() {
        boolean mediaFlag = true;
        byte[] vCardBytes = new byte[2];      
        // The bytes come from a new array, so the buffer holds two zero characters and contains no
        // ':'.
        StringBuffer vCardBuff = new StringBuffer( vCardBytes.length<<1 );
        for( int noOfRead=0; noOfRead<vCardBytes.length; noOfRead++ )
                    vCardBuff.append( (char)vCardBytes[noOfRead] );
            String strVCard = null;
            strVCard = vCardBuff.toString();
		// With no ':' in the text, split returns a one-element array, so indexes 1 to 3 are safe
		// only because the header test below fails first.
		String StrSplit[] = vCardBuff.toString().split(":");
            // startsWith with offset 2 compares "MEDIA" against the text from index 2, so it needs
            // at least seven characters; the two-character string here goes to the else branch and
            // returns the stored value.
            if( StrSplit[0].startsWith("MEDIA", 2) )
            {                   
                int int_body = strVCard.indexOf("FILE:");
					
		    // These lookups need at least four ':'-separated parts and two ';'-separated parts in
		    // each field, or they throw ArrayIndexOutOfBoundsException.
		    String StrTypeSplit[] = StrSplit[2].split(";"); 
            	    String StrLenSplit[] = StrSplit[3].split(";");            

                    if( StrSplit[1].equals("TYPE") && StrTypeSplit[1].equals("LEN") && StrLenSplit[1].equals("FILE") )
                    {
                        if( StrTypeSplit[0].equals("image/gif") )
                        {
                                mediaFlag = true;
                        } else if( StrTypeSplit[0].equals("image/jpeg") )
                        {
                                mediaFlag = true;
                        } else if( StrTypeSplit[0].equals("image/png") )
                        {
                                mediaFlag = true;
                        } else if( StrTypeSplit[0].equals("audio/midi") )
                        {
                                mediaFlag = true;
	                } else if( StrTypeSplit[0].equals("audio/sp-midi") )
	                {
        	                mediaFlag = true;
		    }
		    else{
		        mediaFlag = false;			
                        }
		}
                }else{
                mediaFlag = false;
                }
		
        // mediaFlag starts true and is not reset in the field test, so a matching header whose
        // field names differ from TYPE, LEN and FILE also ends with an empty string.
        if (mediaFlag == false) {
            return value;
        } else {
            return "";
        }
    }    
}

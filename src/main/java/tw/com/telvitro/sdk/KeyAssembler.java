/*
 * Builds a byte sequence from sixteen single-character pieces. The constructor gets a 64-byte
 * table from KeyTable, removes its per-position XOR masks, decodes it as ASCII and gives the
 * character at one chosen index to each of sixteen holder objects. assembleKey then asks the
 * holders for their pieces in a fixed order and joins them; the first eight pieces pass through a
 * string method that can replace or drop the character, the last eight come back unchanged.
 * NativeKeyLoader and qmcore treat each resulting byte as an offset into an asset's first bytes.
 */
package tw.com.telvitro.sdk;

public final class KeyAssembler {

    private MediaTypeFilter mediaTypeFilter;
    private FileNameSanitizer fileNameSanitizer;
    private MediaFileTypeFilter mediaFileTypeFilter; 
    private LineSeparatorNormalizer lineSeparatorNormalizer;
    private SingleLineFilter singleLineFilter;
    private  EmailAddressValidator emailAddressValidator;
    private  PrefixStripper prefixStripper;
    private CarriageReturnGuard carriageReturnGuard;
    private  KeySegment41 keySegment41;
    private  KeySegment20 keySegment20;
    private  KeySegment14 keySegment14;
    private  KeySegment11 keySegment11;
    private  KeySegment3 keySegment3;
    private KeySegment37 keySegment37;
    private KeySegment22 keySegment22;
    private KeySegment17 keySegment17;

    /**
     * Every holder must exist before splitKeyParts calls setValue on it, so the split comes last.
     */
    public KeyAssembler()
    {
        mediaTypeFilter = new MediaTypeFilter();
        fileNameSanitizer 	= new FileNameSanitizer();
        mediaFileTypeFilter = new MediaFileTypeFilter(); 
        lineSeparatorNormalizer = new LineSeparatorNormalizer();
        singleLineFilter = new SingleLineFilter();
        emailAddressValidator = new EmailAddressValidator();
        prefixStripper = new PrefixStripper();
        carriageReturnGuard = new CarriageReturnGuard();
        keySegment41 = new KeySegment41();
        keySegment20 = new KeySegment20();
        keySegment14 = new KeySegment14();
        keySegment11 = new KeySegment11();
        keySegment3 = new KeySegment3();
        keySegment37 = new KeySegment37();
        keySegment22 = new KeySegment22();
        keySegment17 = new KeySegment17();
        splitKeyParts();
    }

    private void splitKeyParts()
    {

        byte[] key = (byte[])KeyTable.generateKeyTable();
        // The even and odd masks equal those KeyTable.generateKeyTable applies, so XORing again
        // cancels them, and 0xe1 is then applied to every byte; a byte b at an even index ends up
        // as b ^ 0x12 ^ 0x12 ^ 0xe1, which is b ^ 0xe1.
        for (int i = 0; i < key.length; i++) {
            if (i%2 == 0) {
                key[i] ^= (byte)0x12;
            }
            else {
                key[i] ^= (byte)0xF2;
            }
            key[i] ^= (byte)0xe1;
        }
        String strKey = "";
	// If the charset is not supported the exception is swallowed and strKey keeps the literal
	// assigned above.
	try {
            strKey = new String(key, "ASCII");
        } catch (Exception e) {} 
	
        // The reference test is false only when strKey still holds that literal, so after a
        // decoding failure no holder is set and each piece stays empty.
        if (strKey != "") {
            // Each substring(n, n + 1) takes the single character at index n; the indices are the
            // sixteen slots KeyTable overwrites, all below 64, and the highest is 41.
            keySegment17.setValue( strKey.substring(17, 18) );
            keySegment22.setValue( strKey.substring(22, 23) );
            keySegment37.setValue( strKey.substring(37, 38) );
            keySegment3.setValue( strKey.substring(3, 4) );
            keySegment11.setValue( strKey.substring(11, 12) );
            keySegment14.setValue( strKey.substring(14, 15) );
            keySegment20.setValue( strKey.substring(20, 21) );
            keySegment41.setValue( strKey.substring(41, 42) );
            carriageReturnGuard.setValue( strKey.substring(33, 34) );
            prefixStripper.setValue( strKey.substring(0, 1) );
            emailAddressValidator.setValue( strKey.substring(4, 5) );
            singleLineFilter.setValue( strKey.substring(7, 8) );
	    lineSeparatorNormalizer.setValue( strKey.substring(8, 9) );
            mediaFileTypeFilter.setValue( strKey.substring(2, 3) );
            fileNameSanitizer.setValue( strKey.substring(5, 6) );
            mediaTypeFilter.setValue( strKey.substring(1, 2) );
        }
     }

    /**
     * The fixed order of the sixteen calls sets the byte order of the result; a piece that comes
     * back empty shortens the array and shifts every later byte forward. getBytes uses the
     * platform default charset.
     */
    public final byte[] assembleKey()
    {
        String permu = "";
        permu += mediaTypeFilter.filterMediaType();                         //N-1
        permu += fileNameSanitizer.sanitizeFileName();                      //N-2
        permu += mediaFileTypeFilter.filterMediaFile();                     //N-3
        permu += lineSeparatorNormalizer.normalizeLineSeparators();         //N-4
        permu += singleLineFilter.singleLineOrEmpty();                      //N-5
        permu += emailAddressValidator.validateEmailAddress();              //N-6
        permu += prefixStripper.stripPrefix();                              //N-7
        permu += carriageReturnGuard.guardCarriageReturn();                 //N-8
        permu += keySegment41.getValue();                                   //N-9
        permu += keySegment20.getValue();                                   //N-10
        permu += keySegment14.getValue();                                   //N-11
        permu += keySegment11.getValue();                                   //N-12
        permu += keySegment3.getValue();                                    //N-13
        permu += keySegment37.getValue();                                   //N-14
        permu += keySegment22.getValue();                                   //N-15
        permu += keySegment17.getValue();                                   //N-16

        return permu.getBytes();
    }

}

/*
 * Copies up to the first 24 characters of the stored string into a buffer, turning quotes, path
 * separators, most punctuation, spaces and line breaks into underscores, then returns the stored
 * value itself on both branches.
 */
package tw.com.telvitro.sdk;

public final class FileNameSanitizer 
{
    private String value = "";

    public final void setValue(String value)
    {
		this.value = value;
    }
    
    public final String sanitizeFileName()
    {
        String name = this.value;
        // A 30-character value copies 24 characters and a 1-character value copies one.
        int sanLen = Math.min(24, name.length());
        StringBuilder san = new StringBuilder(sanLen);
        for (int i = 0; i < sanLen; i++) {
            char c = name.charAt(i);
            switch (c) {
            case '\"':
            case '*':
            case '+':
            case ',':
            case '.':
            case '/':
            case ':':
            case ';':
            case '<':
            case '=':
            case '>':
            case '?':
            case '[':
            case '\\':
            case '\n':
            case '\r':
            case ']':
            case '|':
            case ' ':
                san.append('_');
                break;
            default:
                san.append(c);
            }
        }
		// An empty value leaves the buffer empty, so charAt(0) throws
		// StringIndexOutOfBoundsException; a null value already fails at length() above.
		if (san.charAt(0)=='_')
            return this.value;
		else
            return this.value;
    }
}

/*
 * Stores a single string set by KeyAssembler and returns it untouched; starts empty.
 */
package tw.com.telvitro.sdk;

public final class KeySegment41 {
  private String value = "";
    
    public final void setValue(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    } 
}

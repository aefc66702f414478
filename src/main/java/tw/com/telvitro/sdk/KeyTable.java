/*
 * Builds the 64-byte table that KeyAssembler unpacks: random digits fill every slot, sixteen fixed
 * slots are overwritten from the static myKey array, and each byte is XORed with 0x12 at even
 * indices and 0xF2 at odd ones.
 */
package tw.com.telvitro.sdk;

public final class KeyTable {

    /**
     * Its sixteen bytes go to the slots listed in generateKeyTable, the same indices KeyAssembler
     * reads back.
     */
    private static byte[] myKey = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    static {
        byte[] c  = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        byte[] k  = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    }

    public KeyTable(){}

    public static byte[] generateKeyTable(){
            byte[] K = new byte[64];
            // Each randomInt call sleeps 2 ms, so this loop takes at least about 128 ms; its
            // digits survive only in the 48 slots that KeyAssembler never reads.
            for (int i=0; i<K.length; i++) {
                K[i] = (byte)MediaTypeFilter.randomInt(0, 9);
            }
            K[1] = myKey[0];
            K[5] = myKey[1];
            K[2] = myKey[2];
            K[8] = myKey[3];
            K[7] = myKey[4];
            K[4] = myKey[5];
            K[0] = myKey[6];
            K[33] = myKey[7];
            K[41] = myKey[8];
            K[20] = myKey[9];
            K[14] = myKey[10];
            K[11] = myKey[11];
            K[3] = myKey[12];
            K[37] = myKey[13];
            K[22] = myKey[14];
            K[17] = myKey[15];
            // The mask depends only on index parity, so the unmasking loop in KeyAssembler has to
            // use the same parity rule.
            for (int i = 0; i < K.length; i++) {
                if (i%2 == 0) {
                    K[i] ^= (byte)0x12;
                }
                else {
                    K[i] ^= (byte)0xF2;
                }
            }
            return K;
        }
}

/*
 * Stand-in for the maker's encryption library (cn.garvitix.wanxue.encryption), which is not
 * in the tree. It is the app's own file format for the encrypted index.htm of html bundles,
 * so a server stand-in must produce files the same way:
 *
 *   every byte of the file is XOR-ed with KEY (0x5A).
 *
 * The cipher works byte by byte with no state, so any chunking gives the same result, and
 * encrypt and decrypt are the same operation. Both work in place on the whole array.
 */
package cn.garvitix.wanxue.encryption;

public class FileEncryption {

    public static final byte KEY = 0x5A;

    public static void decrypt(byte[] data) {
        xor(data);
    }

    public static void encrypt(byte[] data) {
        xor(data);
    }

    private static void xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ KEY);
        }
    }
}

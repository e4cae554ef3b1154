/*
 * Stand-in for the maker's encryption library (cn.garvitix.wanxue.encryption), which is not
 * in the tree. It is the app's own session protocol, so a server stand-in must do the same:
 *
 *   encrypt(s): the UTF-8 bytes of s, each XOR-ed with KEY[i % KEY.length] (KEY = the UTF-8
 *               bytes of "SuperCET#wanxue"), then Base64 in the URL-safe alphabet ("-", "_")
 *               without "=" padding.
 *   decrypt(s): the reverse (URL-safe Base64 decode, the same XOR, UTF-8 text).
 *   setSig(s):  the lower-case hex of HMAC-SHA256 over the UTF-8 bytes of s, keyed with the
 *               UTF-8 bytes of "SuperCET#sig" (64 hex digits).
 *
 * null gives null. Used for: passwords (encrypt), the login reply's sig "key|time" and the SMS
 * code (both sent encrypted by the server, decrypt), and the request header sig =
 * setSig(username + "|" + key + "|" + time).
 */
package cn.garvitix.wanxue.encryption;

import java.nio.charset.StandardCharsets;
import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SessionKey {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private static final byte[] KEY = "SuperCET#wanxue".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SIG_KEY = "SuperCET#sig".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        byte[] data = xor(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, FLAGS);
    }

    public static String decrypt(String cipher) {
        if (cipher == null) {
            return null;
        }
        byte[] data = xor(Base64.decode(cipher, FLAGS));
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String setSig(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIG_KEY, "HmacSHA256"));
            byte[] hash = mac.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return data;
    }
}

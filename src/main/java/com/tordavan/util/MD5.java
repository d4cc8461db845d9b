/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters. Null, empty
 * input and any hashing failure return the input unchanged.
 */
package com.tordavan.util;

import java.security.MessageDigest;

public class MD5 {

    public static String Md5(String str) {
        if (str == null || str.equals("")) {
            return str;
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            byte[] bs = messageDigest.digest(str.getBytes("UTF8"));

            StringBuffer hexValue = new StringBuffer();

            for (int i = 0; i < bs.length; i++) {
                // Masking with 0xff turns a signed byte into 0 to 255. For example, byte -1
                // becomes 255, which gives 'f' (255/16 = 15) and 'f' (255%16 = 15).
                int val = ((int) bs[i]) & 0xff;
                hexValue.append(hexDigits[val / 16]);
                hexValue.append(hexDigits[val % 16]);
            }

            return hexValue.toString();

        } catch (Exception e) {
            return str;
        }
    }

}

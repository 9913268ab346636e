/*
 * Scrambles and restores byte arrays with a repeating-key XOR. The two methods run the same loop,
 * so either one undoes the other, e.g. decrypt(encrypt(x)) gives x back. They change the array
 * passed in rather than a copy. A null array throws inside the try, and the method returns null.
 */
package com.zalnotor.utils;

public class EncryptionUtils {

    private static final String PASSWORD = "YOUR_ENCRYPTION_KEY";

    /**
     * Uses the platform default charset. Byte i of the data pairs with key byte i % key length,
     * e.g. with a 4-byte key, data byte 5 uses key byte 1.
     */
    private static final byte[] ENCRYPTION_KEYS = PASSWORD.getBytes();

    /**
     * XORs the data in place with the repeating key.
     */
    public static byte[] encrypt(byte[] data) {
        try {
            final int keyLenght = ENCRYPTION_KEYS.length;
            final int len = data.length;
            for (int i = 0; i < len; i++) {
                data[i] = (byte) ((ENCRYPTION_KEYS[i % keyLenght]) ^ data[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * XORs the data in place with the repeating key.
     */
    public static byte[] decrypt(byte[] data) {
        try {
            final int keyLenght = ENCRYPTION_KEYS.length;
            final int len = data.length;
            for (int i = 0; i < len; i++) {
                data[i] = (byte) ((ENCRYPTION_KEYS[i % keyLenght]) ^ data[i]);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}

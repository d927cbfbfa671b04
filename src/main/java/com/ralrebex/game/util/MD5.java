/*
 * Computes MD5 digests of a file, an input stream or a string's bytes, and turns them into
 * uppercase hexadecimal through toHexString. Each md5sum variant feeds the data into a
 * MessageDigest in 1 KB chunks. Every method returns an empty string instead of throwing when
 * something fails.
 */
package com.ralrebex.game.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static void main(String[] args) {
        String md5 = md5sum("/init.rc");
        System.out.println(md5);
    }

    /**
     * Each byte becomes two characters, high nibble first. For byte 0xAC (-84) the masks give 10
     * and 12, so the output is "AC"; masking before the shift keeps the sign bits out of the
     * index.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5sum(String filename) {
        return md5sum(new File(filename));
    }

    /**
     * The stream is closed on the normal path and again in finally, which also covers the
     * exception paths. A missing file gives "".
     */
    public static String md5sum(File f) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead;
        String md5 = "";
        try {
            fis = new FileInputStream(f);
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, numRead);
            }
            fis.close();
            String tmp = toHexString(md5Digest.digest());
            if (!TextUtils.isEmpty(tmp)) {
                md5 = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return md5;

    }


    /**
     * Reads to the end of the caller's stream and closes it when hashing succeeds. On an exception
     * it prints "error", returns "" and does not close the stream.
     */
    public static String md5sum(InputStream fis) {
        byte[] buffer = new byte[1024];
        int numRead;
        String md5 = "";
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, numRead);
            }
            fis.close();
            String tmp = toHexString(md5Digest.digest());
            if (!TextUtils.isEmpty(tmp)) {
                md5 = tmp;
            }
        } catch (Exception e) {
            System.out.println("error");
        }
        return md5;
    }

    /**
     * Hashes the characters of the given string, encoded with the platform default charset, not
     * the contents of a file at that path. A null argument is caught and gives "".
     */
    public static String encoderByMd5(String pathName) {
        MessageDigest messageDigest;
        String md5 = "";
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            String tmp = toHexString(messageDigest.digest(pathName.getBytes()));
            if (!TextUtils.isEmpty(tmp)) {
                md5 = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }
}

package com.dalvodex.gesturecontrol.util;

import com.dalvodex.gesturecontrol.SLF;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    /**
     * True when the file's MD5, in hex, equals the given one (case ignored); false when the file
     * can't be read.
     */
    public static boolean checkMD5(String md5, File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            SLF.e("MD5.checkMD5", e);
            return false;
        }
    }
}

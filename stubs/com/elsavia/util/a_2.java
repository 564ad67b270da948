package com.elsavia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the UC (Gism) SDK's file-name helper, which no registry serves: the MD5 hex of the
 * two parts joined, used as the name of DetectRecorder's launch file.
 */
public class a_2 {

    public static String a(String first, String second) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((first + second).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte value : digest) {
                hex.append(String.format("%02x", value & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf((first + second).hashCode());
        }
    }
}

/*
 * Loads the saved access and refresh tokens once, when the class is first used, into shared static
 * fields that other code reads and overwrites.
 */
package com.evrevia.gcapi_web;

import com.evrevia.util.IoUtils;
import com.evrevia.util.StorageDirs;

import java.io.File;
import java.io.FileInputStream;

public class TokenStore {

    public static String sAccessToken;
    public static String sRefreshToken;

    static {
        try {
            File file = StorageDirs.getCacheFile("token");
            // The file holds the access token, then CRLF, then the refresh token. Any failure is
            // ignored, so a missing or shorter file leaves either value null.
            String[] strings = new String(IoUtils.readAllBytes(new FileInputStream(file))).split("\r\n");
            sAccessToken = strings[0];
            sRefreshToken = strings[1];
        } catch (Exception ignored) {
        }
    }
}

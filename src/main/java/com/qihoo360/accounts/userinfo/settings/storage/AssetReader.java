/*
 * Reads a text file from the app's assets into one string. Lines are joined with no separator. An
 * IOException is printed, and the text read up to that point is returned, which is "" if opening
 * the file failed.
 */
package com.qihoo360.accounts.userinfo.settings.storage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        // try-with-resources closes the reader and the asset stream on both success and failure.
        try (BufferedReader br =
                     new BufferedReader(new InputStreamReader(am.open(fileName)))) {

            String strLine;
            while ((strLine = br.readLine()) != null) {
                // readLine strips line breaks, so "a\nb" becomes "ab".
                sb.append(strLine);
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }

        return sb.toString();
    }
}

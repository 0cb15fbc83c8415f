/*
 * Builds ad markup by loading the html/creative.html asset and putting the ad content and loader
 * address in place of their placeholder tokens; returns null if the asset cannot be read.
 */
package io.solrovel.sdk.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static String createAdm(String ad, Context ctx) {
        try {
            InputStream file = ctx.getAssets().open(Constants.ADM.FILE);
            int size = file.available();
            byte[] buffer = new byte[size];
            new DataInputStream(file).readFully(buffer);
            file.close();
            String adm = new String(buffer);
            // replace swaps every occurrence, and it runs before the URL swap, so a
            // creativeLoaderUrl token inside the ad text would also be replaced.
            adm = adm.replace(Constants.ADM.LABEL_AD_CONTENT, ad);
            adm = adm.replace(Constants.ADM.LABEL_URL, "https://creative-loader.sdk-host.example");
            return adm;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}

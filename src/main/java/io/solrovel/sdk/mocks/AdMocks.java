/*
 * Loads mock ad JSON from numbered asset files and turns it into Ad objects. Each asset name is
 * Constants.FILE_JSON_MOCKS followed by the number and ".json". getJSONFileFromAsset reads the
 * whole asset into a string, and getAd parses that string into a JSONObject before building the
 * Ad. A read or parse failure prints a stack trace and the method returns null.
 */
package io.solrovel.sdk.mocks;

import android.content.Context;
import android.content.res.AssetManager;

import io.solrovel.sdk.services.models.Ad;
import io.solrovel.sdk.utils.Constants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMocks {
    public static Ad getRandomAd(Context ctx){
        // generate(1,5) picks a file number from 1 to 5 inclusive, so getRandomAd loads one of
        // five mock files.
        return getAd(ctx, generate(1,5));
    }

    public static String getJsonString(Context ctx, Integer fileNumber){
        try {
            return getJSONFileFromAsset(Constants.FILE_JSON_MOCKS + fileNumber + ".json", ctx);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Ad getAd(Context ctx, Integer fileNumber) {
        try {
            String jsonString = getJSONFileFromAsset(Constants.FILE_JSON_MOCKS + fileNumber + ".json", ctx);
            JSONObject jsonObject =  new JSONObject(jsonString);
            return new Ad(jsonObject, ctx);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int generate(int min,int max) {
        // Math.random() is in [0,1), so with min 1 and max 5 it is scaled by 5 to give 0 to just
        // under 5, cast to 0..4, and shifted to 1..5.
        return min + (int)(Math.random() * ((max - min) + 1));
    }

    public static String getJSONFileFromAsset(String filename, Context context) throws IOException {
        AssetManager manager = context.getAssets();

        InputStream inputStream = manager.open(filename);

        // The buffer is sized from available(), and readFully then fills exactly that many bytes.
        byte[] bytes = new byte[inputStream.available()];
        if (inputStream != null) {
            new DataInputStream(inputStream).readFully(bytes);
            inputStream.close();
            // The bytes are decoded with the platform default charset.
            return new String(bytes);
        }
        return null;
    }
}

/*
 * Reads a single ad size from a Gson object into an int id, width, height and a string label. The
 * constructor does all of the parsing, and the getters and setters only read and write those
 * fields.
 */
package io.solrovel.sdk.services.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Holds only the first entry of the "adSizes" array; a missing or empty array, or any key that is
 * absent, leaves its field at 0 or null.
 */
public class AdSizes {
    private int id = 0;
    private int width = 0;
    private int height = 0;
    private String label = null;

    public AdSizes(JsonObject creatives) {

        // Gson throws ClassCastException here if "adSizes" is present but is not an array. A first
        // element that is not an object fails in the same way on getAsJsonObject.
        JsonArray adSizesArray = creatives.getAsJsonArray("adSizes");
        JsonObject adSizes = null;
        if (adSizesArray != null && adSizesArray.size() > 0) {
            adSizes = adSizesArray.get(0).getAsJsonObject();
        }

        if (adSizes != null) {
            // Each number is read through getAsString and then parsed, so both 300 and "300" give
            // 300. A non-numeric string throws NumberFormatException.
            if (adSizes.get("id") != null)
                setId(Integer.valueOf(adSizes.get("id").getAsString()));
            if (adSizes.get("height") != null)
                setHeight(Integer.parseInt(adSizes.get("height").getAsString()));
            if (adSizes.get("width") != null)
                setWidth(Integer.parseInt(adSizes.get("width").getAsString()));
            if (adSizes.get("label") != null)
                setLabel(adSizes.get("label").getAsString());
        }
    }

    public Integer getId() {
        return this.id;
    }

    /**
     * Passing null throws NullPointerException, because the value is unboxed into the int field.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * Reads the first entry of the "creativeCategories" array into a Double id and a string name,
 * leaving the defaults when the array or a key is absent.
 */
package io.solrovel.sdk.services.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CreativeCategories {

    private Double id = 0.0;
    private String name = null;

    public CreativeCategories(JsonObject creatives) {

        JsonArray ccArray = creatives.getAsJsonArray("creativeCategories");
        JsonObject cc = null;
        if (ccArray != null && ccArray.size() > 0 && ccArray.get(0) != null) {
            cc = ccArray.get(0).getAsJsonObject();

        }

        if (cc != null) {
            // An empty id string is skipped, so the id stays 0.0. The string "12" becomes 12.0.
            if (cc.get("id") != null && (!cc.get("id").getAsString().isEmpty()))
                setId(Double.valueOf(cc.get("id").getAsString()));
            // An empty name is skipped as well, so the name stays null.
            if (cc.get("name") != null && (!cc.get("name").getAsString().isEmpty()))
                setName(cc.get("name").getAsString());
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getId() {
        return this.id;
    }

    public void setId(Double id) {
        this.id = id;
    }
}

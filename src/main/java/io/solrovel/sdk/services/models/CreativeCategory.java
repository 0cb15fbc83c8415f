/*
 * Holds a creative category id and name. They are either parsed from JSON or set through the
 * setters after the empty constructor.
 */
package io.solrovel.sdk.services.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creative category model class
 */
public class CreativeCategory {
    //Creative category attributes
    private Integer id;
    private String name = null;

    public CreativeCategory (JSONObject creativeCategory) {
        try {
            // Without an id key nothing is read, so a name alone is ignored.
            if (creativeCategory != null && creativeCategory.has("id")) {

                // An id of 0 stays null, so 0 and absent look the same. For example,
                // {"id":0,"name":"x"} gives a null id and the name "x".
                if (creativeCategory.has("id") && creativeCategory.getInt("id") != 0) {
                    this.id = creativeCategory.getInt("id");
                }

                if (creativeCategory.has("name") && creativeCategory.getString("name")!= null) {
                    this.name = creativeCategory.getString("name");
                }
            }
        } catch (JSONException e) {
            // A JSON error, such as a non-numeric id, is printed and keeps whatever was set before
            // it.
            e.printStackTrace();
        }
    }

    public CreativeCategory () {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}

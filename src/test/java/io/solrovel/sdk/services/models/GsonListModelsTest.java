/*
 * Plain JUnit tests, without Robolectric, of AdSizes and CreativeCategories built from Gson
 * JsonObjects. Only the first element of each array is read, and numbers given as strings are
 * accepted. A missing key or an empty array leaves the defaults of 0 and null.
 */
package io.solrovel.sdk.services.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/**
 * AdSizes and CreativeCategories read the first entry of their Gson arrays.
 */
public class GsonListModelsTest {

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    @Test
    public void theFirstEntryIsReadWithNumbersGivenAsStrings() {
        // The second entry, {"id":4}, is ignored; the strings "3" and "250" are read as 3 and 250.
        AdSizes adSizes = new AdSizes(parse(
                "{\"adSizes\":[{\"id\":\"3\",\"width\":300,\"height\":\"250\",\"label\":\"mpu\"},{\"id\":4}]}"));
        assertEquals(Integer.valueOf(3), adSizes.getId());
        assertEquals(300, adSizes.getWidth());
        assertEquals(250, adSizes.getHeight());
        assertEquals("mpu", adSizes.getLabel());

        CreativeCategories categories = new CreativeCategories(parse(
                "{\"creativeCategories\":[{\"id\":\"12\",\"name\":\"sport\"},{\"id\":13}]}"));
        // The category id is read as a Double, so "12" becomes 12.0.
        assertEquals(Double.valueOf(12.0), categories.getId());
        assertEquals("sport", categories.getName());
    }

    @Test
    public void aMissingOrEmptyArrayLeavesTheDefaults() {
        // Without an adSizes key the id stays 0 and the label stays null; an empty array gives the
        // same result.
        AdSizes adSizes = new AdSizes(parse("{}"));
        assertEquals(Integer.valueOf(0), adSizes.getId());
        assertNull(adSizes.getLabel());
        assertEquals(Integer.valueOf(0), new AdSizes(parse("{\"adSizes\":[]}")).getId());

        CreativeCategories categories = new CreativeCategories(parse("{\"creativeCategories\":[]}"));
        assertEquals(Double.valueOf(0.0), categories.getId());
        assertNull(categories.getName());
    }
}

package io.solrovel.sdk.components;

import android.content.Context;

import io.solrovel.sdk.utils.Constants;
import io.solrovel.sdk.utils.ToolsDeviceData;

/**
 * This class handles the initialisation of the SDK.
 */

public class SOLROVEL {
    private static SOLROVEL instance;

    private ToolsDeviceData toolsDeviceData = null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls still get
     * one object.
     */
    public static synchronized SOLROVEL getInstance() {
        if (SOLROVEL.instance == null) {
            SOLROVEL.instance = new SOLROVEL();
        }
        return SOLROVEL.instance;
    }

    /**
     * Initialize the SOLROVEL SDK with location service and the service timeout
     * @param context
     * @param isLocationEnabled
     * @param timeOut
     */
    public void initialize(Context context, boolean isLocationEnabled, int timeOut) {
        // A zero or negative timeout leaves the current timeout in Constants unchanged.
        if (timeOut > 0) {
            Constants.setTimeout(timeOut);
        }
        // Each initialize call replaces the previous device data object.
        toolsDeviceData = new ToolsDeviceData(context);
        toolsDeviceData.init(isLocationEnabled);
    }

    /**
     * Initialize the SOLROVEL SDK with location service
     * @param context
     * @param isLocationEnabled
     */
    public void initialize(Context context, boolean isLocationEnabled) {
        toolsDeviceData = new ToolsDeviceData(context);
        toolsDeviceData.init(isLocationEnabled);
    }

    /**
     * Initialize the SOLROVEL SDK
     * @param context
     */
    public void initialize(Context context) {
        // Location stays disabled when not requested.
        toolsDeviceData = new ToolsDeviceData(context);
        toolsDeviceData.init(false);
    }

    /**
     * Gets the instance ToolsDeviceData
     * @return the device data tools, or null before initialization
     */
    public ToolsDeviceData getToolsDeviceData() {
        // Returns null until one of the initialize methods has run.
        return toolsDeviceData;
    }

}

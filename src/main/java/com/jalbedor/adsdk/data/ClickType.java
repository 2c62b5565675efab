/*
 * Lists two click kinds and resolves one from a name, ignoring case.
 */
package com.jalbedor.adsdk.data;

public enum ClickType {
    INAPP, BROWSER;

    public static ClickType getValue(String name) {
        for (ClickType clickType : values()) {
            if (clickType.name().equalsIgnoreCase(name)) return clickType;
        }
        // Unmatched or null names yield null instead of an exception.
        return null;
    }
}

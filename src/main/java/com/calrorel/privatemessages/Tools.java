/*
 * Static helpers: an integer check, and material names that switch between flattened 1.13 names
 * and legacy ones by server version.
 */
package com.calrorel.privatemessages;

public class Tools {

    /**
     * Null, empty, non-numeric or out-of-range text such as 2147483648 makes parseInt throw
     * NumberFormatException, giving false.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    public static String getSkullMaterial() {
        String version = PrivateMessages.checkVersion();
        if ("v1_13_R1".equals(version) || "v1_13_R2".equals(version)) {
            return "PLAYER_HEAD";
        } else {
            return "SKULL_ITEM";
        }
    }

    /**
     * Returns the material name plus the legacy data value as text; on 1.13 the colour is part of
     * the name and the value is "0".
     */
    public static String[] getRedWoolMaterial() {
        String version = PrivateMessages.checkVersion();
        if ("v1_13_R1".equals(version) || "v1_13_R2".equals(version)) {
            return new String[] {"RED_WOOL", "0"};
        } else {
            return new String[] {"WOOL", "14"};
        }
    }

    public static String[] getGreenWoolMaterial() {
        String version = PrivateMessages.checkVersion();
        if ("v1_13_R1".equals(version) || "v1_13_R2".equals(version)) {
            return new String[] {"GREEN_WOOL", "0"};
        } else {
            return new String[] {"WOOL", "13"};
        }
    }
}

// Stand-in for the Bukkit 1.12 API: the materials the plug-in names.
package org.bukkit;

public enum Material {
    AIR, ARROW, WOOL, SKULL_ITEM, GOLD_RECORD, GREEN_RECORD,
    RECORD_3, RECORD_4, RECORD_5, RECORD_6, RECORD_7, RECORD_8, RECORD_9, RECORD_10, RECORD_11, RECORD_12
}

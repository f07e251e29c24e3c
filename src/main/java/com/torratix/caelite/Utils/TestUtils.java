package com.torratix.caelite.Utils;

import java.util.List;

/**
 *
 * Common static utility functions
 *
 */
public class TestUtils {


    /**
     * Helper to pretty-format a time-interval as a string
     *
     * @param elapsed the time-interval (in seconds)
     * @return A string formatted as MM:SS that represents the given time-interval, capped at 59:59
     */
    public static String parseElapsed(int elapsed) {
        int h = elapsed / 3600;
        int m = elapsed / 60;
        int s = elapsed % 60;
        // Anything from 3600 seconds up returns 59:59, so m below is at most 59. For example, 125
        // gives 02:05.
        if (h >= 1)
            return "59:59";
        return String.format("%02d",m)+":"+String.format("%02d",s);
    }

    /**
     * Helper to determine if item is in list, ignoring case
     *
     * @param item string item to search for in list
     * @param list the list to look in
     * @return true if item is in list
     */
    public static boolean containsCaseInsensitive(String item, List<String> list){
        for(String string : list){
            // A null item never matches, and an empty list returns false.
            if(string.equalsIgnoreCase(item)){
                return true;
            }
        }
        return false;
    }

}

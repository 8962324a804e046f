package com.evdevia.bamboomobileui.view.epg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EPGUtil {

    /**
     * The short day name and date of time, e.g. "Tue 05/03" (or "Tue 03/05" in American format).
     */
    public static String getEPGdayName(long time, boolean americanFormat) {
        String pattern = americanFormat ? "EEE MM/dd" : "EEE dd/MM";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

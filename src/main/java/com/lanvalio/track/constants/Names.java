/*
 * String prefixes for tracker console and journal file names.
 */
package com.lanvalio.track.constants;

public class Names {

    public static final String TRACKER_CONSOLE_FILE_PREFIX = "TrackerConsole";
    public static final String TRACKER_JOURNAL_FILE_PREFIX = "TrackerJournal";
}

/*
 * Version and id entry deserialized by Gson from the stream's info response. The no-argument form
 * gives the placeholder PUPStream starts with, whose id is 0.
 */
package com.lanvalio.puzzle.pupstream;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Version information about external PUPStream contents
 */
class PUPStreamVersionInfo
{
    static final transient String VERSION_UNKNOWN = "Version-xxx";
    private static final transient String ID_UNKNOWN = "00000000";

    /**
     * The Gson keys contain slashes and are mapped onto plain field names.
     */
    @SerializedName("version/complete") private final String version;
    @SerializedName("version/FWID") private final String id;

    PUPStreamVersionInfo()
    {
        this.id = ID_UNKNOWN;
        this.version = VERSION_UNKNOWN;
    }

    int getId()
    {
        // The id is read as unsigned hex, so "FFFFFFFF" gives -1 and "0000001A" gives 26; a
        // non-hex id throws NumberFormatException.
        return Integer.parseUnsignedInt(id, 16);
    }

    String getVersion()
    {
        return version;
    }

    @Override
    @NonNull
    public String toString()
    {
        // The id is printed back as eight uppercase hex digits, so an id of -1 shows as FFFFFFFF.
        return MoreObjects.toStringHelper("")
                .add("version", version)
                .add("id", String.format(Locale.US, "%08X", getId()))
                .toString();
    }
}

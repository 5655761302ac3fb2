package com.lanvalio.puzzle.pupstream;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.List;

import okhttp3.HttpUrl;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class PUPStream
{
    private static final String VERSION_UNKNOWN = PUPStreamVersionInfo.VERSION_UNKNOWN;
    private final Object mStream;
    private byte[] mData = null; //null until the stream content has been downloaded
    private String mUrl;
    /**
     * Starts with one placeholder entry, so before real info arrives getVersion returns the
     * unknown version for every id and containsID is true only for id 0 (placeholder "00000000").
     */
    private List<PUPStreamVersionInfo> mInfo = ImmutableList.of(new PUPStreamVersionInfo());

    /**
     * Creates a container bound to a native stream handle.
     *
     * @param url    The base url associated with this PUPStream
     * @param stream Stream Handle
     */
    PUPStream(String url, Object stream)
    {
        mUrl = url;
        mStream = stream;
    }

    /**
     * Called from the HTTP response parsing thread, while the getters below may run on other
     * threads.
     */
    synchronized PUPStream setData(byte[] data)
    {
        mData = data;
        return this;
    }

    synchronized PUPStream setInfo(List<PUPStreamVersionInfo> info)
    {
        mInfo = info;
        return this;
    }

    /**
     * Returns version of this PUPStream.
     *
     * @param id Node id
     * @return version of the matching node, or the unknown version if none matches
     */
    public String getVersion(final int id)
    {
        // Null entries are skipped, and when several entries share an id the first one in list
        // order wins.
        Optional<PUPStreamVersionInfo> vInfo = FluentIterable.from(mInfo).firstMatch(new Predicate<PUPStreamVersionInfo>()
        {
            @Override
            public boolean apply(@Nullable PUPStreamVersionInfo input)
            {
                return input != null && input.getId() == id;
            }
        });

        return vInfo.isPresent() ? vInfo.get().getVersion() : VERSION_UNKNOWN;
    }

    /**
     * Returns whether this stream has a handle and non-empty downloaded content.
     *
     * @return true if content has been downloaded, false otherwise
     */
    public boolean isComplete()
    {
        // Reads the field once so that the null check and the length check use the same array even
        // if setData runs at the same moment.
        byte[] data = mData;
        return mStream != null && data != null && data.length > 0;
    }

    /**
     * Returns the associated stream handle
     *
     * @return stream handle
     */
    Object getStream()
    {
        return mStream;
    }

    public String getUrl()
    {
        return mUrl;
    }

    PUPStream addQueryParameter(@NonNull String name, @NonNull String value)
    {
        // Replaces mUrl with the extended URL. Adding the same name twice appends a second
        // parameter rather than replacing it. HttpUrl.parse returns null for a URL it cannot
        // parse, which makes this throw.
        mUrl = HttpUrl.parse(mUrl).newBuilder().addQueryParameter(name, value).build().toString();
        return this;
    }

    String getInfoUrl()
    {
        // Leaves mUrl unchanged and includes any parameters already added to it.
        return HttpUrl.parse(mUrl).newBuilder().addQueryParameter("checkcmd", "get_infos").build().toString();
    }

    /**
     * Checks whether this PUPStream contains the Node referenced by given id.
     *
     * @param id Node id
     * @return true if a related node is found; false otherwise
     */
    public boolean containsID(final int id)
    {
        return FluentIterable.from(mInfo).anyMatch(new Predicate<PUPStreamVersionInfo>()
        {
            @Override
            public boolean apply(@Nullable PUPStreamVersionInfo input)
            {
                return input != null && input.getId() == id;
            }
        });
    }

    @Override
    @NonNull
    public String toString()
    {
        byte[] data = mData;
        return MoreObjects.toStringHelper(this)
                .add("info", mInfo)
                .add("length", data == null ? 0 : data.length)
                .add("url", mUrl)
                .toString();
    }
}

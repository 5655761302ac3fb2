/*
 * Holds the cached tracker countries as a sorted, synchronized set that is replaced whole each
 * time a fetch result arrives through onFetchResult. Each incoming country is localized first. Its
 * name comes from app strings for FR and RE, or from the default locale for any other code. Its
 * title becomes either that name or, in beta builds, a formatted line combining the name and the
 * server title. Readers see the set in compareTo order (title, then priority) through iteration
 * snapshots, positional access and indexOf.
 */
package com.lanvalio.track.cloud;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.lanvalio.cache.CacheData;
import com.lanvalio.track.R;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CloudTrackerCountries extends
        CacheData<CloudTrackerCountries, Collection<CloudTrackerCountry>>
        implements Iterable<CloudTrackerCountry> {

    private static final String DTAG="CloudTrackerCountries";
    /**
     * The TreeSet orders and deduplicates by CloudTrackerCountry.compareTo, so two entries with
     * the same localized title and priority keep only one.
     */
    private final Set<CloudTrackerCountry> mSet = Collections.synchronizedSortedSet(new TreeSet<CloudTrackerCountry>());
    /**
     * A live view over mSet, so later set() calls show up in it without rebuilding it.
     */
    private final FluentIterable<CloudTrackerCountry> mFluentIterable = FluentIterable.from(mSet);

    private final boolean isBetaVersion;
    private final Context mContext;

    CloudTrackerCountries(Context context, boolean betaVersion) {

        isBetaVersion = betaVersion;
        mContext = context;
    }

    /**
     * Countries are localized in place, since setName and setTitle change and return the same
     * objects, and the set sorts them on insert by their new titles.
     */
    private void set(Collection<CloudTrackerCountry> list) {

        mSet.clear();

        // Localize labels
        final FluentIterable<CloudTrackerCountry> fluentCountries = FluentIterable
                .from(list)
                .transform(new Function<CloudTrackerCountry, CloudTrackerCountry>() {
                    @Override
                    public CloudTrackerCountry apply(CloudTrackerCountry input) {
                        return localize(input);
                    }
                });

        mSet.addAll(fluentCountries.toList());
    }

    /**
     * Return the country matching the user's locale
     * @return The {@code CloudTrackerCountry} or {@code null} if not found
     */
    public CloudTrackerCountry getUserCountry() {

        // Matching is exact and case-sensitive against the locale's country code, for example "FR"
        // for a French locale; when several entries share one ISO code, the first in sorted order
        // wins.
        final String userCountryIso = Locale.getDefault().getCountry();
        Optional<CloudTrackerCountry> result = FluentIterable.from(CloudTrackerCountries.this)
                .firstMatch(new Predicate<CloudTrackerCountry>() {
                    @Override
                    public boolean apply(@Nullable CloudTrackerCountry input) {
                        return input.getIso().equals(userCountryIso);
                    }});

        return result.orNull();
    }

    private CloudTrackerCountry localize(CloudTrackerCountry input) {

        final String iso = input.getIso();
        final String countryName;

        // Both upper and lower case codes are accepted for these two cases, and RE gets its own
        // string instead of a locale display name.
        if ("FR".equals(iso) || "fr".equals(iso)) {
            countryName = mContext.getString(R.string.TRACKER_COUNTRY_FR);
        } else if ("RE".equals(iso) || "re".equals(iso)) {
            countryName = mContext.getString(R.string.TRACKER_COUNTRY_FR_RE);
        } else {
            // For any other code the name is the locale's display name in the default language,
            // for example "DE" shows as "Germany" under an English locale.
            Locale locale = new Locale("", iso);
            countryName = locale.getDisplayCountry();
        }

        // Both values are HTML-escaped before insertion and the result is decoded with
        // Html.fromHtml, so markup in the template formats the text while characters in the server
        // title show literally.
        final String tmpl = mContext.getString(R.string.TRACKER_COUNTRY_FMT_NETWORK_FMT,
                TextUtils.htmlEncode(countryName), TextUtils.htmlEncode(input.getTitle()));

        return input.setName(countryName)
                .setTitle(isBetaVersion ? Html.fromHtml(tmpl).toString() : countryName);
    }

    /**
     * Unloading drops all countries; loading from the database and send results leave the set
     * unchanged.
     */
    @Override
    protected CloudTrackerCountries onUnload() {
        mSet.clear();
        return this;
    }

    @Override
    protected CloudTrackerCountries onLoadFromDB(@Nonnull String... key) {
        return this;
    }

    @Override
    protected CloudTrackerCountries onSendResult(Collection<CloudTrackerCountry> args) {
        return this;
    }

    @Override
    protected synchronized CloudTrackerCountries onFetchResult(Collection<CloudTrackerCountry> list) {
        set(list);
        return this;
    }

    @Override
    public Iterator<CloudTrackerCountry> iterator() {
        // Returns an iterator over a copy taken under the set's lock, so callers can keep
        // iterating while a new fetch replaces the set.
        synchronized (mSet) {
            return mFluentIterable.toList().iterator();
        }
    }

    /**
     * Return the country at a specific location
     * @param position The position of the country
     * @return The country
     */
    public CloudTrackerCountry get(int position) {

        // Walks the sorted set up to the position, so cost grows with the position; a position
        // outside the set throws IndexOutOfBoundsException.
        synchronized (mSet) {
            return mFluentIterable.get(position);
        }
    }

    /**
     * Return the size of the list
     *
     * @return The number of items
     */
    public int size() {

        // The synchronized set locks this call itself, so no explicit block is needed.
        return mSet.size();
    }

    /**
     * Return whether or not the list is empty
     *
     * @return false if the list has at least one item, otherwise true
     */
    public boolean isEmpty() {
        return mSet.isEmpty();
    }

    /**
     * Return the position of a search country
     * @param search The country to search
     * @return The position of the country, {@code -1} if not found
     */
    public int indexOf(final @Nonnull CloudTrackerCountry search) {

        // Compares with equals, which looks at ISO code and priority, not title; the index follows
        // the same sorted order as get().
        synchronized (mSet) {
            return Iterables.indexOf(mSet, new Predicate<CloudTrackerCountry>() {
                @Override
                public boolean apply(@Nullable CloudTrackerCountry input) {
                    return search.equals(input);
                }
            });
        }
    }

    @Override
    public @Nonnull
    String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Count", size())
                .toString();
    }
}

package com.lanvalio.track.cloud;

import com.google.common.base.MoreObjects;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import java.util.List;

/**
 * The backend banner for a given user. It maps a BE URL ({url}) and can be displayed along
 * with an {image} and a couple {title, subtitle}.
 *
 * This banner is either displayed or hidden depending whether there is a defined {title}.
 */
public final class CloudBanner extends SugarRecord {

    /** SQL name of the owner column. */
    private static final transient String OWNER_FIELD = NamingHelper.toSQLNameDefault("owner");

    /** The BE owner (the cached object id for a single user). */
    private String owner = null;
    /** Displayed title *required* field (if empty hide UI). */
    private String title = null;
    /** The subtitle. */
    private String subtitle = null;
    /** The image icon. */
    private String image = null;
    /** The redirection. */
    private String url = null;
    /** The level. */
    private String level = null;

    /**
     * Only owner, title, level and emptiness are printed.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("owner", owner)
                .add("title", title)
                .add("level", level)
                .add("empty", isEmpty())
                .toString();
    }

    /** Should only be called by banner request handler or on a fetch NULL result. */
    /* package */ synchronized void clear() {
        // Owner is kept, so the row stays bound to its user while isEmpty becomes true.
        url = null;
        image = null;
        level = null;
        title = null;
        subtitle = null;
    }

    /** The redirection url. */
    public String getUrl() {
        return url;
    }

    /** Banner title, if no title is available hide. */
    public String getTitle() {
        return title;
    }

    /** The subtitle. */
    public String getSubtitle() {
        return subtitle;
    }

    /** Show subtitle if present below the title. */
    public boolean hasSubtitle() {
        // Both null and empty strings count as no subtitle.
        return null != subtitle && !subtitle.isEmpty();
    }

    /**
     * An empty banner should be hidden.
     */
    public boolean isEmpty() {
        // A null or empty title hides the banner.
        return null == title || title.isEmpty();
    }

    /** The BE object id. */
    /* package */ String getOwner() {
        return owner;
    }

    /** Bind to a new cloud user. */
    /* package */ synchronized CloudBanner setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /** Copies the displayed fields from a fetched banner. */
    /* package */ synchronized void updateFrom(CloudBanner fetched) {
        // Owner is not copied, so the cached row keeps its binding.
        this.title = fetched.title;
        this.subtitle = fetched.subtitle;
        this.image = fetched.image;
        this.url = fetched.url;
        this.level = fetched.level;
    }

    /** Erases the banner of the given owner. */
    static void delete(String owner) {
        // Removes every row of that owner.
        CloudBanner.deleteAll(CloudBanner.class, String.format("%s=?", OWNER_FIELD), owner);
    }

    /** Loads the stored banner of the given owner, if any. */
    /* package */ static CloudBanner get(String owner) {
        List<CloudBanner> cached = Select.from(CloudBanner.class)
                .where(Condition.prop(OWNER_FIELD).eq(owner))
                .list();
        // Only the first row is returned if several match.
        return cached.isEmpty() ? null : cached.get(0);
    }
}

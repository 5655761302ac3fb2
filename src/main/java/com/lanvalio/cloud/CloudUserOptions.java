/*
 * Stores the role the cloud returns for a user account as a Sugar ORM row keyed by user name, and
 * answers role checks by comparing that string with three known values. saveFor deletes every row
 * for the user before saving this one, and get returns the first row stored for that user.
 */
package com.lanvalio.cloud;

import com.google.common.base.MoreObjects;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import javax.annotation.Nonnull;

/**
 * The options the cloud gives a user account (its role), cached per user.
 */
public class CloudUserOptions extends SugarRecord {

    /**
     * Static transient fields are not mapped to columns by Sugar; USER_FIELD holds the SQL column
     * name Sugar derives for the user field and is used by both the delete and the select.
     */
    private static final transient String USER_FIELD = NamingHelper.toSQLNameDefault("user");
    private static final transient String ROLE_USER = "user";
    private static final transient String ROLE_SUB_USER = "subuser";
    private static final transient String ROLE_PRO = "pro";

    private String user;
    private String role;

    public String getRole() {
        return role;
    }

    /**
     * Comparing from the constant's side gives false, not an exception, when no role was received.
     */
    public boolean hasRoleUser() {
        return ROLE_USER.equals(role);
    }

    public boolean hasRoleSubUser() {
        return ROLE_SUB_USER.equals(role);
    }

    public boolean hasRolePro() {
        return ROLE_PRO.equals(role);
    }

    /**
     * Replace the cached options of this user.
     */
    CloudUserOptions saveFor(String user) {
        // Deleting first keeps a single row per user, so get does not have to choose between stale
        // entries.
        deleteAll(CloudUserOptions.class, String.format("%s=?", USER_FIELD), user);
        this.user = user;
        save();
        return this;
    }

    public static CloudUserOptions get(String user) {
        return Select.from(CloudUserOptions.class)
                .where(Condition.prop(USER_FIELD).eq(user))
                .first();
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("user", user)
                .add("role", role)
                .toString();
    }
}

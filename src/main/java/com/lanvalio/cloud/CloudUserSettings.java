/*
 * Immutable payload for the user settings update; Gson serialises it under its field names
 * first_name, last_name and birthday. The builder collects the values, and the constructor turns
 * the birthday into an ISO calendar date (yyyy-MM-dd), dropping the time of day.
 */
package com.lanvalio.cloud;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * The personal settings of a user account, sent to the cloud after the account is created.
 */
public final class CloudUserSettings {
    private final String first_name;
    private final String last_name;
    private final String birthday;

    private CloudUserSettings(Builder builder) {
        first_name = builder.mFirstName;
        last_name = builder.mLastName;
        // The null check matters because Joda treats a null instant as the current time, which
        // would otherwise send today's date as the birthday.
        birthday = (builder.mBirthDay == null) ? null : ISODateTimeFormat.date().print(builder.mBirthDay);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String mFirstName;
        private String mLastName;
        private DateTime mBirthDay;

        /**
         * Private, so builders come only from builder().
         */
        private Builder() {
        }

        public Builder withFirstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        public Builder withBirthDay(DateTime birthDay) {
            mBirthDay = birthDay;
            return this;
        }

        public CloudUserSettings build() {
            return new CloudUserSettings(this);
        }
    }
}

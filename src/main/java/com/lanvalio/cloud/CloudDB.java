/*
 * Opens the app's SQLite database once, compares its stored schema version with the version
 * declared in the manifest, and then initializes Sugar ORM on the application context. The result
 * of the comparison is kept in the singleton so callers can later ask whether the schema changed.
 * The work runs only in the constructor, so the flag reflects the database as it stood when
 * getInstance first ran.
 */
package com.lanvalio.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvalio.appkit.Log;
import com.orm.SugarContext;
import com.orm.util.ManifestHelper;

/**
 * Provides services to handle the profile database.
 *
 * <p>This singleton handles the database initialization and detects
 * structure changes. This implementation is based on SUGAR ORM.</p>
 *
 */
public final class CloudDB {

    private final static String DTAG = "CloudDB";

    // Unique CloudDB instance
    private static CloudDB instance = null;

    private boolean structureChanged = false;

    public static synchronized CloudDB getInstance(Context ctx) {
        if (instance == null) {
            instance = new CloudDB(ctx, Log.getCaller());
        }
        return instance;
    }

    public boolean hasStructureChanges() {
        return structureChanged;
    }

    private CloudDB(Context ctx, String caller) {
        init(ctx, caller);
    }

    private void init(Context ctx, String caller) {
        Log.i(DTAG, "Initializing from " + caller + " ...");

        Context appCtx = ctx.getApplicationContext();
        final SQLiteDatabase sqLiteDatabase =
                appCtx.openOrCreateDatabase(ManifestHelper.getDatabaseName(appCtx),
                                      0,
                                   null);
        final int currentVersion = sqLiteDatabase.getVersion();
        final int manifestVersion = ManifestHelper.getDatabaseVersion(appCtx);
        Log.i(DTAG, "Manifest DB version: " + manifestVersion + " Current version: " + currentVersion);

        // A newly created database reports version 0, so a first install counts as no change:
        // manifest 3 over stored 2 gives true, and manifest 3 over stored 0 gives false.
        structureChanged = (manifestVersion > currentVersion) && (currentVersion > 0);

        // The raw handle serves only to read the version and is closed before Sugar ORM is
        // initialized.
        sqLiteDatabase.close();

        SugarContext.init(appCtx);

        Log.i(DTAG, "Init from " + caller + " end!");
    }
}

/*
 * Replacement for the unserved ir.hamiResane.lib.AppSchema: the app's in-memory shared state,
 * written from its callers. Java, so that callers reach it both as AppSchema.instance and
 * AppSchema.getInstance(), and its fields both as properties and through getters.
 */
package ir.hamiResane.lib;

public class AppSchema {

    public static final AppSchema instance = new AppSchema();

    public static AppSchema getInstance() {
        return instance;
    }

    private String databaseName = "app_database";

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
}

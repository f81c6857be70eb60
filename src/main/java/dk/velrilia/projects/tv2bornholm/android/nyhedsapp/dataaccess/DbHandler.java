package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.Date;

/**
 *
 * DbHandler provides methods used to communicate with the database and the shared preferences
 *
 */
public class DbHandler {
    private Context context;
    private SQLiteDatabase tv2BornholmDB = null;
    private SharedPreferences sharedPreferences = null;

    /**
     * The same name is used for the SQLite file and the SharedPreferences file. Renaming it leaves
     * earlier stored data behind.
     */
    private final String TV2_BORNHOLM_DB_NAME = "tv2bornholmdb-v2";

    /**
     * Opens the shared preferences and creates the news table if needed
     */
    public DbHandler(Context context) {
        this.context = context;
        synchronized (DbHandler.this) {
            sharedPreferences = context.getSharedPreferences(TV2_BORNHOLM_DB_NAME, Context.MODE_PRIVATE);

            try {
                // The table must exist before other methods query it. A failure is only logged, so
                // later queries would throw.
                tv2BornholmDB = context.openOrCreateDatabase(TV2_BORNHOLM_DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
                // key names the stored feed, and created holds milliseconds since the epoch.
                tv2BornholmDB.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "newslist"
                        + "( id INTEGER PRIMARY KEY, xml VARCHAR, key VARCHAR, created INTEGER);");

            } catch (SQLiteException ex) {
                Log.d(getClass().getSimpleName(), "Could not create or Open the database");
            } finally {
                if (tv2BornholmDB != null)
                    tv2BornholmDB.close();
            }
        }
    }

    /**
     * Delete the rows stored under the given key
     */
    private void deleteXmlKey(String key) {
        synchronized (DbHandler.this) {
            try {
                tv2BornholmDB = context.openOrCreateDatabase(TV2_BORNHOLM_DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
                // A null key becomes the text "null" through String.valueOf, so only rows
                // stored under that literal are deleted.
                tv2BornholmDB.execSQL("DELETE FROM newslist WHERE key=?;", new Object[]{String.valueOf(key)});
            } catch (SQLiteException ex) {
                Log.d(getClass().getSimpleName(), "Could not create or Open the database");
            } finally {
                if (tv2BornholmDB != null)
                    tv2BornholmDB.close();
            }
        }
    }

    /**
     * Returns a date object extracted from the "created" field of the "NEWSPAGE" row in the news list
     *
     * @return The date the news page was stored, or the epoch when none is stored
     */
    public Date getLatestUpdate() {
        tv2BornholmDB = context.openOrCreateDatabase(TV2_BORNHOLM_DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        Cursor c = tv2BornholmDB
                .rawQuery("SELECT created FROM newslist WHERE key == ?;", new String[]{"NEWSPAGE"});
        long epoch = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        tv2BornholmDB.close();
        // created is written by System.currentTimeMillis, so it maps straight onto Date.
        return new Date(epoch);
    }

    /**
     * Delete all saved items in the news list except for the update rate entry
     *
     */
    public void cleanNewsStorage() {
        synchronized (DbHandler.this) {
            try {
                tv2BornholmDB = context.openOrCreateDatabase(TV2_BORNHOLM_DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
                // The UPDATE_RATE row survives the clean-up.
                tv2BornholmDB.execSQL("DELETE FROM newslist WHERE key!='UPDATE_RATE';");
            } catch (SQLiteException ex) {
                Log.d(getClass().getSimpleName(), "Could not create or Open the database");
            } finally {
                if (tv2BornholmDB != null)
                    tv2BornholmDB.close();
            }
        }
    }

    /**
     * Stores an xml string in the db under the given key, replacing any earlier entry for that key
     */
    public void putXml(String key, String xml) {
        synchronized (DbHandler.this) {
            try {
                // Java monitors are reentrant, so calling deleteXmlKey under this lock does
                // not deadlock. Deleting first keeps one row per key.
                deleteXmlKey(key);
                tv2BornholmDB = context.openOrCreateDatabase(TV2_BORNHOLM_DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);

                //Replace ' with `
                String tmpXML = xml.replaceAll("'", "`");

                ContentValues initialValues = new ContentValues();
                initialValues.put("key", key);
                initialValues.put("xml", tmpXML);
                initialValues.put("created", System.currentTimeMillis());

                // id is assigned by SQLite through INTEGER PRIMARY KEY.
                tv2BornholmDB.insert("newslist", null, initialValues);
            } catch (SQLiteException ex) {
                Log.d(getClass().getSimpleName(), "Could not create or Open the database", ex);
            } finally {
                if (tv2BornholmDB != null)
                    tv2BornholmDB.close();
            }
        }
    }

    /**
     * Returns an XML document as a string from the database.
     *
     * @param key name of key for xml
     * @return xml as a raw string, or an empty string if none is stored
     */
    public String getXml(String key) {
        String xmlToReturn = "";
        synchronized (this) {
            try {
                tv2BornholmDB = context.openOrCreateDatabase(TV2_BORNHOLM_DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
                Cursor c = tv2BornholmDB
                        .rawQuery("SELECT xml, key, created FROM newslist WHERE key=?",
                                new String[]{String.valueOf(key)});

                if (c != null) {
                    if (c.moveToFirst()) {
                        // If several rows share the key, the last one read wins.
                        do {
                            xmlToReturn = c.getString(c.getColumnIndex("xml"));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (SQLiteException ex) {
                Log.d(getClass().getSimpleName(), "Could not create or Open the database");
            } finally {
                if (tv2BornholmDB != null)
                    tv2BornholmDB.close();
            }
            // Empty when no row matches or the database could not be opened.
            return xmlToReturn;
        }
    }

    /**
     * Adds simple data in the form key:value
     */
    public void addData(String key, String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        // commit writes synchronously and blocks the caller until stored.
        editor.commit();
    }

    /**
     * Returns the specific data stored as the given key
     */
    public String getData(String key) {
        // A missing key and a stored empty value both return "".
        return sharedPreferences.getString(key, "");
    }
}

/*
 * Keeps a local SQLite database of field records: initial form details, construction observations,
 * event recordings and attached files, mostly tied together by a form_id text value. onCreate
 * builds those four tables when the helper first creates the file, and onUpgrade drops and
 * rebuilds them when the stored version is lower. Nearly every insert, query, update and delete
 * method fetches the helper's connection, runs one statement and closes the connection before
 * returning, so the next call reopens it. Query methods turn each cursor row into a model object,
 * newest first by descending autoincrement id, and several of them refill list fields shared
 * across calls. Other methods empty or drop tables by name, or copy a database bundled in the
 * app's assets over the file on disk.
 */
package np.com.softwel.kmc_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import np.com.softwel.kmc_csm.models.Construction_Observation_Model;
import np.com.softwel.kmc_csm.models.EventsRecordingModel;
import np.com.softwel.kmc_csm.models.File_Model;
import np.com.softwel.kmc_csm.models.Initial_details_Model;
import np.com.softwel.kmc_csm.models.UserDetailModel;

/**
 * The helper opens nothing in its constructors; the file is created or opened on the first
 * getReadableDatabase or getWritableDatabase call.
 */
public class ExternalDatabase extends SQLiteOpenHelper {
    /**
     * The same name is used for the helper's file, the asset copied by importDBFromAsset, the file
     * deleted by the versioned constructor and the path built for checkDataBase.
     */
    private static final String KEY_DATABASE_NAME = "kmc_csm_ex.db";
    private static final String KEY_LOG = "created";

    /**
     * Used only by importDBFromAsset to reach the bundled asset.
     */
    private final Context myContext;

    /**
     * When the file on disk has a lower version than the one passed to the helper, onUpgrade runs
     * and all rows in the four core tables are lost.
     */
    private static final int KEY_DATABASE_VERSION = 1;

    /**
     * table names
     */
    private static final String TABLE_FILE = "file";
    /**
     * onCreate does not create this table, so addUserDetail and emptyAccountDetail rely on it
     * already being present in the file.
     */
    private static final String TABLE_USER_DETAIL = "user_detail";
    private static final String TABLE_CONSTRUCTION_OBSERVATION_DETAIL = "construction_observation_detail";
    private static final String TABLE_EVENT_RECORDING = "event_recording";
    private static final String TABLE_INITIAL_DETAILS = "initial_details";

    /**
     * Environment.getDataDirectory() gives "/data", so this holds
     * "/data/<package>/databases/kmc_csm_ex.db"; checkDataBase prefixes "/data/" again, giving
     * "/data//data/<package>/databases/kmc_csm_ex.db", which the file system reads as the same
     * path importDBFromAsset writes to.
     */
    private static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/" + "np.com.softwel.kmc_csm" + "/databases/" + KEY_DATABASE_NAME;

    /**
     * These lists are fields that are cleared and refilled on each call, so a caller holding an
     * earlier result sees it change after the next call. getFileList replaces fileList, but
     * getImage then clears whatever list fileList points to, including one getFileList already
     * returned.
     */
    private ArrayList<File_Model> fileList = new ArrayList<>();
    /**
     * initialDetailList is refilled by both getInitialDetail and getInitialDetail_id, so either
     * call changes the list the other returned; formObservationList serves getConstructionObs,
     * observationList serves getObservationList and eventRecordList serves getEventObsList.
     */
    private ArrayList<Initial_details_Model> initialDetailList = new ArrayList<>();
    private ArrayList<Construction_Observation_Model> formObservationList = new ArrayList<>();
    private ArrayList<Construction_Observation_Model> observationList = new ArrayList<>();
    private ArrayList<EventsRecordingModel> eventRecordList = new ArrayList<>();

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public ExternalDatabase(Context context) {
        // Opens at version 1; the database is left in place, unlike the two-argument constructor,
        // which deletes it.
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.myContext = context;
        Log.d(KEY_LOG, "created");
    }

    /**
     * No cons_id is put, so SQLite assigns the next autoincrement id; the method returns true only
     * when a row was written.
     */
    public boolean addConstructionDetails(Construction_Observation_Model info) {
        long check = 0;

        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        values.put("date", info.date);
        values.put("uuid", info.uuid);
        values.put("form_id", info.form_id);
        values.put("construction_type", info.const_type);
        values.put("other_construction_type", info.other_construction_type);
        values.put("location", info.location);
        values.put("observation_notes", info.observation_notes);
        values.put("quality_rating", info.quality_rating);
        values.put("quantity", info.quantity);
        values.put("unit", info.unit);
        values.put("point_latitude", info.point_latitude);
        values.put("point_longitude", info.point_longitude);
        values.put("altitude", info.elevation);
        values.put("contract_id", info.contract_id);
        values.put("scope_id", info.scope_id);
        values.put("observation_status", info.observation_status);


        // insert returns the new row id, or -1 if the row could not be written; autoincrement ids
        // start at 1, so any id above 0 counts as success.
        check = db.insert(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, null, values);
        db.close();

        if (check > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores one event row; the row id from insert is not returned, so the caller cannot tell
     * whether the row was written.
     */
    public void addEventRecords(EventsRecordingModel info) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put("contract_id", info.contract_id);
        values.put("latitude", info.latitude);
        values.put("longitude", info.longitude);
        values.put("elevation", info.elevation);
        values.put("events", info.event);
        values.put("remarks", info.remarks);
        values.put("observations", info.observations);
        values.put("msg_priority",info.msg_priority);
        values.put("form_id", info.form_id);
        values.put("date", info.date);
        values.put("uuid", info.uuid);

        db.insert(TABLE_EVENT_RECORDING, null, values);
        db.close();
    }

    /**
     * Stores a file record under its form_id; file_id is assigned by SQLite and is the key later
     * used by removeImage, updateDescription and the one-argument updateImage.
     */
    public void addImage(File_Model files) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("form_id", files.form_id);
        values.put("file_name", files.file_name);
        values.put("file_note", files.file_note);
        values.put("file_type", files.file_type);
        values.put("uuid", files.uuid);

        db.insert(TABLE_FILE, null, values);
        db.close();
    }

    /**
     * The model's username is stored in the email column, and the boolean istestdata is bound as 1
     * or 0, which getInitialDetail turns back into true when the value is above 0.
     */
    public boolean addInitialDetails(Initial_details_Model details) {
        long check = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("dyear", details.dyear);
        values.put("contract_scope", details.contract_scope);
        values.put("contract_id", details.contract_id);
        values.put("date", details.date);
        values.put("form_id", details.form_id);
        values.put("contract_name", details.contract_name);
        values.put("email", details.username);
        values.put("ward_no", details.ward_no);
        values.put("istestdata", details.istestdata);

        check = db.insert(TABLE_INITIAL_DETAILS, null, values);
        db.close();

        if (check > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Username and password are stored exactly as given in the model.
     */
    public void addUserDetail(UserDetailModel userDetail){
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put("username",userDetail.username);
        values.put("password",userDetail.password);

        db.insert(TABLE_USER_DETAIL,null,values);
        db.close();
    }

    /**
     * Check if the database exist to avoid re-creating the database
     */
    public boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            // A missing or unopenable file raises SQLiteException, which is caught so that
            // checkDataBase returns false instead of throwing.
            checkDB = SQLiteDatabase.openDatabase("/data/" + CURRENT_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database doesn't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        // The handle is used only as a flag; it is closed at once, so a true result leaves no
        // connection open.
        return checkDB != null;
    }

    public void createDataBase() {
        // If the file already exists, createDataBase does nothing.
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Asking for a readable database makes the helper create the file and run onCreate;
            // the connection it returns is kept open by the helper.
            this.getReadableDatabase();
        }
    }

    /**
     * Drops lookup tables that onCreate does not define, plus user_detail; IF EXISTS means a table
     * that is absent causes no error, and this connection is left open.
     */
    public void dropTableIfExists() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS abbr_district");
        database.execSQL("DROP TABLE IF EXISTS construction_type");
        database.execSQL("DROP TABLE IF EXISTS events");
        database.execSQL("DROP TABLE IF EXISTS contract_id");
        database.execSQL("DROP TABLE IF EXISTS user_detail");
        database.execSQL("DROP TABLE IF EXISTS abbr_highway");
        database.execSQL("DROP TABLE IF EXISTS map_data");
    }

    /**
     * Each empty method deletes every row of one table and keeps the table itself; any exception,
     * such as a missing table, is printed and not passed to the caller.
     */
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from user_detail");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyConsObrDe() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from construction_observation_detail");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyEvent() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from event_recording");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the events table, which is distinct from event_recording and is not created by
     * onCreate.
     */
    public void emptyEventList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from events");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyFile() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from file");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyInitialDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from initial_details");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the construction_type table, not the observation rows; those are cleared by
     * emptyConsObrDe.
     */
    public void emptyObservationList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from construction_type");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyRoadCode() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from contract_id");
            // This removes the counter SQLite keeps for an AUTOINCREMENT table named contract_id,
            // so ids for new rows in that table start from 1 again.
            db.execSQL("delete from sqlite_sequence where name='contract_id'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the observations for one form, newest first; a form with no rows gives the shared
     * list emptied by the clear.
     */
    public ArrayList<Construction_Observation_Model> getConstructionObs(String formId) {
        formObservationList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL + " WHERE form_id=?" + " ORDER BY cons_id DESC";
        // String.valueOf turns a null formId into the text "null", which then matches only rows
        // whose form_id holds that text.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(formId)});
        // The count check and moveToFirst both guard the do-while loop, so it never reads a row
        // from an empty cursor.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Construction_Observation_Model type = new Construction_Observation_Model();
                    // getColumnIndex returns -1 for a column name missing from the table, and
                    // reading index -1 throws, so these names must match the schema set in
                    // onCreate.
                    type.scope_id = cursor.getString(cursor.getColumnIndex("scope_id"));
                    type.cons_id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                    type.const_type = cursor.getString(cursor.getColumnIndex("construction_type"));
                    type.other_construction_type =cursor.getString(cursor.getColumnIndex("other_construction_type"));
                    type.location = (cursor.getString(cursor.getColumnIndex("location")));
                    type.observation_notes = (cursor.getString(cursor.getColumnIndex("observation_notes")));
                    type.quality_rating = cursor.getString(cursor.getColumnIndex("quality_rating"));
                    type.point_latitude = cursor.getDouble(cursor.getColumnIndex("point_latitude"));
                    type.point_longitude = cursor.getDouble(cursor.getColumnIndex("point_longitude"));
                    type.elevation = cursor.getDouble(cursor.getColumnIndex("altitude"));
                    type.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    type.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    type.quantity = cursor.getString(cursor.getColumnIndex("quantity"));
                    type.unit = cursor.getString(cursor.getColumnIndex("unit"));
                    type.date = cursor.getString(cursor.getColumnIndex("date"));
                    type.observation_status = cursor.getString(cursor.getColumnIndex("observation_status"));


                    formObservationList.add(type);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return formObservationList;
    }

    /**
     * Lists every event row across all forms; latitude, longitude, elevation, remarks,
     * observations and msg_priority are not read, so those model fields keep their defaults.
     */
    public ArrayList<EventsRecordingModel> getEventObsList() {
        eventRecordList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_EVENT_RECORDING + " ORDER BY event_id DESC";
        cursor = db.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    EventsRecordingModel details = new EventsRecordingModel();
                    details.id = cursor.getInt(cursor.getColumnIndex("event_id"));
                    details.contract_id = cursor.getString(cursor.getColumnIndex("contract_id"));
                    details.event = cursor.getString(cursor.getColumnIndex("events"));
                    details.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    details.date = cursor.getString(cursor.getColumnIndex("date"));
                    details.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    eventRecordList.add(details);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return eventRecordList;
    }

    /**
     * Returns whether event_recording holds at least one row, not the count itself; longForQuery
     * reads the single COUNT value from the first row.
     */
    public boolean getEventRecordingCount() {
        boolean isExists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String count = "SELECT COUNT (*) FROM " + TABLE_EVENT_RECORDING;
        long val = DatabaseUtils.longForQuery(db, count, null);
        db.close();

        if (val > 0) {
            isExists = true;
        } else {
            isExists = false;
        }
        return isExists;
    }

    /**
     * Unlike the other queries, it builds a fresh list on each call, so earlier results are not
     * changed by later calls.
     */
    public ArrayList<String> getFile(String formId) {
        ArrayList<String> fileNames = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_FILE + " where form_id=?" + " ORDER BY file_id DESC";
        cursor = db.rawQuery(sql, new String[]{String.valueOf(formId)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model type = new File_Model();
                    // The File_Model only carries the name from the cursor into the list; the
                    // model itself is discarded.
                    type.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    fileNames.add(type.file_name);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return fileNames;
    }

    public ArrayList<File_Model> getFileList(String formId) {
        // Assigning a new list here leaves any list returned before untouched, but the new one
        // becomes the list getImage clears next.
        fileList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_FILE + " where form_id=?" + " ORDER BY file_id DESC";
        cursor = db.rawQuery(sql, new String[]{String.valueOf(formId)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model type = new File_Model();
                    type.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                    type.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    type.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    type.file_note = cursor.getString(cursor.getColumnIndex("file_note"));
                    type.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                    type.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    fileList.add(type);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return fileList;
    }

    /**
     * Filters by file_type instead of form_id and refills the same list object as fileList, which
     * getFileList may have returned earlier.
     */
    public ArrayList<File_Model> getImage(String fileType) {
        fileList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        // Files are matched on file_type across all forms, newest first.
        String sql = "SELECT * FROM " + TABLE_FILE + " where file_type=?" + " ORDER BY file_id DESC";
        cursor = db.rawQuery(sql, new String[]{String.valueOf(fileType)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    File_Model type = new File_Model();
                    type.id = cursor.getInt(cursor.getColumnIndex("file_id"));
                    type.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    type.file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    type.file_note = cursor.getString(cursor.getColumnIndex("file_note"));
                    type.file_type = cursor.getString(cursor.getColumnIndex("file_type"));
                    type.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    fileList.add(type);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return fileList;
    }

    /**
     * Reads every initial-detail row, newest first; the email and istestdata columns are stored by
     * addInitialDetails, but only istestdata is read back here, so username stays unset.
     */
    public ArrayList<Initial_details_Model> getInitialDetail() {
        initialDetailList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_INITIAL_DETAILS + " ORDER BY ini_id DESC";
        cursor = db.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Initial_details_Model details = new Initial_details_Model();
                    details.id = cursor.getInt(cursor.getColumnIndex("ini_id"));
                    details.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    details.date = cursor.getString(cursor.getColumnIndex("date"));
                    details.ward_no = cursor.getString(cursor.getColumnIndex("ward_no"));
                    details.contract_scope = cursor.getString(cursor.getColumnIndex("contract_scope"));
                    details.dyear = cursor.getString(cursor.getColumnIndex("dyear"));
                    details.contract_id = cursor.getString(cursor.getColumnIndex("contract_id"));
                    details.contract_name = cursor.getString(cursor.getColumnIndex("contract_name"));
                    // A stored 1 becomes true and 0 becomes false.
                    details.istestdata = cursor.getInt(cursor.getColumnIndex("istestdata")) > 0;

                    initialDetailList.add(details);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return initialDetailList;
    }

    /**
     * Uses the caller's connection and closes it before returning, so the caller must not use that
     * handle afterwards.
     */
    public ContentValues getInitialDetailContent(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_INITIAL_DETAILS + " ORDER BY ini_id DESC";
        cursor = db.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    // Every row overwrites the same keys, so the values left are from the last row
                    // visited; with rows 1, 2 and 3 read in descending order the result holds row
                    // 1, the oldest, and an empty table gives empty values.
                    values.put("ini_id", cursor.getInt(cursor.getColumnIndex("ini_id")));
                    values.put("contract_id", cursor.getString(cursor.getColumnIndex("contract_id")));
                    values.put("dyear", cursor.getString(cursor.getColumnIndex("dyear")));
                    values.put("date", cursor.getString(cursor.getColumnIndex("date")));
                    values.put("form_id", cursor.getString(cursor.getColumnIndex("form_id")));
                    values.put("contract_name", cursor.getString(cursor.getColumnIndex("contract_name")));
                    values.put("ward_no", cursor.getString(cursor.getColumnIndex("ward_no")));
                    values.put("istestdata", cursor.getInt(cursor.getColumnIndex("istestdata")) > 0);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Returns only the ini_id of each row, newest first, in the same shared list that
     * getInitialDetail fills.
     */
    public ArrayList<Initial_details_Model> getInitialDetail_id() {
        initialDetailList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_INITIAL_DETAILS + " ORDER BY ini_id DESC";
        cursor = db.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Initial_details_Model details = new Initial_details_Model();
                    details.id = cursor.getInt(cursor.getColumnIndex("ini_id"));

                    initialDetailList.add(details);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return initialDetailList;
    }

    /**
     * Lists observations from every form with just the identifying fields; location, notes,
     * rating, coordinates, quantity, unit and status are not read.
     */
    public ArrayList<Construction_Observation_Model> getObservationList() {
        observationList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String sql = "SELECT * FROM " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL + " ORDER BY cons_id DESC";
        cursor = db.rawQuery(sql, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Construction_Observation_Model details = new Construction_Observation_Model();
                    details.cons_id = cursor.getInt(cursor.getColumnIndex("cons_id"));
                    details.form_id = cursor.getString(cursor.getColumnIndex("form_id"));
                    details.const_type = cursor.getString(cursor.getColumnIndex("construction_type"));
                    details.other_construction_type = cursor.getString(cursor.getColumnIndex("other_construction_type"));
                    details.contract_id = cursor.getString(cursor.getColumnIndex("contract_id"));
                    details.date = cursor.getString(cursor.getColumnIndex("date"));
                    details.uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                    observationList.add(details);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return observationList;
    }

    /**
     * Returns whether any row in the named table has the given form_id; tableName is joined into
     * the SQL text, so it must name a table that has a form_id column, while formId is bound as a
     * parameter.
     */
    public boolean getRowCount(String tableName, String formId) {
        boolean isExists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String count = "SELECT COUNT (*) FROM " + tableName + " WHERE " + "form_id=?";
        long val = DatabaseUtils.longForQuery(db, count, new String[]{formId});
        db.close();

        if (val > 0) {
            isExists = true;
        } else {
            isExists = false;
        }
        return isExists;
    }

    /**
     * Replaces the database file with the copy bundled in assets, in 1024-byte chunks; any
     * exception, such as a missing asset or an unwritable path, makes it return false.
     */
    public boolean importDBFromAsset() {
        try {
            InputStream myInput = myContext.getAssets().open(KEY_DATABASE_NAME);

            // This path is the one checkDataBase opens and the one the helper uses by default for
            // this name.
            String outputFilename = "/data/data/np.com.softwel.kmc_csm/databases/" + KEY_DATABASE_NAME;

            FileOutputStream mOutput = new FileOutputStream(outputFilename);
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream, so the loop stops once the whole asset has been
            // written.
            while ((mLength = myInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
            mOutput.close();
            myInput.close();
            return true;

        } catch (Exception e) {
            return false;
        }

    }
    /**
     * Called when no database exists in disk and the helper class needs
     * to create a new one.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // IF NOT EXISTS keeps tables already in the file, such as ones from a copied asset;
            // one try wraps all four statements, so if one fails, the ones after it are not run.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INITIAL_DETAILS + " (ini_id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, form_id VARCHAR, ward_no VARCHAR, contract_scope VARCHAR, contract_id VARCHAR, contract_name VARCHAR, dyear VARCHAR, email VARCHAR, istestdata BOOLEAN);");
            // SQLite ignores the (50) size on REAL and gives the column REAL affinity, so
            // coordinates are stored as 8-byte floating point values.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL + " (cons_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, form_id VARCHAR, contract_id VARCHAR, scope_id VARCHAR, date VARCHAR, construction_type VARCHAR, other_construction_type VARCHAR, location VARCHAR, observation_notes VARCHAR, quality_rating VARCHAR, observation_status VARCHAR, point_latitude REAL (50), point_longitude REAL (50), altitude REAL (50), quantity VARCHAR, unit VARCHAR);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_RECORDING + " (event_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, contract_id VARCHAR, form_id VARCHAR, date VARCHAR, latitude REAL (50), longitude REAL (50), elevation REAL (50), events VARCHAR, remarks VARCHAR, observations VARCHAR, msg_priority VARCHAR);");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FILE + " (file_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR, form_id VARCHAR, file_name VARCHAR, file_note VARCHAR, file_type VARCHAR);");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turning off write-ahead logging keeps committed changes in the .db file itself rather
        // than in a separate -wal file, which matters when the file is opened by path or
        // overwritten as a whole.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) db.disableWriteAheadLogging();
    }

    /**
     * Called when there is a database version mismatch meaning that
     * the version of the database on disk needs to be upgraded to
     * the current version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONSTRUCTION_OBSERVATION_DETAIL);
        // Only the four tables onCreate defines are dropped and rebuilt; user_detail and the
        // lookup tables are left as they are.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_RECORDING);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_INITIAL_DETAILS);


        // Create tables again
        onCreate(sqLiteDatabase);
    }

    /**
     * The file is deleted before anything opens it, so the first later getReadableDatabase or
     * getWritableDatabase call creates a fresh file at version_code and runs onCreate.
     */
    public ExternalDatabase(Context context, int version_code) {
        super(context, KEY_DATABASE_NAME, null, version_code);
        context.deleteDatabase(KEY_DATABASE_NAME);
        this.myContext = context;
        Log.d(KEY_LOG, "created");
    }

    /**
     * Returns true when at least one event row for the form was deleted; an exception is printed
     * and gives false.
     */
    public boolean removeEvent(String formId) {
        long result = 0;
        try {
            String[] where_cond = {formId};
            result = this.getWritableDatabase().delete(TABLE_EVENT_RECORDING, "form_id=?", where_cond);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The helper caches its open connection, so this returns the same one the delete used, and
        // closing it here ends that connection.
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean removeFile(String formId) {
        int result = 0;
        try {
            String[] where_cond = {formId};
            result = this.getWritableDatabase().delete(TABLE_FILE, "form_id=?", where_cond);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The id arrives as text; because file_id has INTEGER affinity, SQLite converts the text
     * before comparing, so "5" matches the row whose id is 5.
     */
    public boolean removeImage(String fileId) {
        int result = 0;
        try {
            String[] where_cond = {fileId};
            result = this.getWritableDatabase().delete(TABLE_FILE, "file_id=?", where_cond);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean removeObservation(String formId) {
        long result = 0;
        try {
            String[] where_cond = {formId};
            result = this.getWritableDatabase().delete(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, "form_id=?", where_cond);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites the row whose cons_id matches the model; date and scope_id are left unchanged,
     * and the number of rows changed is not returned.
     */
    public void updateConstructionObservation(Construction_Observation_Model details) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("construction_type", details.const_type);
        values.put("other_construction_type", details.other_construction_type);
        values.put("location", details.location);
        values.put("observation_notes", details.observation_notes);
        values.put("quality_rating", details.quality_rating);
        values.put("point_latitude", details.point_latitude);
        values.put("point_longitude", details.point_longitude);
        values.put("altitude", details.elevation);
        values.put("form_id", details.form_id);
        values.put("contract_id", details.contract_id);
        values.put("uuid", details.uuid);
        values.put("quantity", details.quantity);
        values.put("unit", details.unit);
        values.put("observation_status", details.observation_status);

        // cons_id is an int placed straight into the WHERE text, so an id of 12 gives
        // "cons_id=12"; if no row has that id, no row changes.
        db.update(TABLE_CONSTRUCTION_OBSERVATION_DETAIL, values, "cons_id" + "=" + details.cons_id, null);
        db.close();

    }

    /**
     * Changes only file_note of the row whose file_id matches, returning true if that row exists.
     */
    public boolean updateDescription(File_Model files) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_note", files.file_note);

        int result = db.update(TABLE_FILE, values, "file_id" + "=" + files.id, null);
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the model's username into the email column of the row with that ini_id.
     */
    public void updateEmail(Initial_details_Model details) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("email", details.username);

        db.update(TABLE_INITIAL_DETAILS, values, "ini_id" + "=" + details.id, null);
        db.close();
    }

    /**
     * file_name is always written, but file_note only when it is not the empty string, so passing
     * "" keeps the stored note; file_note must not be null, since equals is called on it.
     */
    public boolean updateImage(File_Model files) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("file_name", files.file_name);
        if (!files.file_note.equals("")) {
            values.put("file_note", files.file_note);
        }

        int result = db.update(TABLE_FILE, values, "file_id" + "=" + files.id, null);
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the contract, date, form and ward fields of one row; dyear, contract_scope, email
     * and istestdata keep their stored values.
     */
    public void updateInitialDetail(Initial_details_Model details) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("contract_id", details.contract_id);
        values.put("date", details.date);
        values.put("form_id", details.form_id);
        values.put("ward_no", details.ward_no);
        values.put("contract_name", details.contract_name);

        db.update(TABLE_INITIAL_DETAILS, values, "ini_id" + "=" + details.id, null);
        db.close();
    }

    /**
     * Renames every row whose current file_name equals fileName, so two rows both named "a.jpg"
     * are both changed; it returns true if any row matched.
     */
    public boolean updateImage(File_Model files, String fileName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", files.file_name);

        long result = db.update(TABLE_FILE, values, "file_name=?", new String[]{String.valueOf(fileName)});
        db.close();

        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }
}

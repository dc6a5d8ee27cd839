/*
 * Keeps a local SQLite copy of reference data (districts, wards, events, construction types,
 * contracts, user details, units, scopes and observation items) and answers lookups against it.
 * Bulk loaders, insertData and the fastInsert methods, write whole arrays of ContentValues in one
 * transaction each. The empty methods delete a table's rows, and no table has a uniqueness rule
 * beyond its id, so loading twice without emptying stacks duplicate rows. Each getter opens the
 * database, runs one query, copies rows into model objects and closes the database before
 * returning. Several getters return shared list fields rather than new lists, so a result changes
 * when a sibling getter runs.
 */
package np.com.softwel.kmc_csm.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

import np.com.softwel.kmc_csm.models.Construction_type_Model;
import np.com.softwel.kmc_csm.models.Contract_Model;
import np.com.softwel.kmc_csm.models.DistrictAbbrModel;
import np.com.softwel.kmc_csm.models.EventsSpinnerModel;
import np.com.softwel.kmc_csm.models.UserDetailModel;
import np.com.softwel.kmc_csm.models.WardModel;

/**
 * SQLiteOpenHelper opens the file lazily: the first getReadableDatabase or getWritableDatabase
 * call creates it and runs onCreate, and a version higher than the stored one runs onUpgrade
 * instead.
 */
public class InternalDatabase extends SQLiteOpenHelper {
    private final Context context;
    /**
     * Changing this file name makes the helper start a fresh, empty database rather than reuse the
     * old file.
     */
    private static final String KEY_DATABASE_NAME = "kmc_csm_in.db";
    /**
     * Raising this value makes the next open call onUpgrade, which drops most tables and so loses
     * their rows until they are loaded again.
     */
    private static final int KEY_DATABASE_VERSION = 1;


    /**
     * The table names below are concatenated straight into SQL, so they must stay plain
     * identifiers without spaces or quotes.
     */
    private static final String TABLE_CONSTRUCTION_TYPE = "construction_type";
    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_ABBR_DISTRICT = "abbr_district";
    private static final String TABLE_WARDS = "tbl_wards";
    private static final String TABLE_CONTRACT = "contract";
    private static final String TABLE_USER_DETAIL = "user_detail";
    private static final String TABLE_UNIT = "tbl_unit";
    private static final String TABLE_OBSERVATION_ITEMS = "tbl_observation_items";
    private static final String TABLE_SCOPES = "tbl_scopes";

    public InternalDatabase(Context context) {
        super(context, KEY_DATABASE_NAME, null, KEY_DATABASE_VERSION);
        this.context = context;
    }

    /**
     * These lists are fields reused across calls. Each getter clears its list and returns that
     * same instance, so a later call to any getter that shares the list empties and refills a list
     * the caller still holds. For example, getContractNameFromDyear, getContractIdFromDyear and
     * getDcodeFromRoadCode all share matchingContracts.
     */
    private ArrayList<Construction_type_Model> typeList = new ArrayList<Construction_type_Model>();
    /**
     * Filled by getDyear and by the no-argument getContracDetail.
     */
    private ArrayList<Contract_Model> contractList = new ArrayList<Contract_Model>();
    private ArrayList<Contract_Model> matchingContracts = new ArrayList<Contract_Model>();
    /**
     * Shared by getAllWardsWithContracts and getAllWards; calling either one replaces what the
     * other returned.
     */
    private ArrayList<WardModel> wardList = new ArrayList<WardModel>();
    /**
     * Filled only by getDistrictName.
     */
    private ArrayList<DistrictAbbrModel> districtList = new ArrayList<DistrictAbbrModel>();
    /**
     * Filled only by getRoadCodeSync.
     */
    private ArrayList<Contract_Model> roadCodeList = new ArrayList<Contract_Model>();
    /**
     * Filled only by geteventList.
     */
    private ArrayList<EventsSpinnerModel> eventList = new ArrayList<EventsSpinnerModel>();
    /**
     * Filled only by getDyearFromScopeId.
     */
    private ArrayList<Contract_Model> yearList = new ArrayList<Contract_Model>();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All statements share one try, so if one fails the later ones are skipped. The exception
        // is only logged and onCreate returns normally, so the helper still records the version
        // and the missing tables stay absent until the version changes.
        try {
            // AUTOINCREMENT here, and in wards, events, contract and user_detail, makes SQLite
            // keep a row per table in sqlite_sequence, which some empty methods reset.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ABBR_DISTRICT +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, district_name VARCHAR, district_abbr VARCHAR);");

            // There is no primary key: cons_id and scope_id are plain columns, so duplicates are
            // allowed, and addConsType leaves both NULL.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONSTRUCTION_TYPE +
                    " (cons_id INTEGER, scope_id VARCHAR, type VARCHAR);");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WARDS +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, wards VARCHAR, ward_code VARCHAR);");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS +
                    " (event_id INTEGER PRIMARY KEY AUTOINCREMENT, events VARCHAR);");

            // Every column except id, latitude and longitude is text. dcode holds the ward code
            // that getAllWardsWithContracts joins against tbl_wards.ward_code.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTRACT +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, scope_id VARCHAR, contract_scope VARCHAR, ward_num VARCHAR, dcode VARCHAR, dyear VARCHAR, contract_id VARCHAR, contract_name VARCHAR, description VARCHAR, latitude REAL, longitude REAL);");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_USER_DETAIL +
                    " (id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, password VARCHAR, user_type VARCHAR);");

            // tbl_unit, tbl_scopes and tbl_observation_items have no AUTOINCREMENT, so SQLite
            // never creates sqlite_sequence rows for them.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UNIT +
                    " (id INTEGER, unit VARCHAR);");

            // scope_id is INTEGER here but VARCHAR in contract. SQLite applies numeric affinity
            // when comparing the two, so the text '3' in contract matches the integer 3 here in
            // getContractScopeWithContract.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SCOPES +
                    " (scope_id INTEGER, scope_name VARCHAR, status VARCHAR);");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OBSERVATION_ITEMS +
                    " (observation_id INTEGER, contract_id VARCHAR, observation_item VARCHAR);");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ID Exception", e.toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_ABBR_DISTRICT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_CONSTRUCTION_TYPE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_EVENTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_CONTRACT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_USER_DETAIL);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_SCOPES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS  " + TABLE_OBSERVATION_ITEMS);

        // This call must follow the drops; without it the dropped tables would not exist after an
        // upgrade.
        onCreate(sqLiteDatabase);
    }

    /**
     * Only username and password are written; user_type stays NULL and id is assigned by
     * AUTOINCREMENT.
     */
    public void addUserDetail(UserDetailModel model) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put("username", model.username);
        values.put("password", model.password);

        //Inserting Row
        db.insert(TABLE_USER_DETAIL, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Inserts one event; event_id comes from AUTOINCREMENT, so any id on the model is not stored.
     */
    public void addEvents(EventsSpinnerModel model) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("events", model.event);
        // Inserting Row
        db.insert(TABLE_EVENTS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Writes only the type column; cons_id and scope_id stay NULL.
     */
    public void addConsType(Construction_type_Model model) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("type", model.type);
        // Inserting Row
        db.insert(TABLE_CONSTRUCTION_TYPE, null, values);
        db.close(); // Closing database connection
    }
    /**
     * Deletes all contracts and resets the table's AUTOINCREMENT counter, so the next inserted
     * contract gets id 1 again. Errors are printed and swallowed, so the caller cannot tell
     * whether the table was emptied.
     */
    public void emptyContract() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONTRACT);
            // Removing this sqlite_sequence row is what restarts the ids; a plain DELETE keeps the
            // counter at its last value.
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_CONTRACT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void emptyAbbrDistrict() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_ABBR_DISTRICT);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_ABBR_DISTRICT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike emptyContract, this leaves sqlite_sequence alone, so new event_id values continue
     * after the highest one issued. For example, after rows 1 to 7 are deleted, the next event
     * gets 8.
     */
    public void emptyEventList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_EVENTS);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears construction_type, the table addConsType writes. tbl_observation_items, which getType
     * reads, is cleared by emptyObsItemTable instead.
     */
    public void emptyObservationList() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_CONSTRUCTION_TYPE);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void emptyAbbrWards() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_WARDS);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_WARDS + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * There is no sqlite_sequence reset, so user_detail ids keep counting up across clears.
     */
    public void emptyAccountDetail() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_USER_DETAIL);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void emptyObsItemTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_OBSERVATION_ITEMS);
            // This table has no AUTOINCREMENT, so the sqlite_sequence delete matches no row and
            // changes nothing.
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_OBSERVATION_ITEMS + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Follows the same pattern as emptyObsItemTable, including a sequence delete that finds no
     * row.
     */
    public void emptyScopesTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_SCOPES);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_SCOPES + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void emptyUnitTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_UNIT);
            db.execSQL("delete from sqlite_sequence where name='" + TABLE_UNIT + "'");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns districtList, refilled on each call, with one model per row whose district_abbr
     * equals the argument and only district_name set. String.valueOf turns a null argument into
     * the text "null", so it matches that literal instead of failing.
     */
    public ArrayList<DistrictAbbrModel> getDistrictName(String districtAbbr) {
        SQLiteDatabase db = this.getReadableDatabase();
        districtList.clear();
        Cursor cursorD =
                db.rawQuery("SELECT * FROM " + TABLE_ABBR_DISTRICT + " WHERE district_abbr=? ORDER BY district_name ASC",
                        new String[]{String.valueOf(districtAbbr)});
        // getCount guards the empty case; moveToFirst would also return false on an empty cursor,
        // so the list stays empty either way.
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    DistrictAbbrModel districts = new DistrictAbbrModel();
                    districts.district_name = cursorD.getString(cursorD.getColumnIndex("district_name"));
                    districtList.add(districts);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return districtList;

    }

    /**
     * Every matching row overwrites data, so the result is the contract_id of the last row in
     * ascending order, the greatest text value. For example, matches C-01 and C-02 return C-02,
     * and no match returns "". description is selected but not read.
     */
    public String getContracDetail(String contractName, String dyear, String scopeId, String dcode) {

        SQLiteDatabase db = this.getReadableDatabase();

        String data = "";
        Cursor cursor =
                db.rawQuery("SELECT DISTINCT contract_id, description FROM " + TABLE_CONTRACT + " WHERE contract_name=? and dyear=? AND scope_id=? AND dcode=? ORDER BY contract_id ASC",
                        new String[]{String.valueOf(contractName), String.valueOf(dyear), String.valueOf(scopeId), String.valueOf(dcode)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    data = cursor.getString(cursor.getColumnIndex("contract_id"));
                } while (cursor.moveToNext());
            }
        } else {
            data = "";
        }
        cursor.close();
        db.close();
        return data;

    }

    /**
     * Rows come in descending name order and each one overwrites data, so the last row, with the
     * smallest name, wins: names Beta and Alpha return Alpha. Returns "" when no row matches all
     * four values.
     */
    public String getContractName(String contractId, String dyear, String scopeId, String dcode) {
        SQLiteDatabase db = this.getReadableDatabase();

        String data = "";
        Cursor cursor =
                db.rawQuery("SELECT contract_name FROM " + TABLE_CONTRACT + " WHERE contract_id=? and dyear=? AND scope_id=? AND dcode=? ORDER BY contract_name DESC",
                        new String[]{String.valueOf(contractId), String.valueOf(dyear), String.valueOf(scopeId), String.valueOf(dcode)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    data = cursor.getString(cursor.getColumnIndex("contract_name"));
                } while (cursor.moveToNext());
            }
        } else {
            data = "";
        }
        cursor.close();
        db.close();
        return data;
    }

    /**
     * Returns one model per distinct dyear with only dyear set. It fills contractList, which the
     * no-argument getContracDetail also refills.
     */
    public ArrayList<Contract_Model> getDyear() {
        SQLiteDatabase db = this.getReadableDatabase();
        contractList.clear();
        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT dyear FROM " + TABLE_CONTRACT + " ORDER BY id DESC", null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model districts = new Contract_Model();
                    districts.dyear = cursorD.getString(cursorD.getColumnIndex("dyear"));
                    contractList.add(districts);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return contractList;
    }

    /**
     * Returns the distinct years among contracts with the given scope_id and dcode. There is no
     * ORDER BY, so the order is whatever SQLite returns.
     */
    public ArrayList<Contract_Model> getDyearFromScopeId(String scopeId, String dcode) {
        SQLiteDatabase db = this.getWritableDatabase();
        yearList.clear();
        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT dyear FROM " + TABLE_CONTRACT + " WHERE " +
                        "scope_id=? AND dcode=?", new String[]{String.valueOf(scopeId), String.valueOf(dcode)});
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model districts = new Contract_Model();
                    districts.dyear = cursorD.getString(cursorD.getColumnIndex("dyear"));
                    yearList.add(districts);
                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return yearList;
    }
    /**
     * Fills and returns contractList, the same list getDyear returns, so calling one clears the
     * other's result.
     */
    public ArrayList<Contract_Model> getContracDetail() {
        SQLiteDatabase db = this.getReadableDatabase();
        contractList.clear();
        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT contract_id, description FROM " + TABLE_CONTRACT + " ORDER BY contract_id ASC", null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model contractModels = new Contract_Model();
                    contractModels.contract_id = cursorD.getString(cursorD.getColumnIndex("contract_id"));
                    contractModels.description = cursorD.getString(cursorD.getColumnIndex("description"));

                    contractList.add(contractModels);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return contractList;
    }


    /**
     * Reads tbl_observation_items, not construction_type: observation_id fills id and
     * observation_item fills type, sorted by observation_id. It fills typeList, so the previous
     * result is cleared.
     */
    public ArrayList<Construction_type_Model> getType(String contractiId) {
        SQLiteDatabase db = this.getReadableDatabase();
        typeList.clear();
        Cursor cursor =
                db.rawQuery("SELECT * FROM " + TABLE_OBSERVATION_ITEMS + " WHERE contract_id = ? ORDER BY observation_id ASC",
                        new String[]{String.valueOf(contractiId)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    Construction_type_Model type = new Construction_type_Model();
                    type.id = cursor.getInt(cursor.getColumnIndex("observation_id"));
                    type.type = cursor.getString(cursor.getColumnIndex("observation_item"));

                    typeList.add(type);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return typeList;
    }




    /**
     * condition is pasted into the SQL as written, so string values in it must already carry
     * quotes, as in "contract_id='C-01'". The loop keeps the key column of the last matching row,
     * and with no match the result is "".
     */
    public String getValueFromWhere(String tableName, String condition, String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        String data = "";
        Cursor cursor =
                db.rawQuery("SELECT * FROM " + tableName + " WHERE " + condition, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    data = cursor.getString(cursor.getColumnIndex(key));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return data;
    }

    /**
     * As getValueFromWhere, with the condition's ? placeholders bound to args.
     */
    public String getValueFromWhere(String tableName, String condition, String[] args, String key) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Selecting only key lets getString(0) read it. moveToLast gives the same last-row result
        // as the loop in the other overload without walking every row.
        Cursor cursor = db.query(tableName, new String[]{key}, condition, args, null, null, null);
        String data = cursor.moveToLast() ? cursor.getString(0) : "";
        cursor.close();
        db.close();
        return data;
    }

    /**
     * Returns all events in table order, since there is no ORDER BY; each model gets event_id and
     * events.
     */
    public ArrayList<EventsSpinnerModel> geteventList() {
        SQLiteDatabase db = this.getReadableDatabase();
        eventList.clear();
        Cursor cursor =
                db.rawQuery("SELECT * FROM " + TABLE_EVENTS, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    EventsSpinnerModel events = new EventsSpinnerModel();
                    events.id = cursor.getInt(cursor.getColumnIndex("event_id"));
                    events.event = cursor.getString(cursor.getColumnIndex("events"));
                    eventList.add(events);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return eventList;

    }

    /**
     * Builds a new list on each call, sorted by unit text. Duplicates are kept because there is no
     * DISTINCT.
     */
    public ArrayList<String> getUnit() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> units = new ArrayList<String>();
        Cursor cursor =
                db.rawQuery("SELECT * FROM " + TABLE_UNIT + " ORDER BY unit ASC", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String unit = "";
                    unit = cursor.getString(cursor.getColumnIndex("unit"));
                    units.add(unit);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return units;
    }

    /**
     * Returns every contract row with this contract_id, each with only id and dcode set; several
     * rows can share one contract_id. It fills matchingContracts.
     */
    public ArrayList<Contract_Model> getDcodeFromRoadCode(String contracId) {
        SQLiteDatabase db = this.getReadableDatabase();
        matchingContracts.clear();
        Cursor cursorD =
                db.rawQuery("SELECT * FROM " + TABLE_CONTRACT + " WHERE contract_id=?", new String[]{String.valueOf(contracId)});
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model districts = new Contract_Model();
                    districts.id = cursorD.getInt(cursorD.getColumnIndex("id"));
                    districts.dcode = cursorD.getString(cursorD.getColumnIndex("dcode"));
                    matchingContracts.add(districts);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return matchingContracts;

    }

    /**
     * The ward_num argument is matched against the dcode column, not the ward_num column. Each
     * model gets id and contract_name, ordered by name.
     */
    public ArrayList<Contract_Model> getContractNameFromDyear(String dyear, String ward_num, String scopeId) {
        SQLiteDatabase db = this.getReadableDatabase();
        matchingContracts.clear();
        Cursor cursorD =
                db.rawQuery("SELECT * FROM " + TABLE_CONTRACT + " WHERE dyear=? AND dcode=? AND scope_id=? ORDER BY contract_name ASC",
                        new String[]{String.valueOf(dyear), String.valueOf(ward_num), String.valueOf(scopeId)});
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model districts = new Contract_Model();
                    districts.id = cursorD.getInt(cursorD.getColumnIndex("id"));
                    districts.contract_name = cursorD.getString(cursorD.getColumnIndex("contract_name"));
                    matchingContracts.add(districts);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return matchingContracts;
    }

    /**
     * Uses the same filter as getContractNameFromDyear but fills contract_id and sorts by it. Both
     * methods refill matchingContracts, so only one result is valid at a time.
     */
    public ArrayList<Contract_Model> getContractIdFromDyear(String dyear, String ward_num, String scopeId) {
        SQLiteDatabase db = this.getReadableDatabase();
        matchingContracts.clear();
        Cursor cursorD =
                db.rawQuery("SELECT * FROM " + TABLE_CONTRACT + " WHERE dyear=? AND dcode=? AND scope_id=? ORDER BY contract_id ASC",
                        new String[]{String.valueOf(dyear), String.valueOf(ward_num), String.valueOf(scopeId)});
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model districts = new Contract_Model();
                    districts.id = cursorD.getInt(cursorD.getColumnIndex("id"));
                    districts.contract_id = cursorD.getString(cursorD.getColumnIndex("contract_id"));
                    matchingContracts.add(districts);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return matchingContracts;
    }

    /**
     * A ward is listed once if at least one contract in the given scope has dcode equal to its
     * ward_code; wards without such contracts are left out. With an inner join, the scope test in
     * the ON clause filters the same way a WHERE would.
     */
    public ArrayList<WardModel> getAllWardsWithContracts(String scopeId) {
        SQLiteDatabase db = this.getReadableDatabase();
        wardList.clear();

        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT wards FROM " + TABLE_WARDS + " d INNER JOIN " + TABLE_CONTRACT + " c ON " +
                        "d.ward_code=c.dcode AND c.scope_id=?  ORDER BY wards ASC", new String[]{String.valueOf(scopeId)});

        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    WardModel d = new WardModel();
                    d.ward = cursorD.getString(cursorD.getColumnIndex("wards"));

                    wardList.add(d);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return wardList;
    }

    /**
     * Returns every distinct ward name, sorted; unlike getAllWardsWithContracts, no contract is
     * required.
     */
    public ArrayList<WardModel> getAllWards() {
        SQLiteDatabase db = this.getReadableDatabase();
        wardList.clear();
        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT wards FROM " + TABLE_WARDS + " ORDER BY wards ASC", null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    WardModel d = new WardModel();
                    d.ward = cursorD.getString(cursorD.getColumnIndex("wards"));

                    wardList.add(d);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return wardList;

    }

    /**
     * Returns all contracts, each with contract_id, contract_name, dyear and dcode. roadCodeList
     * is cleared first, so repeated calls do not accumulate rows.
     */
    public ArrayList<Contract_Model> getRoadCodeSync() {
        SQLiteDatabase db = this.getWritableDatabase();
        roadCodeList.clear();

        Cursor cursorD =
                db.rawQuery("SELECT * FROM " + TABLE_CONTRACT, null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model d = new Contract_Model();
                    d.contract_id = cursorD.getString(cursorD.getColumnIndex("contract_id"));
                    d.contract_name = cursorD.getString(cursorD.getColumnIndex("contract_name"));
                    d.dyear = cursorD.getString(cursorD.getColumnIndex("dyear"));
                    d.dcode = cursorD.getString(cursorD.getColumnIndex("dcode"));

                    roadCodeList.add(d);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return roadCodeList;
    }

    /**
     * This list is local, so each call returns a new list.
     */
    public ArrayList<Contract_Model> getAllContractScope() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Contract_Model> scopeList = new ArrayList<>();

        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT contract_scope FROM " + TABLE_CONTRACT + " ORDER BY contract_scope ASC", null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    Contract_Model d = new Contract_Model();
                    d.contract_scope = cursorD.getString(cursorD.getColumnIndex("contract_scope"));

                    scopeList.add(d);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return scopeList;
    }

    /**
     * Returns the names of scopes that have at least one contract; DISTINCT collapses a scope with
     * many contracts to one entry. There is no ORDER BY, so the order is unspecified.
     */
    public ArrayList<String> getContractScopeWithContract() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> scopeNames = new ArrayList<>();

        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT scope_name FROM " + TABLE_SCOPES + " s INNER JOIN " + TABLE_CONTRACT + " c ON s" +
                        ".scope_id=c.scope_id", null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    String contract_scope = cursorD.getString(cursorD.getColumnIndex("scope_name"));

                    scopeNames.add(contract_scope);

                } while (cursorD.moveToNext());
            }
        }

        cursorD.close();
        db.close();
        return scopeNames;
    }


    /**
     * Returns every distinct scope name, whether or not any contract uses it.
     */
    public ArrayList<String> getContractScope() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> scopeNames = new ArrayList<>();

        Cursor cursorD =
                db.rawQuery("SELECT DISTINCT scope_name FROM " + TABLE_SCOPES + "", null);
        if (cursorD.getCount() != 0) {
            if (cursorD.moveToFirst()) {
                do {
                    String contract_scope = cursorD.getString(cursorD.getColumnIndex("scope_name"));

                    scopeNames.add(contract_scope);

                } while (cursorD.moveToNext());
            }
        }
        cursorD.close();
        db.close();
        return scopeNames;
    }

    /**
     * COUNT(*) is read as a long and cast to int. tableName is concatenated into the SQL, so it
     * must be a real table name.
     */
    public int getRowCount(String tableName) {
        int values = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        values = (int) DatabaseUtils.longForQuery(db, "SELECT COUNT (*) FROM " + tableName, null);
        db.close();
        return values;

    }

    /**
     * Gives the same count as getRowCount but keeps it as a long, read through a compiled
     * statement that is closed before the database.
     */
    public long getTableCount(String tableName) {
        long values = 0L;
        String sql = String.format("SELECT COUNT(*) FROM %s", tableName);
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement stmt = db.compileStatement(sql);
        values = stmt.simpleQueryForLong();
        stmt.close();
        db.close();
        return values;

    }

    /**
     * Inserts every ContentValues into tableName inside one transaction, binding only the listed
     * columns. Each value is bound as text via toString and the column's affinity converts it, so
     * "5" stored in an INTEGER column becomes 5. A listed column that is missing from a
     * ContentValues, or holds null, makes toString throw. setTransactionSuccessful is then
     * skipped, and endTransaction rolls back every row from this call.
     */
    public void insertData(ContentValues[] contentValues, String tableName, String[] columns) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserHelp = new DatabaseUtils.InsertHelper(db, tableName);
        int id;
        try {
            // One transaction for the whole batch makes the load all-or-nothing and avoids a
            // separate commit for each row.
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                // prepareForInsert clears the previous row's bindings, so a column not bound for
                // this row is inserted as NULL.
                inserHelp.prepareForInsert();
                for (String colName : columns) {
                    id = inserHelp.getColumnIndex(colName);
                    inserHelp.bind(id, cv.get(colName).toString());

                }

                inserHelp.execute();
            }
            db.setTransactionSuccessful();

        } finally {
            // Placed in finally, so the transaction is always ended and the helper's statements
            // released, even when a bind throws.
            db.endTransaction();
            inserHelp.close();
        }
    }

    /**
     * Expects the keys district_name and district_abbr in each ContentValues; id is left to
     * AUTOINCREMENT.
     */
    public void fastInsertAbbrDistrict(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserHelp = new DatabaseUtils.InsertHelper(db, TABLE_ABBR_DISTRICT);

        int district_name, district_abbr;

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserHelp.prepareForInsert();

                district_name = inserHelp.getColumnIndex("district_name");
                district_abbr = inserHelp.getColumnIndex("district_abbr");

                inserHelp.bind(district_name, cv.get("district_name").toString());
                inserHelp.bind(district_abbr, cv.get("district_abbr").toString());

                inserHelp.execute();
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            inserHelp.close();
        }
    }

    /**
     * The input key is "ward" while the column is "wards"; the ward_code key maps to the column of
     * the same name.
     */
    public void fastInsertWard(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserHelp = new DatabaseUtils.InsertHelper(db, TABLE_WARDS);

        int ward_id, ward_code;

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserHelp.prepareForInsert();

                ward_code = inserHelp.getColumnIndex("ward_code");
                ward_id = inserHelp.getColumnIndex("wards");

                inserHelp.bind(ward_code, cv.get("ward_code").toString());
                inserHelp.bind(ward_id, cv.get("ward").toString());

                inserHelp.execute();
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            inserHelp.close();
        }
    }

    /**
     * Binds the eight text columns from keys of the same names. latitude and longitude are never
     * bound, so every loaded contract has them NULL, and id comes from AUTOINCREMENT. All eight
     * keys must be present, or the whole batch rolls back.
     */
    public void fastInsertContract(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserHelp = new DatabaseUtils.InsertHelper(db, TABLE_CONTRACT);

        int scope_id, contract_scope, ward_num, dcode, dyear, contract_id, contract_name, description;

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserHelp.prepareForInsert();

                scope_id = inserHelp.getColumnIndex("scope_id");
                contract_scope = inserHelp.getColumnIndex("contract_scope");
                ward_num = inserHelp.getColumnIndex("ward_num");
                dcode = inserHelp.getColumnIndex("dcode");
                dyear = inserHelp.getColumnIndex("dyear");
                contract_id = inserHelp.getColumnIndex("contract_id");
                contract_name = inserHelp.getColumnIndex("contract_name");
                description = inserHelp.getColumnIndex("description");

                inserHelp.bind(scope_id, cv.get("scope_id").toString());
                inserHelp.bind(contract_scope, cv.get("contract_scope").toString());
                inserHelp.bind(ward_num, cv.get("ward_num").toString());
                inserHelp.bind(dcode, cv.get("dcode").toString());
                inserHelp.bind(dyear, cv.get("dyear").toString());
                inserHelp.bind(contract_id, cv.get("contract_id").toString());
                inserHelp.bind(contract_name, cv.get("contract_name").toString());
                inserHelp.bind(description, cv.get("description").toString());

                inserHelp.execute();
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            inserHelp.close();
        }
    }

    /**
     * Binds id and unit as text; the INTEGER affinity of id stores numeric text as an integer.
     * tbl_unit has no key, so loading the same units twice stores duplicates, which getUnit then
     * returns twice.
     */
    public void fastInsertUnits(ContentValues[] contentValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        DatabaseUtils.InsertHelper inserHelp = new DatabaseUtils.InsertHelper(db, TABLE_UNIT);

        int id, unit;

        try {
            db.beginTransaction();
            for (ContentValues cv : contentValues) {
                inserHelp.prepareForInsert();

                id = inserHelp.getColumnIndex("id");
                unit = inserHelp.getColumnIndex("unit");

                inserHelp.bind(id, cv.get("id").toString());
                inserHelp.bind(unit, cv.get("unit").toString());
                inserHelp.execute();

            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
            inserHelp.close();
        }
    }
}

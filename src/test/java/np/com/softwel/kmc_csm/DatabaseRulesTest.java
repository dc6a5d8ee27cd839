/*
 * Robolectric tests that run the real InternalDatabase and ExternalDatabase on the test
 * application. Each test checks one rule: a batch insert that fails leaves the table empty,
 * contracts match wards through dcode, and a working database made with the version constructor
 * starts empty. Robolectric gives each test a fresh application, so every test builds its own rows
 * and none depends on another's data.
 */
package np.com.softwel.kmc_csm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import np.com.softwel.kmc_csm.databases.ExternalDatabase;
import np.com.softwel.kmc_csm.databases.InternalDatabase;
import np.com.softwel.kmc_csm.models.Contract_Model;
import np.com.softwel.kmc_csm.models.Initial_details_Model;

/** The rules of the two database helpers that syncing, a new report and editing rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aBatchWithARowLackingAColumnKeepsNothing() {
        InternalDatabase internal = new InternalDatabase(context);
        // The second row lacks ward_code, so binding it throws NullPointerException.
        ContentValues[] wards = {ward("1", "01"), ward("2", null)};
        try {
            internal.insertData(wards, "tbl_wards", new String[]{"wards", "ward_code"});
            fail("a row without ward_code was bound");
        } catch (NullPointerException expected) {
            // the row's missing value stops the batch
        }
        // The first, complete row was not kept either, so insertData stores all rows or none.
        assertEquals(0, internal.getRowCount("tbl_wards"));
        // This three-argument lookup takes a raw where clause and returns empty text when no row
        // matches.
        assertEquals("", internal.getValueFromWhere("tbl_wards", "wards='1'", "ward_code"));
    }

    @Test
    public void contractsAreFoundByTheWardCodeInDcode() {
        InternalDatabase internal = new InternalDatabase(context);
        ContentValues contract = new ContentValues();
        String[] keys = {"scope_id", "contract_scope", "ward_num", "dcode", "dyear", "contract_id",
                "contract_name", "description"};
        // keys and values pair by index. The ward code 01 goes in dcode, while ward_num holds 1.
        String[] values = {"1", "Road Works", "1", "01", "2081", "KMC-RD-2081-02", "School Road", "Widening"};
        for (int i = 0; i < keys.length; i++) {
            contract.put(keys[i], values[i]);
        }
        internal.fastInsertContract(new ContentValues[]{contract});
        ContentValues ward = new ContentValues();
        ward.put("ward", "Ward 1");
        ward.put("ward_code", "01");
        internal.fastInsertWard(new ContentValues[]{ward});
        // Scope 1 lists Ward 1 because that ward's code, 01, equals a contract's dcode in scope 1.
        assertEquals("Ward 1", internal.getAllWardsWithContracts("1").get(0).ward);

        // Passing the ward number 1 instead of the code 01 finds nothing, so callers must pass the
        // code, as Initial_details does.
        assertTrue(internal.getContractIdFromDyear("2081", "1", "1").isEmpty());
        List<Contract_Model> ids = internal.getContractIdFromDyear("2081", "01", "1");
        assertEquals(1, ids.size());
        assertEquals("KMC-RD-2081-02", ids.get(0).contract_id);
        assertEquals("School Road", internal.getContractNameFromDyear("2081", "01", "1").get(0).contract_name);
    }

    @Test
    public void aStoredReportReadsBackUntilANewReportEmptiesTheDatabase() {
        Initial_details_Model details = new Initial_details_Model();
        details.form_id = "AB12CD";
        details.date = "03-05-2024 10:00";
        details.ward_no = "01";
        details.contract_scope = "1";
        details.dyear = "2081";
        details.contract_id = "KMC-RD-2081-02";
        details.contract_name = "School Road";
        details.username = AppHost.USER;
        details.istestdata = true;
        assertTrue(new ExternalDatabase(context).addInitialDetails(details));

        // A separate helper instance reads, so the record comes back from the database file rather
        // than from the writer's state.
        List<Initial_details_Model> stored = new ExternalDatabase(context).getInitialDetail();
        assertEquals(1, stored.size());
        Initial_details_Model back = stored.get(0);
        // All seven text fields are compared in one list, so a failure shows them together;
        // username is not compared.
        assertEquals(List.of("AB12CD", "03-05-2024 10:00", "01", "1", "2081", "KMC-RD-2081-02", "School Road"),
                List.of(back.form_id, back.date, back.ward_no, back.contract_scope, back.dyear, back.contract_id,
                        back.contract_name));
        assertTrue(back.istestdata);

        // The (context, 1) constructor removes the earlier working database, so the new instance
        // reads no details.
        assertTrue(new ExternalDatabase(context, 1).getInitialDetail().isEmpty());
    }

    private static ContentValues ward(String name, String code) {
        ContentValues ward = new ContentValues();
        ward.put("wards", name);
        // A null code leaves the key out altogether rather than storing a null value.
        if (code != null) {
            ward.put("ward_code", code);
        }
        return ward;
    }
}

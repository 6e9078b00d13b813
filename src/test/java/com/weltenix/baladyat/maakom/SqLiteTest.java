/*
 * Robolectric tests of the sqlite helpers. Before each test, InsertTables declares columns table
 * by table and creates the tables, and a SqLite instance then inserts, updates, deletes and
 * selects rows. The tests ignore what select returns and read the rows afterwards through the
 * static GetData, by column name or by column index, so each read must come after the select it
 * checks.
 */
package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.weltenix.baladyat.maakom.libs.sqlite.GetData;
import com.weltenix.baladyat.maakom.libs.sqlite.InputPairs;
import com.weltenix.baladyat.maakom.libs.sqlite.InsertTables;
import com.weltenix.baladyat.maakom.libs.sqlite.Properties;
import com.weltenix.baladyat.maakom.libs.sqlite.SqLite;
import com.weltenix.baladyat.maakom.libs.sqlite.Types;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SqLiteTest {
    private SqLite sqLite;

    /**
     * Reads the arguments as name, value, name, value; an odd count makes the last name read one
     * index past the end, so pairs("id") throws ArrayIndexOutOfBoundsException.
     */
    private static InputPairs pairs(String... namesAndValues) {
        InputPairs inputPairs = new InputPairs();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            inputPairs.addParams(namesAndValues[i], namesAndValues[i + 1]);
        }
        return inputPairs;
    }

    @Before
    public void createTables() {
        Context context = RuntimeEnvironment.getApplication();
        InsertTables insertTables = new InsertTables();
        insertTables.addParams("users", "id", Types.INTEGER, Properties.PRIMARY_KEY);
        insertTables.addParams("users", "name");
        insertTables.addParams("places", "title", Types.TEXT, Properties.NOT_NULL);
        insertTables.createTables(context);
        sqLite = new SqLite(context);
    }

    @Test
    public void insertsUpdatesDeletesAndSelectsByColumnName() {
        sqLite.insert("users", pairs("id", "1", "name", "Ali"));
        sqLite.insert("users", pairs("id", "2", "name", "Huda"));
        // The where clause binds id 2, so only that row changes: Ali stays and Huda becomes Sara.
        sqLite.update("users", pairs("name", "Sara"), "id=?", new String[]{"2"});
        sqLite.select("users");
        assertEquals(Arrays.asList("Ali", "Sara"), GetData.get("name"));
        // Index 0 is the first declared column, id, and its INTEGER values are expected back as
        // the strings "1" and "2".
        assertEquals(Arrays.asList("1", "2"), GetData.get(0));

        sqLite.delete("users", "id=?", new String[]{"1"});
        sqLite.select("users", new java.util.ArrayList<>(Arrays.asList("name")));
        assertEquals(Arrays.asList("Sara"), GetData.get("name"));
        // With no where clause every row goes, and selecting the empty table is expected to give
        // an empty list, not null.
        sqLite.delete("users");
        sqLite.select("users");
        assertEquals(Arrays.asList(), GetData.get("name"));
    }

    @Test
    public void eachSelectReplacesTheLastOnesColumns() {
        sqLite.insert("users", pairs("id", "1", "name", "Ali"));
        sqLite.select("users");
        sqLite.insert("users", pairs("id", "2", "name", "Huda"));
        sqLite.select("users");
        // Two rows, not three, because the second select's columns replace the first one's rather
        // than being added to them.
        assertEquals(Arrays.asList("Ali", "Huda"), GetData.get("name"));

        sqLite.insert("places", pairs("title", "Park"));
        // A separate SqLite instance's select still lands in the same static GetData.
        new SqLite(RuntimeEnvironment.getApplication()).select("places");
        assertEquals(Arrays.asList("Park"), GetData.get("title"));
    }

    @Test
    public void aTypedColumnComparesByItsType() {
        InsertTables insertTables = new InsertTables();
        insertTables.addParams("fees", "service", Types.TEXT);
        insertTables.addParams("fees", "amount", Types.REAL);
        insertTables.createTables(RuntimeEnvironment.getApplication());
        sqLite.insert("fees", pairs("service", "copy", "amount", "9.5"));
        sqLite.insert("fees", pairs("service", "permit", "amount", "120"));
        sqLite.insert("fees", pairs("service", "stamp", "amount", "20"));
        // REAL affinity makes amount > ? compare as numbers, so 9.5 is dropped while 20 and 120
        // stay, ordered by amount as 20 then 120; compared as text, "9.5" would pass and "120"
        // would sort before "20".
        sqLite.select("fees", new java.util.ArrayList<>(Arrays.asList("service", "amount")), "amount > ?", new String[]{"10"}, null, null, "amount", null);
        assertEquals(Arrays.asList("stamp", "permit"), GetData.get("service"));
    }
}

/*
 * Stores Medication rows through the factory's DAO and reads them back. It checks that a list
 * insert keeps its order. It also checks that selection arguments are bound as parameters, so
 * quotes in values neither break a query nor change its meaning. Finally, a second DAO for the
 * same class is expected to write to the same table.
 */
package com.zalderix.framelibrary.db;

import com.bj.wenwen.model.Medication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DaoSupportTest {

    @Test
    public void insertsListsAndQueriesWithValuesAsParameters() {
        IDaoSupport<Medication> dao = DaoSupportFactory.getFactory().getDao(Medication.class);
        dao.insert(Arrays.asList(drug(1, "伊马替尼"), drug(2, "达沙替尼"), drug(3, "O'Neil's 片"), drug(4, "叶酸")));
        assertEquals(Arrays.asList("伊马替尼", "达沙替尼", "O'Neil's 片", "叶酸"), names(dao.querySupport().queryAll()));

        // The LIKE pattern goes in selectionArgs, and only the two names containing 替尼 match it.
        assertEquals(Arrays.asList("伊马替尼", "达沙替尼"), names(dao.querySupport().columns("drug_name")
                .selection("drug_name like ?").selectionArgs("%替尼%").query()));
        // The apostrophes inside the argument match literally instead of ending the string.
        assertEquals(Collections.singletonList("O'Neil's 片"), names(dao.querySupport().columns("drug_name")
                .selection("drug_name like ?").selectionArgs("%'s%").query()));
        // The quotes and the or-clause are compared as plain text, so no row equals the value.
        assertEquals(0, dao.querySupport().selection("drug_name = ?").selectionArgs("x' or '1'='1").query().size());

        // a second DAO on the same table adds to it
        DaoSupportFactory.getFactory().getDao(Medication.class).insert(Collections.singletonList(drug(5, "泼尼松")));
        // Four rows from the first insert plus one from the second DAO.
        assertEquals(5, dao.querySupport().queryAll().size());
    }

    private static Medication drug(int id, String name) {
        Medication medication = new Medication();
        medication.setDrug_id(id);
        medication.setDrug_name(name);
        medication.setStatus(1);
        return medication;
    }

    private static List<String> names(List<Medication> medications) {
        List<String> names = new ArrayList<>();
        for (Medication medication : medications) {
            names.add(medication.getDrug_name());
        }
        return names;
    }
}

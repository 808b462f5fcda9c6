package com.engine.attendance;

import com.engine.common.util.DbTools;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test data in the MariaDB database that stubs/start-db.sh prepares.
 */
public class TestDb {

    /** Empties the module's tables and the scheme share table. */
    public static void clean() {
        // Cleared before each test so rows from another test are not counted. modedatashare_1
        // holds the shares of form mode 1 used by the schemes.
        for (String table : new String[]{"uf_jcl_kq_kqfa", "uf_jcl_kq_kqfa_dt1", "uf_jcl_kq_kqxm", "uf_jcl_kq_cqjg",
                "uf_jcl_kq_cqjt", "uf_jcl_kq_rlmx", "modedatashare_1"}) {
            assertTrue(DbTools.update("delete from " + table));
        }
    }

    /** Inserts one row: column, value, column, value, ...; a later value of a column replaces an earlier one. */
    public static void insert(String table, Object... columnsAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // A LinkedHashMap keeps a column at its first position while a repeat replaces its
            // value. An odd argument count throws.
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        assertTrue(DbTools.update("insert into " + table + "(" + String.join(",", row.keySet()) + ") values("
                + String.join(",", Collections.nCopies(row.size(), "?")) + ")", row.values().toArray()));
    }
}

/*
 * Tests permission upgrade steps on role grants stored as perm_roleperm bills. Each test seeds
 * grants of an existing item and runs the step twice through upgradeTwice. It then checks that
 * every seeded role holds the expected new item exactly once.
 */
package kd.tmc.tm.service.upgrade;

import static kd.tmc.tm.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.tm.service.upgrade.auth.OpAuthUpgradeService;

import org.junit.jupiter.api.Test;

class AuthUpgradeTest {

    static void grant(String role, String entity, String permItem) {
        save(PermissionServiceHelper.ROLE_PERM, "role", role, "entitynum", entity, "permitem", permItem);
    }

    static int grants(String role, String entity, String permItem) {
        // Counts rows matching role, entity and item together; a count of 1 shows the grant exists
        // with no duplicate.
        return QueryServiceHelper.query(PermissionServiceHelper.ROLE_PERM, "id",
                new QFilter("role", "=", role).and("entitynum", "=", entity).and("permitem", "=", permItem).toArray()).size();
    }

    /** Runs the step twice: the second run appends nothing. */
    static void upgradeTwice(IUpgradeService service) {
        // The arguments are version, iteration, database key and SQL file name; each run must
        // report success.
        assertTrue(service.afterExecuteSqlWithResult("1.0", "1", "tmc", "tm.sql").isSuccess());
        // Total grants after the first run, compared after the second to show a rerun adds
        // nothing.
        int all = QueryServiceHelper.query(PermissionServiceHelper.ROLE_PERM, "id", null).size();
        assertTrue(service.afterExecuteSqlWithResult("1.0", "1", "tmc", "tm.sql").isSuccess());
        assertEquals(all, QueryServiceHelper.query(PermissionServiceHelper.ROLE_PERM, "id", null).size());
    }

    @Test
    void importAndExportUpgradeGrantsNewItem() {
        grant("IE-R1", "tm_combreqnote", "47150e89000000ac");
        upgradeTwice(new ImportAndExportAuthUpgradeService());
        // The role now also holds the new item on the same entity.
        assertEquals(1, grants("IE-R1", "tm_combreqnote", "4730fc9f000004ae"));
    }

    @Test
    void reportUpgradeGrantsEachEntityItsItem() {
        grant("OP-R1", "tbo_rateswap_rpt", "47150e89000000ac");
        grant("OP-R2", "tbo_pl_provision", "47150e89000000ac");
        upgradeTwice(new OpAuthUpgradeService());
        assertEquals(1, grants("OP-R1", "tbo_rateswap_rpt", "4730fc9e000000ac"));
        assertEquals(1, grants("OP-R2", "tbo_pl_provision", "4730fc9f000004ae"));
        // Each entity gets its own item: tbo_pl_provision gets 4730fc9f000004ae but not the item
        // given to tbo_rateswap_rpt.
        assertEquals(0, grants("OP-R2", "tbo_pl_provision", "4730fc9e000000ac"));
    }
}

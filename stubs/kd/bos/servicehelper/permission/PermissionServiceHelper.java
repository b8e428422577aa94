/*
 * Stand-in for the host platform's permission service. Role grants are stored bills of entity
 * perm_roleperm, each holding a role, an entitynum and a permitem.
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.servicehelper.DataStore;

public class PermissionServiceHelper {
    public static final String ROLE_PERM = "perm_roleperm";

    /**
     * For each row {entity, permItem, targetEntity, newPermItem, Long[]}, every role holding
     * (entity, permItem) also gets (targetEntity, newPermItem) unless it holds it already.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder processInfo) {
        for (Object[] row : rows) {
            if (row.length == 0) {
                continue;
            }
            QFilter held = new QFilter("entitynum", "=", row[0]).and("permitem", "=", row[1]);
            for (DynamicObject grant : DataStore.query(ROLE_PERM, "role", held.toArray())) {
                QFilter target = new QFilter("role", "=", grant.get("role")).and("entitynum", "=", row[2]).and("permitem", "=", row[3]);
                if (DataStore.query(ROLE_PERM, "id", target.toArray()).isEmpty()) {
                    DynamicObject added = new DynamicObject(ROLE_PERM);
                    added.set("role", grant.get("role"));
                    added.set("entitynum", row[2]);
                    added.set("permitem", row[3]);
                    DataStore.save(added);
                    processInfo.append(grant.get("role")).append(':').append(row[2]).append('/').append(row[3]).append(';');
                }
            }
        }
        return new PermResult(true);
    }
}

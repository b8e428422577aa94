/*
 * Looks up the bills generated downstream from source bills through the platform's BOTP tracker.
 * One method serves one source and one target entity and returns an array. The other serves many
 * sources and returns a nested map filtered by entity. Each source id is looked up on its own.
 */
package kd.tmc.fbp.common.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 单据关联关系（BOTP）查询
 */
public class TmcBotpHelper {

    /**
     * 源单直接关联的某一目标单据的id，没有时返回空数组
     */
    public static Long[] getTargetBillIds(String sourceEntity, Object sourceBillId, String targetEntity) {
        // The id is cast to Number, so it must be numeric and not null.
        Map<String, HashSet<Long>> targets = BFTrackerServiceHelper.findTargetBills(sourceEntity,
                new Long[]{((Number) sourceBillId).longValue()});
        // An entity with no linked bills yields an empty array rather than null.
        return targets.getOrDefault(targetEntity, new HashSet<>()).toArray(new Long[0]);
    }

    /**
     * 各源单直接关联的目标单据id：源单id -> 目标单据实体 -> 目标单据id。
     * 给出includeEntities时只保留这些实体，给出excludeEntities时去掉这些实体，没有关联单据的源单不返回
     */
    public static Map<Long, Map<String, Set<Long>>> getDirtTargetBillIdMap(String sourceEntity, List<Long> sourceBillIds,
                                                                         Set<String> excludeEntities, Set<String> includeEntities) {
        Map<Long, Map<String, Set<Long>>> result = new HashMap<>(sourceBillIds.size());
        // One tracker call per source id, so the cost grows with the length of the list.
        for (Long sourceBillId : sourceBillIds) {
            Map<String, Set<Long>> targets = new HashMap<>();
            BFTrackerServiceHelper.findTargetBills(sourceEntity, new Long[]{sourceBillId}).forEach((entity, ids) -> {
                // A null include set keeps every entity and a null exclude set drops none; an
                // entity named in both sets is dropped.
                if ((includeEntities == null || includeEntities.contains(entity))
                        && (excludeEntities == null || !excludeEntities.contains(entity))) {
                    targets.put(entity, ids);
                }
            });
            // Sources whose filtered map is empty are left out, so callers must read a missing key
            // as no linked bills.
            if (!targets.isEmpty()) {
                result.put(sourceBillId, targets);
            }
        }
        return result;
    }
}

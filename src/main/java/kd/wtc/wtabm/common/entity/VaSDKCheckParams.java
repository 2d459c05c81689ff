/*
 * Collects ids while open-interface input is checked, then serves loaded rows by id. Callers add
 * attendance file boids, leave type ids and special method ids to the sets, load rows for them,
 * pass the arrays to the three set methods and then look rows up. Any lookup before its set call
 * returns null because the maps start empty. containsVaMethod stands apart and only tests a method
 * value against WtcTimeRangeBtnTypeEnum.
 */
package kd.wtc.wtabm.common.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

/**
 * 开放接口校验时收集的考勤档案、休假类型及哺乳假方式
 */
public class VaSDKCheckParams {
    /**
     * LinkedHashSet drops repeated ids and keeps first-seen order.
     */
    private final Set<Long> attFileBoIds = new LinkedHashSet<>();
    private final Set<Long> vaTypeIds = new LinkedHashSet<>();
    private final Set<Long> specialVaMethods = new LinkedHashSet<>();
    private Map<Long, DynamicObject> attFileMap = new HashMap<>();
    private Map<Long, DynamicObject> vaTypeMap = new HashMap<>();
    private Map<Long, DynamicObject> specialVaMethodMap = new HashMap<>();

    public void addAttFileBoIds(long attFileBoId) {
        attFileBoIds.add(attFileBoId);
    }

    public void addVaTypeIds(long vaTypeId) {
        vaTypeIds.add(vaTypeId);
    }

    public void addSpecialVaMethodId(long specialVaMethodId) {
        specialVaMethods.add(specialVaMethodId);
    }

    /**
     * The getters return the sets themselves, so a caller's changes alter this object.
     */
    public Set<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public Set<Long> getVaTypeIds() {
        return vaTypeIds;
    }

    public Set<Long> getSpecialVaMethods() {
        return specialVaMethods;
    }

    /**
     * 考勤档案版本，按BOID索引
     */
    public void setAttFileMap(DynamicObject[] attFiles) {
        // Replaces the map rather than adding to it, and keys on boid, so several versions of one
        // file become one entry.
        attFileMap = index(attFiles, attFile -> attFile.getLong("boid"));
    }

    public void setVaTypeMap(DynamicObject[] vaTypes) {
        vaTypeMap = index(vaTypes, vaType -> vaType.getLong("id"));
    }

    public void setSpecialVaMethodMap(DynamicObject[] methods) {
        specialVaMethodMap = index(methods, method -> method.getLong("id"));
    }

    public DynamicObject getAttFileByBoId(long attFileBoId) {
        return attFileMap.get(attFileBoId);
    }

    public DynamicObject getVaTypeById(long vaTypeId) {
        return vaTypeMap.get(vaTypeId);
    }

    public DynamicObject getSpecialVaMethodById(long specialVaMethodId) {
        return specialVaMethodMap.get(specialVaMethodId);
    }

    /**
     * 是否为可用的休假方式（全天、上半天、下半天、自定义）
     */
    public boolean containsVaMethod(String method) {
        return WtcTimeRangeBtnTypeEnum.getEnumByValue(method) != null;
    }

    private static Map<Long, DynamicObject> index(DynamicObject[] dys, Function<DynamicObject, Long> key) {
        // On a repeated key the earlier array element wins; a null array throws
        // NullPointerException from Arrays.stream.
        return Arrays.stream(dys).collect(Collectors.toMap(key, Function.identity(), (first, second) -> first));
    }
}

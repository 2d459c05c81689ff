/*
 * Finds other leave bills for the same employees whose entries overlap a window two days wider
 * than the given bills, and turns them into VaBillVo trees. queryHisBillForVa builds one shared
 * date window from all input bills, queries approving or approved bills with their entries, and
 * collects lactation entry ids and non-zero mid values. It then loads detail rows for those
 * entries from wtabm_vadetail and batch bills keyed by mid. convertTo builds the bill and entry
 * VOs, and convertToVo then hangs each loaded detail row under the entry whose id it references.
 */
package kd.wtc.wtabm.business.vaapply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyHelper;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 请假单查询
 */
public class VaApplyQueryService {

    /**
     * 审批中及已审核的单据状态
     */
    private final List<String> auditingStatusList = Collections.unmodifiableList(new ArrayList<>(WTCBillConstans.AUDIT_IN_WAY_STATUS));

    /**
     * Helper for the detail entity; queryHisBillForVa uses it only when at least one lactation
     * entry was found.
     */
    private  HRBaseServiceHelper vaDetailServiceHelper = new HRBaseServiceHelper("wtabm_vadetail");
    private static final String BILL_ENTITY_PROPERTY = "wtabm_vaapply";

    /***
     *  查询同一批人员在单据日期前后两天范围内的其他历史请假单（排除传入的单据）
     *
     * @param billDyns  当前请假单
     * @return 历史请假单
     */
    public  List<VaBillVo> queryHisBillForVa(List<DynamicObject> billDyns) {
        // Ids of the input bills, put into a "not in" filter so those bills never come back as
        // their own history.
        List<Long> excludeIds = new ArrayList<>(4);
        List<Long> employeeIds = Lists.newArrayListWithExpectedSize(billDyns.size());
        // One window covers all input bills: the earliest start minus two days to the latest end
        // plus two days. Example: bills 10th–12th and 11th–20th give the 8th to the 22nd.
        Date startDate = null, endDate = null;
        for (DynamicObject billDyn : billDyns) {
            Date start = WTCDateUtils.addDays(billDyn.getDate("startdate"), -2);
            Date end = WTCDateUtils.addDays(billDyn.getDate("enddate"), 2);
            if (startDate == null || startDate.after(start)) {
                startDate = start;
            }
            if (endDate == null || endDate.before(end)) {
                endDate = end;
            }
            // Employee ids and the date window are filtered independently, so a bill for one
            // employee matches if it overlaps any part of the shared window.
            excludeIds.add(billDyn.getLong("id"));
            employeeIds.add(billDyn.getLong("employee.id"));
        }
        // A bill must belong to one of the employees, be in an approving or approved status, have
        // isnotleave false, and not be one of the input bills.
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds)
                .and("billstatus", "in", auditingStatusList)
                .and("isnotleave", "=", Boolean.FALSE)
                .and("id", "not in", excludeIds);
        // Standard overlap test: an entry from the 5th to the 8th touches a window starting on the
        // 8th and is included, since both bounds are inclusive.
        QFilter timeFilter = new QFilter("entryentity.entrystartdate", "<=", endDate)
                .and("entryentity.entryenddate", ">=", startDate);
        qFilter.and(timeFilter);
        QFilter[] qFilters = {qFilter};
        String PROPS = "mid,parentid,employee.id,billno,billstatus,attfilebasef7.id,attfilebasef7.textname,attfilebasef7.number,attfile.id," +
                "isnotleave, ischange, ishavechange,entryentity.entrystartdate,entryentity.entryenddate,entryentity.owndate," +
                "entryentity.entrystartmethod,entryentity.entryendmethod,entryentity.entryvacationtype," +
                "entryentity.specialvatype,entryentity.specialvamethod,entryentity.specialextjson,entryentity.isdisposable," +
                "entryentity.entryunit,entryentity.seq,entryentity.storageto,entryentity.cancelstatus";
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper(BILL_ENTITY_PROPERTY);
        DynamicObject[] hisBillDys = billServiceHelper.query(PROPS, qFilters);
        List<Long> lactationEntryIds= Lists.newArrayListWithExpectedSize(10);
        Set<Long> mids = Sets.newHashSetWithExpectedSize(hisBillDys.length);
        for (DynamicObject dynamicObject : hisBillDys) {
            DynamicObjectCollection entryEntities = dynamicObject.getDynamicObjectCollection("entryentity");
            // Only entries whose specialvatype equals the lactation type are collected; their ids
            // later drive the detail query.
            List<Long> specialEntryIds = entryEntities.stream().filter(entryEntity -> SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(entryEntity.getString("specialvatype")))
                    .map(entryEntity -> entryEntity.getLong("id"))
                    .collect(Collectors.toList());
            lactationEntryIds.addAll(specialEntryIds);
            long mid = dynamicObject.getLong("mid");
            // A mid of 0 is skipped, so no batch lookup is made for bills without one.
            if (mid != 0) {
                mids.add(mid);
            }
        }
        //哺乳假明细
        DynamicObject[] vaDynamicObjects = new DynamicObject[0];
        // With no lactation entries the detail query is skipped and the empty array makes
        // convertToVo attach nothing.
        if (lactationEntryIds.size() > 0) {
            QFilter entryIdFilter = new QFilter("entryid", "in", lactationEntryIds);
            String selectSpecialProps ="id, entryid, vaentrydate, vaentrystarttime, vaentryendtime, vaentryapplytimehour, vaentryapplytimeday, unit";
            vaDynamicObjects = vaDetailServiceHelper.queryOriginalArray(selectSpecialProps,new QFilter[]{entryIdFilter});
        }
        String queryProp = "id,billno";
        // The map is keyed by mid and read per bill in convertTo.
        Map<Long, DynamicObject> batchVaMap  = BatchVaApplyHelper.INSTANCE.queryBatchVaBillByIds(mids,queryProp);
        // Order matters: convertToVo needs both the detail rows and the batch map already loaded.
        return convertToVo(hisBillDys, vaDynamicObjects, batchVaMap);
    }

    /**
     * Builds one VaBillVo per bill in input order, and one entry VO per entry row. Each entry
     * copies the bill number, attendance file id, file name and number, and the batch bill found
     * for the bill's mid; batchVaMap must not be null, and a missing mid simply yields a null
     * batch bill.
     */
    public List<VaBillVo> convertTo(List<DynamicObject> dyns,Map<Long, DynamicObject> batchVaMap) {
        List<VaBillVo> vaBillVos = Lists.newArrayListWithExpectedSize(dyns.size());
        for (DynamicObject dyn : dyns) {
            VaBillVo vaBillVo = new VaBillVo();
            vaBillVo.setId(dyn.getLong("id"));
            vaBillVo.setBillNo(dyn.getString("billno"));
            vaBillVo.setEmployeeId(dyn.getLong("employee.id"));
            vaBillVo.setParentId(dyn.getLong("parentid"));
            vaBillVo.setAttFileBoId(dyn.getLong("attfile.id"));
            vaBillVo.setAttFileVid(dyn.getLong("attfilebasef7.id"));
            vaBillVo.setNotLeave(dyn.getBoolean("isnotleave"));
            vaBillVo.setHaveChange(dyn.getBoolean("ishavechange"));
            vaBillVo.setChangeBill(dyn.getBoolean("ischange"));
            long mid = dyn.getLong("mid");
            vaBillVo.setMid(mid);
            DynamicObject batchBillDy = batchVaMap.get(mid);
            DynamicObjectCollection entryEntities = dyn.getDynamicObjectCollection("entryentity");
            List<VaBillEntryEntityVo> entities = Lists.newArrayListWithCapacity(entryEntities.size());
            vaBillVo.setEntryEntities(entities);
            for (DynamicObject entryEntity : entryEntities) {
                VaBillEntryEntityVo vaBillEntryEntityVo = new VaBillEntryEntityVo();
                vaBillEntryEntityVo.setBillNo(vaBillVo.getBillNo());
                vaBillEntryEntityVo.setAttFileBoid(vaBillVo.getAttFileBoId());
                vaBillEntryEntityVo.setBatchBillDy(batchBillDy);
                // When attfilebasef7 is null the entry's name and file number stay unset.
                DynamicObject attFileVDy = dyn.getDynamicObject("attfilebasef7");
                if (attFileVDy != null) {
                    vaBillEntryEntityVo.setName(attFileVDy.getString("textname"));
                    vaBillEntryEntityVo.setAttFileNo(attFileVDy.getString("number"));
                }
                convertToEntryVo(entryEntity, vaBillEntryEntityVo);
                entities.add(vaBillEntryEntityVo);
            }
            vaBillVos.add(vaBillVo);
        }
        return vaBillVos;
    }

    private List<VaBillVo> convertToVo(DynamicObject[] dyns,DynamicObject[] vaDynamicObjects, Map<Long, DynamicObject> batchVaMap) {
        // Entries are converted before the map is built, so each VO already carries its id from
        // convertToEntryVo.
        List<VaBillVo> vaBillVos =convertTo(WTCCollections.modifiableList(dyns),batchVaMap);
        //按分录id索引假期分录
        Map<Long, VaBillEntryEntityVo> vaBillEntryMap = new HashMap<>();
        for(VaBillVo vaBillVo: vaBillVos){
            List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            for(VaBillEntryEntityVo entityVo:entryEntities){
                // putIfAbsent keeps the first entry seen for an id if two bills share one.
                vaBillEntryMap.putIfAbsent(entityVo.getId(),entityVo);
            }
        }

        //假期明细与假期匹配
        if (vaDynamicObjects.length > 0) {
            for (DynamicObject dyn : vaDynamicObjects) {
                VaBillSubEntryVo subEntryVo = new VaBillSubEntryVo();
                convertToSubEntryVo(dyn, subEntryVo);
                // A detail row whose entryid matches no loaded entry is dropped without error.
                VaBillEntryEntityVo vaBillEntryEntityVo = vaBillEntryMap.get(subEntryVo.getEntryId());
                if (vaBillEntryEntityVo != null) {
                    // Rows are appended to the entry's existing list, after any details
                    // convertToEntryVo already added from vadetailentry.
                    vaBillEntryEntityVo.getVaSubEntryVoList().add(subEntryVo);
                }
            }
        }
        return vaBillVos;
    }

    /**
     * Copies the entry's fields onto the VO; vacation type and special method are read through
     * their ".id" paths as ids only.
     */
    private void convertToEntryVo(DynamicObject entryDyn, VaBillEntryEntityVo vo) {
        vo.setId(entryDyn.getLong("id"));
        vo.setCancelStatus(entryDyn.getBoolean("cancelstatus"));
        vo.setVaTypeId(entryDyn.getLong("entryvacationtype.id"));
        vo.setStartMethod(entryDyn.getString("entrystartmethod"));
        vo.setEndMethod(entryDyn.getString("entryendmethod"));
        vo.setStartDate(entryDyn.getDate("entrystartdate"));
        vo.setEndDate(entryDyn.getDate("entryenddate"));
        vo.setSpVaMethodId(entryDyn.getLong("specialvamethod.id"));
        vo.setRowIndex(entryDyn.getInt("seq"));
        vo.setSpecialVaType(entryDyn.getString("specialvatype"));
        vo.setSpecialExtJson(entryDyn.getString("specialextjson"));
        vo.setStorageTo(entryDyn.getDate("storageto"));
        // The inline detail collection is converted only when the loaded entry has a vadetailentry
        // property; otherwise the sub-entry list is left untouched here.
        if (entryDyn.containsProperty("vadetailentry")){
            DynamicObjectCollection vaDetails = entryDyn.getDynamicObjectCollection("vadetailentry");
            List<VaBillSubEntryVo> subEntryVos = Lists.newArrayListWithExpectedSize(vaDetails.size());
            vo.setVaSubEntryVoList(subEntryVos);
            for (DynamicObject vaDetail : vaDetails) {
                VaBillSubEntryVo subEntryVo = new VaBillSubEntryVo();
                // Inline detail rows carry no entryid of their own, so the parent entry's id is
                // passed in.
                convertToSubEntryVo(vaDetail, subEntryVo,entryDyn.getLong("id"));
                subEntryVos.add(subEntryVo);
            }
        }
    }

    /**
     * 将假期明细实体转换为明细VO
     */
    private void convertToSubEntryVo(DynamicObject dyn, VaBillSubEntryVo subEntryVo) {
        subEntryVo.setDetailId(dyn.getLong("id"));
        subEntryVo.setEntryId(dyn.getLong("entryid"));
        subEntryVo.setVaEntryDate(dyn.getDate("vaentrydate"));
        subEntryVo.setStartDateTime(dyn.getDate("vaentrystarttime"));
        subEntryVo.setEndDateTime(dyn.getDate("vaentryendtime"));
        // Hours are set only when the row's type includes that property; otherwise the VO's hours
        // stay unset.
        if(dyn.containsProperty("vaentryapplytimehour")){
            subEntryVo.setVaHours(dyn.getBigDecimal("vaentryapplytimehour"));
        }
    }

    /**
     * Overload for inline vadetailentry rows; same fields as the other overload, but the entry id
     * comes from the caller.
     */
    private void convertToSubEntryVo(DynamicObject dyn, VaBillSubEntryVo subEntryVo, long entryId) {
        subEntryVo.setDetailId(dyn.getLong("id"));
        subEntryVo.setEntryId(entryId);
        subEntryVo.setStartDateTime(dyn.getDate("vaentrystarttime"));
        subEntryVo.setEndDateTime(dyn.getDate("vaentryendtime"));
        subEntryVo.setVaEntryDate(dyn.getDate("vaentrydate"));
        if(dyn.containsProperty("vaentryapplytimehour")){
            subEntryVo.setVaHours(dyn.getBigDecimal("vaentryapplytimehour"));
        }
    }
}

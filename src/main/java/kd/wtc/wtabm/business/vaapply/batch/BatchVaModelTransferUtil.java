/*
 * Turns batch vacation form data into "wtabm_vaapply" DynamicObjects, one bill per person row in
 * "entryentity". transferToVaApply builds new bills from the header's shared vacation type and
 * period, and gives each bill a single sub-entry through createBillEntryDyn.
 * transferBatchVaEntryToVaApply instead copies each row's own dates, durations and every
 * sub-entry. It can skip the row being edited, or keep only one changed row. Both call
 * BatchBillCommonHelper.fillEntryId before reading anything, because each bill's id is taken from
 * its source row's "id".
 */
package kd.wtc.wtabm.business.vaapply.batch;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * @description: 批量休假 分录 - 转换为单据实体对应DYN
 */
public class BatchVaModelTransferUtil implements BatchVaInfoConstants {
    private static final Log LOG = LogFactory.getLog(BatchVaModelTransferUtil.class);

    /**
     * 转换分录界面为  wtabm_vaapply  单个休假申请单的数据DYN
     * @Param [vaInfoBill]
     * @Return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     */
    public static List<DynamicObject> transferToVaApply(DynamicObject vaInfoBill) {
        // Must run before the loop below, because each bill's "id" is copied from its entry row.
        BatchBillCommonHelper.fillEntryId(vaInfoBill);

        LOG.info("【批量休假】【休假信息】【确定】分录转换为休假单据DYN开始。");

        // 准备一些通用数值，start
        String startMethod = vaInfoBill.getString("startmethod");
        String endMethod = vaInfoBill.getString("endmethod");

        Date startDate = vaInfoBill.getDate("startdate");
        Date endDate = vaInfoBill.getDate("enddate");
        StartTimeVo startTimeVo = new StartTimeVo(startDate, startMethod);
        EndTimeVo endTimeVo = new EndTimeVo(endDate, endMethod);
        // Every bill gets the same start and end JSON strings, so they are serialized once here,
        // outside the loop.
        String startDateStr = JSON.toJSONString(startTimeVo);
        String endDateStr = JSON.toJSONString(endTimeVo);

        DynamicObjectCollection attFileEntries = vaInfoBill.getDynamicObjectCollection("entryentity");

        List<DynamicObject> dynList = WTCCollections.modifiableList();
        // The bill metadata is loaded once and shared by every DynamicObject created in the loop.
        DynamicObjectType billMET = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        boolean isChangeBill = vaInfoBill.getBoolean("ischangebill");
        long parentId = vaInfoBill.getLong("parentid");
        boolean isFromDB = vaInfoBill.getBoolean("isfromdb");

        // One new id for each person row. ids[i] becomes the id of the single sub-entry of row i's
        // bill, while the bill itself reuses the row's id.
        long[] ids = ID.genLongIds(attFileEntries.size());

        for (int i = 0; i < attFileEntries.size(); i++) {
            // 休假档案
            DynamicObject attFileEntry = attFileEntries.get(i);

            DynamicObject attFileDyn = attFileEntry.getDynamicObject("attfilebasef7");
            // 创建单据实体
            DynamicObject billDyn = new DynamicObject(billMET);
            // Every bill is marked as existing or new according to the header's "isfromdb" flag,
            // never per row.
            billDyn.getDataEntityState().setFromDatabase(isFromDB);
            billDyn.set("startdatestr", startDateStr);
            billDyn.set("enddatestr", endDateStr);

            // The stored start and end come from the value objects' min start and max end
            // datetimes, not from the raw header dates.
            billDyn.set("startdate", startTimeVo.getMinStartDateTime());
            billDyn.set("enddate", endTimeVo.getMaxEndDateTime());

            // Bill id equals the person row's id, so a bill can be matched back to its row.
            billDyn.set("id", attFileEntry.get("id"));
            billDyn.set("org", vaInfoBill.getDynamicObject("org"));
            billDyn.set("employee", attFileEntry.get("employee"));
            billDyn.set("attfile", attFileEntry.get("attfile"));

            billDyn.set("attfilebasef7", attFileDyn);

            // 填充相关字段
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());

            // New bills always start with status "A", whereas transferBatchVaEntryToVaApply copies
            // the header's status.
            billDyn.set("billstatus", "A");
            billDyn.set("isneedhand", Boolean.FALSE);
            billDyn.set("ischange", isChangeBill);
            billDyn.set("parentid", parentId);
            // 创建分录fields
            createBillEntryDyn(billDyn, vaInfoBill, ids[i]);
            dynList.add(billDyn);
        }

        return dynList;
    }

    /**
     * 转换 批量休假form中的子分录 为wtabm_vaapply的DYN
     * @Param [vaInfoBill, editIndex, changeIndex]
     * @Return java.util.List<kd.bos.dataentity.entity.DynamicObject>
     */
    public static List<DynamicObject> transferBatchVaEntryToVaApply(DynamicObject vaInfoBill,int editIndex,int changeIndex){
        // Example: with four rows, editIndex 1 and changeIndex -1, rows 0, 2 and 3 are converted.
        // With changeIndex 2, only row 2 is converted. If editIndex is also 2, nothing is
        // converted. An editIndex of -1 skips no row.
        BatchBillCommonHelper.fillEntryId(vaInfoBill);

        // Whether the header was loaded from the database decides the from-database state of every
        // produced bill.
        boolean isEdit = vaInfoBill.getDataEntityState().getFromDatabase();

        DynamicObjectCollection vaInfoEntryColl = vaInfoBill.getDynamicObjectCollection("entryentity");

        MainEntityType billMET = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");

        List<DynamicObject> dynList = WTCCollections.modifiableList();
        boolean isChangeBill =  vaInfoBill.getBoolean("ischangebill");

        for (int i=0; i< vaInfoEntryColl.size();i++) {
            if(i == editIndex || changeIndex >= 0 && i != changeIndex){
                // 跳过编辑行；有分录变更时，只转换变更行
                continue;
            }
            DynamicObject vaInfoEntryDy = vaInfoEntryColl.get(i);

            DynamicObject billDyn = new DynamicObject(billMET);

            billDyn.set("id",vaInfoEntryDy.getLong("id"));
            billDyn.getDataEntityState().setFromDatabase(isEdit);
            String billNo = vaInfoEntryDy.getString("entrybillno");
            // Rows not yet saved have no "entrybillno", so the header's bill number is used
            // instead.
            if(HRStringUtils.isEmpty(billNo)){
                // 当单据中没有入库的数据
                billNo = vaInfoBill.getString("billno");
            }
            billDyn.set("billno",billNo);
            billDyn.set("startdatestr",vaInfoEntryDy.get("startdatestr"));
            billDyn.set("enddatestr",vaInfoEntryDy.get("enddatestr"));

            billDyn.set("startdate",vaInfoEntryDy.get("startdate"));
            billDyn.set("enddate",vaInfoEntryDy.get("enddate"));
            billDyn.set("applytime",vaInfoEntryDy.get("applytime"));
            billDyn.set("unit",vaInfoEntryDy.get("unit"));
            billDyn.set("org",vaInfoBill.getDynamicObject("org"));
            billDyn.set("employee",vaInfoEntryDy.get("employee"));

            billDyn.set("attfile",vaInfoEntryDy.get("attfile"));
            billDyn.set("attfilebasef7",vaInfoEntryDy.getDynamicObject("attfilebasef7"));

            // 填充相关字段
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());

            billDyn.set("billstatus",vaInfoBill.get("billstatus"));
            billDyn.set("isneedhand", Boolean.FALSE);
            billDyn.set("ischange", isChangeBill);
            // The parent id comes from each row's "entryparent", not from the header, unlike
            // transferToVaApply.
            billDyn.set("parentid", vaInfoEntryDy.getLong("entryparent"));

            DynamicObjectCollection vaBillEntryColl = billDyn.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection subEntryColl = vaInfoEntryDy.getDynamicObjectCollection("subentryentity");
            // 处理分录
            for(int j =0 ; j < subEntryColl.size(); j++){
                DynamicObject batchVaSubEntry = subEntryColl.get(j);
                DynamicObject vaBillEntry = vaBillEntryColl.addNew();
                vaBillEntry.set("id",batchVaSubEntry.get("id"));
                vaBillEntry.set("seq",j+1);
                vaBillEntry.set("entryvacationtype",batchVaSubEntry.get("entryvacationtype"));
                vaBillEntry.set("entrystartmethod",batchVaSubEntry.get("entrystartmethod"));

                vaBillEntry.set("entryendmethod",batchVaSubEntry.get("entryendmethod"));

                vaBillEntry.set("entrystartdate",batchVaSubEntry.get("entrystartdate"));
                vaBillEntry.set("entryenddate",batchVaSubEntry.get("entryenddate"));
                vaBillEntry.set("owndate",batchVaSubEntry.get("owndate"));
                vaBillEntry.set("entryparentid",batchVaSubEntry.get("entryparentid"));

                vaBillEntry.set("entryunit",batchVaSubEntry.get("entryunit"));
                vaBillEntry.set("entryvatimeday",batchVaSubEntry.get("entryvatimeday"));
                vaBillEntry.set("entryvatimehour",batchVaSubEntry.get("entryvatimehour"));
                vaBillEntry.set("isdisposable",batchVaSubEntry.get("isdisposable"));
            }

            // Set after the sub-entries are built. It is copied from the row so that each person's
            // own value is kept.
            billDyn.set("isnotleave",vaInfoEntryDy.get("isnotleave"));
            dynList.add(billDyn);
        }

        return dynList;
    }

    /**
     * 创建单据分录数据DYN
     * @Param [billDy, batchVaInfo, entryId]
     * @Return void
     */
    private static void createBillEntryDyn(DynamicObject billDy, DynamicObject batchVaInfo,long entryId) {
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");

        DynamicObject vaType = batchVaInfo.getDynamicObject("vacationtype");
        String startMethod = batchVaInfo.getString("startmethod");
        String endMethod = batchVaInfo.getString("endmethod");
        Date startDate = batchVaInfo.getDate("startdate");
        Date endDate = batchVaInfo.getDate("enddate");

        // Exactly one row per bill. It uses the id generated by the caller and takes every value
        // from the header, so "owndate" ends up equal to the end date.
        DynamicObject newRow = entries.addNew();
        newRow.set("id", entryId);
        newRow.set("entryvacationtype", vaType);

        newRow.set("entrystartmethod", startMethod);

        newRow.set("entryendmethod", endMethod);
        newRow.set("seq", 1);

        newRow.set("entrystartdate", startDate);
        newRow.set("entryenddate", endDate);
        newRow.set("owndate", endDate);

        // Read from the header object passed in, not from a person row.
        newRow.set("entryparentid", batchVaInfo.get("entryparentid"));
    }
}

/*
 * Attaches to each leave entry the remaining quota of the other leave types that must be used
 * first, and fills in the deduction rule version of the entry's own type. matchProcess first
 * gathers the deduction rule ids from every entry's duty day and loads their versions. It then
 * builds one quota query per qualifying entry and records a PreHolidayQuotaInfo at the same
 * position in preHolidayQuotaInfoList. The VaBaseService responses are matched back by that
 * position and stored on the entry, where getResult(billId, index) reads them. The duty day is the
 * first or last duty date of an entry, as the operator's useStartOrEnd setting decides.
 */
package kd.wtc.wtabm.business.validation.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.bill.PreHolidayQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 前置假额度校验
 */
public class PreHolidayQuotaMatchService extends AbstractUnifyEntryService<PreHolidayQuotaInfo> {

    private static final Log LOG = LogFactory.getLog(PreHolidayQuotaMatchService.class);

    /**
     * 是否额度假
     */
    private static final String ISQUOTA = "isquota";

    /**
     * 定额扣减规则
     */
    private static final String DEDUCTIONRULE = "deductrule";

    /**
     * 前置假额度校验临时实体集合，下标和额度请求下标对应
     */
    private List<PreHolidayQuotaInfo> preHolidayQuotaInfoList = new ArrayList<>(16);

    /**
     * 是否以开始或结束日期作为校验额度标准
     */
    private boolean useStartOrEnd = getOperator().isUseStartOrEnd();

    /**
     * 定额扣减规则V集合，key是B，后续需要通过时间来决定使用哪个版本
     */
    private Map<Long, List<DynamicObject>> deductRuleVersionMap;

    /**
     * 构造<br>
     *
     * @param operator 操作者
     */
    public PreHolidayQuotaMatchService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // When the context does not ask for the pre-holiday check, no rule, request or entry is
        // touched.
        boolean checkPreHoliday = getOperator().getInfoContext().isCheckPreHoliday();
        LOG.info("【前置假额度匹配】额度匹配，是否校验额度假{}", checkPreHoliday);
        if (!checkPreHoliday) {
            return;
        }

        // 找到所有定额扣减规则VID(注意取值规则按照实际日期比对版本，不一定取最新值)
        initDeductRule();

        // 构造请求参数
        List<UsableQuotaQueryReq> usableQuotaQueryReqs = getUsableQuotaQueryReqs();
        // initDeductRule has to run before the requests are built, because building them resolves
        // rule versions from deductRuleVersionMap. When no entry qualifies, no quota query is
        // sent.
        if (WTCCollections.isEmpty(usableQuotaQueryReqs)) {
            return;
        }

        // 调用假额度的查询接口
        VaBaseService vaBaseService = VaBaseService.getInstance();
        // The response list is read in request order: response i belongs to the request built at
        // position i.
        List<UsableQuotaQueryResp> vaQuotaInfos = vaBaseService.getVAQuotaInfos(usableQuotaQueryReqs);
        LOG.info("【前置假额度匹配】额度查询完成，请求数:{}, 结果数:{}", usableQuotaQueryReqs.size(), vaQuotaInfos.size());

        // 额度查询结果一一对应赋值
        // Each entry carries the info built for it, so entries sharing an id (unsaved ones are 0)
        // keep their own. An entry's response is picked by its info's position in
        // preHolidayQuotaInfoList, because infos and requests were appended together. For entries
        // A, B and C where B has no other pre type, the lists are [infoA, infoC] and [reqA, reqC],
        // so C takes response 1.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            List<UnifyBillEntryResult> entryResultList = billServiceResult.getEntryResultList();
            for (UnifyBillEntryResult entryResult : entryResultList) {
                PreHolidayQuotaInfo preHolidayQuotaInfo = entryResult.getPreHolidayQuotaInfo();
                if (preHolidayQuotaInfo == null) {
                    continue;
                }
                // 按实体集合的下标取对应的额度查询结果
                int index = preHolidayQuotaInfoList.indexOf(preHolidayQuotaInfo);
                // If fewer responses come back than requests were sent, entries past the end of
                // the responses get no quota response.
                if (index >= vaQuotaInfos.size()) {
                    continue;
                }
                UsableQuotaQueryResp vaQuotaInfo = vaQuotaInfos.get(index);
                // The info is already on the entry (set when its request was built); only the
                // matching response is added here.
                preHolidayQuotaInfo.setUsableQuotaQueryResp(vaQuotaInfo);
            }
        }
    }

    /**
     * 处理定额扣减规则(找到所有定额扣减规则VID)
     */
    private void initDeductRule() {
        // Gathers the deduction rule ids of every rule row on each entry's duty day and drops zero
        // ids. It then loads all their versions at once into deductRuleVersionMap, keyed by rule
        // id. The version for a given date is chosen later in getDeductionRuleVId.
        Set<Long> deductionRuleBoIds = Sets.newHashSetWithExpectedSize(16);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            List<UnifyBillEntryResult> entryResultList = billServiceResult.getEntryResultList();
            for (UnifyBillEntryResult entryResult : entryResultList) {
                Optional<UnifyBillDutyInfoResult> unifyBillDutyInfoResult = getUnifyBillDutyInfoResult(entryResult);
                // Entries whose duty day cannot be found add no rule ids.
                if (!unifyBillDutyInfoResult.isPresent()) {
                    continue;
                }
                UnifyBillDutyInfoResult dutyInfoResult = unifyBillDutyInfoResult.get();
                List<DynamicObject> allRuleCalRuleDys = dutyInfoResult.getAllRuleCalRuleDys();
                for (DynamicObject ruleCalRuleDy : allRuleCalRuleDys) {
                    long deductionRuleId = WTCDynamicObjectUtils.getBaseDataId(ruleCalRuleDy, DEDUCTIONRULE);
                    if (deductionRuleId != 0L) {
                        deductionRuleBoIds.add(deductionRuleId);
                    }
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("【前置假额度匹配】收集到定额扣减规则BOID集合:{}", deductionRuleBoIds);
        }
        // 找到所有定额扣减规则VID
        VaBaseService vaBaseService = VaBaseService.getInstance();
        // If the returned map is empty, getDeductionRuleVId yields 0 for every rule and no request
        // is built.
        this.deductRuleVersionMap = vaBaseService.getDeductRuleVersionMap(deductionRuleBoIds, null);
    }

    /**
     * Picks the duty info whose date equals the duty day from getUseDate. Since that day is the
     * date of the first or last duty info, the match is normally that element or an earlier one
     * with the same date. The result is empty when the entry has no duty infos or that date is
     * null.
     */
    private Optional<UnifyBillDutyInfoResult> getUnifyBillDutyInfoResult(UnifyBillEntryResult entryResult) {
        List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
        Date useDate = getUseDate(entryResult);
        if (useDate == null) {
            return Optional.empty();
        }
        return dutyInfos.stream()
                .filter(item -> item.getDutyDate() != null)
                .filter(item -> item.getDutyDate().equals(useDate))
                .findFirst();
    }

    /**
     * 批量构造请求参数
     *
     * @return 请求参数
     */
    private List<UsableQuotaQueryReq> getUsableQuotaQueryReqs() {
        // Builds at most one quota query per entry. An entry qualifies only when four things hold:
        // its duty day is found, its matched base set enables pre leave types, that set lists at
        // least one, and some rule row for another listed type is a quota type with a version
        // valid on the duty day.
        List<UsableQuotaQueryReq> usableQuotaQueryReqs = new ArrayList<>(16);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            List<UnifyBillEntryResult> entryResultList = billServiceResult.getEntryResultList();
            // 一条分录构造一个请求参数
            for (UnifyBillEntryResult entryResult : entryResultList) {
                // 所有定额扣减规则VID集合
                Set<Long> deductionRuleVIds = Sets.newHashSetWithExpectedSize(16);
                // 当前时间取值的定额规则分录
                Optional<UnifyBillDutyInfoResult> first = getUnifyBillDutyInfoResult(entryResult);
                if (!first.isPresent()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("【前置假额度匹配】分录entryId:{}未匹配到归属日信息，跳过", entryResult.getEntryId());
                    }
                    continue;
                }
                UnifyBillDutyInfoResult dutyInfoResult = first.get();
                DynamicObject matchBaseSet = dutyInfoResult.getMatchBaseSet();
                // Without a matched base set there is no pre type setting to read, so the entry is
                // skipped.
                if (matchBaseSet == null) {
                    continue;
                }
                boolean isEnablePreType = matchBaseSet.getBoolean("enablepreva");
                DynamicObjectCollection preVaTypeColl = matchBaseSet.getDynamicObjectCollection("prevatypeentry");
                if (!isEnablePreType || WTCCollections.isEmpty(preVaTypeColl)) {
                    continue;
                }
                // 当前休假类型ID
                long currentVaTypeId = entryResult.getNeedMatchTypeId();
                // 获取前置休假类型集合
                Set<Long> preVaTypeIdSet = preVaTypeColl.stream()
                        .map(item -> WTCDynamicObjectUtils.getBaseDataId(item, "prevatype"))
                        .collect(Collectors.toSet());

                // Every rule row of the duty day is scanned, and rows whose leave type is not a
                // listed pre type or not a quota type are ignored. A row without a leave type has
                // id 0 and is ignored unless 0 is in the pre type set.
                List<DynamicObject> allRuleCalRuleDys = dutyInfoResult.getAllRuleCalRuleDys();
                PreHolidayQuotaInfo preHolidayQuotaInfo = new PreHolidayQuotaInfo();
                preHolidayQuotaInfo.setEntryId(entryResult.getEntryId());
                for (DynamicObject ruleCalRuleDy : allRuleCalRuleDys) {
                    boolean isQuota = ruleCalRuleDy.getBoolean(ISQUOTA);
                    DynamicObject vaTypeDy = ruleCalRuleDy.getDynamicObject("vatype");
                    // 休假类型ID，无值为0L
                    long vaTypeId = vaTypeDy == null ? 0L : vaTypeDy.getLong("id");
                    // 如果休假类型是前置类型且为额度假，则获取额度的定额扣减规则
                    if (preVaTypeIdSet.contains(vaTypeId) && isQuota) {
                        long deductionRuleId = WTCDynamicObjectUtils.getBaseDataId(ruleCalRuleDy, DEDUCTIONRULE);
                        // 找到具体时间下的规则版本并比较ID
                        Date useDate = getUseDate(entryResult);
                        // The version is the one valid on the same duty day used to find this duty
                        // info. A value of 0 means there is no such version, and the row is
                        // skipped.
                        long deductionRuleVId = getDeductionRuleVId(deductionRuleId, useDate);
                        if (deductionRuleVId == 0) {
                            continue;
                        }
                        // 当前休假类型本身只回填定额扣减规则版本ID
                        if (vaTypeId == currentVaTypeId) {
                            // The entry's own leave type is not queried for quota; only its rule
                            // version is set on the entry. This happens even if the entry later
                            // gets no request.
                            entryResult.setDeductionRuleVId(deductionRuleVId);
                        } else {
                            // 其他前置休假类型需要进行额度校验，对应的定额扣减规则版本ID放到集合中传参
                            deductionRuleVIds.add(deductionRuleVId);
                            // 对于剩余额度判断还需维护结果和休假类型、定额扣减规则版本ID的对应关系
                            preHolidayQuotaInfo.addVaTypeIdDeductRuleIdMap(vaTypeId, deductionRuleVId);
                            // 获取定额基础设置
                            long vaBaseSetBoId = WTCDynamicObjectUtils.getBaseDataId(ruleCalRuleDy, "vabasesetid");
                            // 按BOID匹配基础设置并归属至相关休假类型
                            Optional<DynamicObject> baseSetOptional = dutyInfoResult.getAllBaseSetDys()
                                    .stream().filter(item -> vaBaseSetBoId == item.getLong("boid"))
                                    .findFirst();
                            // Base sets are matched by boid against the rule row's vabasesetid,
                            // and only the first match is kept for that leave type.
                            baseSetOptional.ifPresent(vaBaseSet -> preHolidayQuotaInfo.addVaTypeIdBaseSetMap(vaTypeId, vaBaseSet));
                        }
                    }
                }
                // 只有存在额度定额扣减规则VID集合才校验
                if (WTCCollections.isEmpty(deductionRuleVIds)) {
                    // An entry with no rule version for another pre type gets no request and no
                    // info, which keeps both lists the same length.
                    continue;
                }

                DynamicObject billDy = billServiceResult.getBillDy();
                long billId = billDy.getLong("id");
                long employeeId = WTCDynamicObjectUtils.getBaseDataId(billDy, "employee");
                long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
                long attFileVId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfilebasef7");
                // Bills whose data has no parentid property are queried with parent id 0.
                long parentId = billDy.containsProperty("parentid") ? billDy.getLong("parentid") : 0L;
                UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentId, attFileBoId, attFileVId, employeeId, new ArrayList<>(deductionRuleVIds));
                // The query covers the entry's whole duty date query range, not just the duty day.
                vaQuotaParam.setStartDate(entryResult.getDutyDateQueryStartTime());
                vaQuotaParam.setEndDate(entryResult.getDutyDateQueryEndTime());
                usableQuotaQueryReqs.add(vaQuotaParam);
                // The request and its info are appended together so their positions match, and
                // matchProcess relies on this.
                preHolidayQuotaInfoList.add(preHolidayQuotaInfo);
                entryResult.setPreHolidayQuotaInfo(preHolidayQuotaInfo);
            }
        }
        return usableQuotaQueryReqs;
    }

    /**
     * 获取与useDate匹配的定额扣减版本ID值
     *
     * @param deductionRuleId 定额扣减规则配置基础数据id
     * @param useDate         使用日期
     * @return deductionRuleVid
     */
    private long getDeductionRuleVId(long deductionRuleId, Date useDate) {
        // Returns the id of the rule version valid on useDate. It returns 0 when the version map
        // is empty, the rule id is 0, the rule has no loaded versions, or no version covers that
        // date.
        if (!WTCCollections.isEmpty(deductRuleVersionMap) && deductionRuleId != 0L) {
            List<DynamicObject> deductionRuleVersions = deductRuleVersionMap.get(deductionRuleId);
            if (WTCCollections.isEmpty(deductionRuleVersions)) {
                return 0L;
            }
            DynamicObject hisVersionDy = WTCHisServiceHelper.getHisVersionDy(useDate, deductionRuleVersions);
            // 未匹配到历史版本，返回0
            if (hisVersionDy == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【前置假额度匹配】定额扣减规则无匹配的历史版本，deductionRuleId:{}, useDate:{}", deductionRuleId, useDate);
                }
                return 0L;
            }
            long deductionRuleVId = hisVersionDy.getLong("id");
            if (LOG.isDebugEnabled()) {
                LOG.debug("【前置假额度匹配】匹配到定额扣减规则版本，deductionRuleId:{}, useDate:{}, deductionRuleVId:{}", deductionRuleId, useDate, deductionRuleVId);
            }
            return deductionRuleVId;
        }
        return 0L;
    }

    /**
     * 获取归属日，由useStartOrEnd配置项进行判断,若无则返回null
     *
     * @param entryResult 分录
     * @return 归属日
     */
    private Date getUseDate(UnifyBillEntryResult entryResult) {
        // The duty day is the first duty info's date when useStartOrEnd is true, and the last
        // one's otherwise. For duty infos dated the 1st, 2nd and 3rd, that is the 1st or the 3rd.
        // With no duty infos it is null, and callers then skip the entry.
        List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
        if (WTCCollections.isEmpty(dutyInfos)) {
            return null;
        }
        Date useDate;
        if (useStartOrEnd) {
            useDate = dutyInfos.get(0).getDutyDate();
        } else {
            useDate = dutyInfos.get(dutyInfos.size() - 1).getDutyDate();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("【前置假额度匹配】获取归属日期，entryId:{}, useStartOrEnd:{}, useDate:{}", entryResult.getEntryId(), useStartOrEnd, useDate);
        }
        return useDate;
    }

    @Override
    protected PreHolidayQuotaInfo getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // This service gives no result by file and date range; results are read by bill and entry
        // index instead.
        return null;
    }

    @Override
    protected PreHolidayQuotaInfo getResult(long billId, int index) {
        // A bill id of 0 is looked up as -1, so it matches bill results whose getBillId is -1.
        if (billId == 0) {
            billId = -1L;
        }
        final long finalBillId = billId;
        if (LOG.isDebugEnabled()) {
            LOG.debug("【前置假额度匹配】根据单据ID和分录索引获取前置假额度匹配结果，billId:{}, index:{}", billId, index);
        }
        Optional<UnifyBillResult> first = getBillInfoContext().getBillResult()
                .stream().filter(item -> item.getBillId() == finalBillId).findFirst();
        if (!first.isPresent()) {
            return null;
        }
        UnifyBillResult unifyBillResult = first.get();
        List<UnifyBillEntryResult> entryResultList = unifyBillResult.getEntryResultList();
        // An index past the bill's entries gives null instead of an exception.
        if (index >= entryResultList.size()) {
            return null;
        }
        UnifyBillEntryResult unifyBillEntryResult = unifyBillResult.getEntryResultList().get(index);
        // Returns the info that matchProcess stored on this entry.
        return unifyBillEntryResult.getPreHolidayQuotaInfo();
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        // Marks this service as the matchPreHoliday step of the unify call chain.
        return UnifyCallChainEnum.matchPreHoliday;
    }
}

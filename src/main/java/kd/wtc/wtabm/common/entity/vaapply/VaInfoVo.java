/*
 * Serializable carrier for one leave entry. It holds ids tying it to its bill and parent entry,
 * the row index, attendance file and employee, leave type and unit, and the start and end dates
 * with their methods and own date. It also holds a reason, several durations and flags, special
 * leave fields, two string payloads, and attached results and lists. There is no logic: every
 * instance field is written by a setter, most have getters, and each starts as null, 0 or false.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

public class VaInfoVo implements Serializable {
    /**
     * Fixed serialization version; changing it makes earlier serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The long ids read 0 when never set, so this class alone cannot tell 0 apart from an unset
     * id.
     */
    private long id;
    private long parentBillId;
    private long entryParentId;
    private int rowIndex;
    private long attFileBoid;
    private long employeeId;
    private String billStyle;
    private long vacationType;
    private String vacationName;
    private String unit;
    /**
     * Date is mutable and the setters keep the caller's instance, so changing a Date after passing
     * it in changes this entry too.
     */
    private Date startDate;
    private Date endDate;
    private String startMethod;
    private String endMethod;
    private Date ownDate;
    private String entryReason;
    private BigDecimal applyTime;
    /**
     * Four separate BigDecimal amounts, a day and an hour value for each pair; nothing here keeps
     * them consistent with each other or with unit.
     */
    private BigDecimal entryVaTimeDay;
    private BigDecimal entryVaTimeHour;
    private BigDecimal entryValidTimeDay;
    private BigDecimal entryValidTimeHour;
    /**
     * Both flags are primitives and read false until set.
     */
    private boolean notLeave;
    private boolean disposable;
    private String specialVaType;
    private long specialVaMethod;
    /**
     * The two string payloads are kept as plain text; this class neither parses nor checks them.
     */
    private String vaLactationTimeStorageJson;
    private String dynamicObjectBase64;
    /**
     * Java serialization of this object also writes timeResult and the elements of both lists, so
     * their types must be serializable too or writing fails with NotSerializableException.
     */
    private BillApplyTimeResult timeResult;
    private List<VaDetailPreviewVo> detailList;
    private List<VaNonQtApplyCache> nonQtApplyCaches;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getEntryParentId() {
        return entryParentId;
    }

    public void setEntryParentId(long entryParentId) {
        this.entryParentId = entryParentId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public String getBillStyle() {
        return billStyle;
    }

    public void setBillStyle(String billStyle) {
        this.billStyle = billStyle;
    }

    public long getVacationType() {
        return vacationType;
    }

    public void setVacationType(long vacationType) {
        this.vacationType = vacationType;
    }

    public void setVacationName(String vacationName) {
        this.vacationName = vacationName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getEntryReason() {
        return entryReason;
    }

    public void setEntryReason(String entryReason) {
        this.entryReason = entryReason;
    }

    public void setApplyTime(BigDecimal applyTime) {
        this.applyTime = applyTime;
    }

    public BigDecimal getEntryVaTimeDay() {
        return entryVaTimeDay;
    }

    public void setEntryVaTimeDay(BigDecimal entryVaTimeDay) {
        this.entryVaTimeDay = entryVaTimeDay;
    }

    public BigDecimal getEntryVaTimeHour() {
        return entryVaTimeHour;
    }

    public void setEntryVaTimeHour(BigDecimal entryVaTimeHour) {
        this.entryVaTimeHour = entryVaTimeHour;
    }

    public BigDecimal getEntryValidTimeDay() {
        return entryValidTimeDay;
    }

    public void setEntryValidTimeDay(BigDecimal entryValidTimeDay) {
        this.entryValidTimeDay = entryValidTimeDay;
    }

    public BigDecimal getEntryValidTimeHour() {
        return entryValidTimeHour;
    }

    public void setEntryValidTimeHour(BigDecimal entryValidTimeHour) {
        this.entryValidTimeHour = entryValidTimeHour;
    }

    public boolean getNotLeave() {
        return notLeave;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public boolean getDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    public long getSpecialVaMethod() {
        return specialVaMethod;
    }

    public void setSpecialVaMethod(long specialVaMethod) {
        this.specialVaMethod = specialVaMethod;
    }

    public String getVaLactationTimeStorageJson() {
        return vaLactationTimeStorageJson;
    }

    public void setVaLactationTimeStorageJson(String vaLactationTimeStorageJson) {
        this.vaLactationTimeStorageJson = vaLactationTimeStorageJson;
    }

    public String getDynamicObjectBase64() {
        return dynamicObjectBase64;
    }

    public void setDynamicObjectBase64(String dynamicObjectBase64) {
        this.dynamicObjectBase64 = dynamicObjectBase64;
    }

    public BillApplyTimeResult getTimeResult() {
        return timeResult;
    }

    public void setTimeResult(BillApplyTimeResult timeResult) {
        this.timeResult = timeResult;
    }

    public List<VaDetailPreviewVo> getDetailList() {
        return detailList;
    }

    /**
     * Lists are stored as passed, not copied, so the caller and this object share them.
     */
    public void setDetailList(List<VaDetailPreviewVo> detailList) {
        this.detailList = detailList;
    }

    public List<VaNonQtApplyCache> getNonQtApplyCaches() {
        return nonQtApplyCaches;
    }

    public void setNonQtApplyCaches(List<VaNonQtApplyCache> nonQtApplyCaches) {
        this.nonQtApplyCaches = nonQtApplyCaches;
    }
}

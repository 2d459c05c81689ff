// Stand-in for the SDK's leave entry.
package kd.sdk.wtc.wtabm.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VaBillEntryEntityDto {
    private long attFileBoid;
    private Date startDate;
    private Date endDate;
    private long spVaMethodId;
    private String specialExtJson;
    private Date storageTo;
    private List<VaBillSubEntryDto> vaSubEntryVoList = new ArrayList<>();

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getSpVaMethodId() {
        return spVaMethodId;
    }

    public String getSpecialExtJson() {
        return specialExtJson;
    }

    public Date getStorageTo() {
        return storageTo;
    }

    public List<VaBillSubEntryDto> getVaSubEntryVoList() {
        return vaSubEntryVoList;
    }
}

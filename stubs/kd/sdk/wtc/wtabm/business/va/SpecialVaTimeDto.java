// Stand-in for the SDK's special-leave time range (sign-in data) handed to an extension.
package kd.sdk.wtc.wtabm.business.va;

import java.time.LocalDateTime;

public class SpecialVaTimeDto {
    private LocalDateTime startDateTime;
    private LocalDateTime endDateTime;

    public SpecialVaTimeDto(LocalDateTime startDateTime, LocalDateTime endDateTime) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public LocalDateTime getStartDateTime() {
        return startDateTime;
    }

    public LocalDateTime getEndDateTime() {
        return endDateTime;
    }
}

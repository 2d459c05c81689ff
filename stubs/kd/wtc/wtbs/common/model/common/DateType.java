// Stand-in for the product's date type (workday, rest day, holiday) of a roster day.
package kd.wtc.wtbs.common.model.common;

public class DateType {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

// Small working replacement of the treasury base library's interest bill of one period.
package kd.tmc.fbp.common.model.interest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IntBillInfo {
    private Date bizDate;
    private BigDecimal amount = BigDecimal.ZERO;
    private final List<IntBillDetailInfo> details = new ArrayList<>();

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public List<IntBillDetailInfo> getDetails() {
        return details;
    }
}

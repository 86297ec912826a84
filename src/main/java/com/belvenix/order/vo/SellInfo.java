/*
 * Describes a sale by its seller, sales window name and sale day, on top of the fields inherited
 * from BaseEntity with a Long type argument; the accessors store and return values unchanged.
 */
package com.belvenix.order.vo;

import com.belvenix.core.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

@ApiModel("SellInfo")
public class SellInfo extends BaseEntity<Long> {


    @ApiModelProperty("售票员")
    private String  seller;
    @ApiModelProperty("售票窗口")
    private String  posName;
    /**
     * Spring binds this with a yyyy-MM-dd pattern, so a sale time from request parameters keeps
     * only its day.
     */
    @ApiModelProperty("售票时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date  sellDate;


    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getPosName() {
        return posName;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public Date getSellDate() {
        return sellDate;
    }

    public void setSellDate(Date sellDate) {
        this.sellDate = sellDate;
    }
}

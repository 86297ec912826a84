/*
 * Bundles what is known about one ticket barcode into a single object: the barcode record, the
 * checked parks, and the check and sale detail lists. It extends BaseEntity with a Long key and
 * adds only accessors.
 */
package com.belvenix.order.vo;

import com.belvenix.core.entity.BaseEntity;
import com.belvenix.pwb.entity.TktCheckedDtl;
import com.belvenix.pwb.entity.TktTradeBarcode;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel("TktInfo")
public class TktInfo extends BaseEntity<Long> {

    @ApiModelProperty("条码对象")
    private TktTradeBarcode tktTradeBarcode;

    @ApiModelProperty("检票景点")
    private String parkList;

    @ApiModelProperty("检票明细")
    private List<TktCheckedDtl> checkedDtl;

    @ApiModelProperty("售票明细")
    private List<SellInfo> sellInfos;

    /**
     * Returns the stored list itself rather than a copy, so a caller's edits change this object.
     */
    public List<SellInfo> getSellInfos() {
        return sellInfos;
    }

    public void setSellInfos(List<SellInfo> sellInfos) {
        this.sellInfos = sellInfos;
    }

    public List<TktCheckedDtl> getCheckedDtl() {
        return checkedDtl;
    }

    public void setCheckedDtl(List<TktCheckedDtl> checkedDtl) {
        this.checkedDtl = checkedDtl;
    }

    public String getParkList() {
        return parkList;
    }

    public void setParkList(String parkList) {
        this.parkList = parkList;
    }

    public TktTradeBarcode getTktTradeBarcode() {
        return tktTradeBarcode;
    }

    public void setTktTradeBarcode(TktTradeBarcode tktTradeBarcode) {
        this.tktTradeBarcode = tktTradeBarcode;
    }
}

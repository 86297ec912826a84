/*
 * Stand-in for the west zone's ticket service (东西区互通票), served at the westTicketIpUrl setting.
 * METHOD=getTicketInfo looks the barCode up among the barcodes of the shared TKT_TRADE_BARCODE table:
 * an unknown one answers SUCCESS "False"; a known one answers its rate name and its persons as
 * checkCount ("0" once the barcode is disabled).
 */
package com.belvenix.gate.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.pwb.entity.TktTradeBarcode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WestTicketStub {

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @PostMapping("/west/ticket")
    public Map<String, Object> ticket(@RequestParam("METHOD") String method, @RequestParam String barCode) {
        TktTradeBarcode bar = "getTicketInfo".equals(method) ? tktTradeBarcodeBiz.getByBarcode(barCode) : null;
        Map<String, Object> result = new HashMap<>();
        result.put("SUCCESS", bar == null ? "False" : "True");
        if (bar != null) {
            boolean disabled = SysParamEnum.TKT_BARCODE_ENABLED_F.getKey().equals(bar.getEnabledFlag());
            result.put("DATA", List.of(Map.of("barCode", barCode, "rateName", StringUtils.defaultString(bar.getRateName()),
                    "checkCount", disabled ? "0" : String.valueOf(bar.getUserCount()))));
        }
        return result;
    }
}

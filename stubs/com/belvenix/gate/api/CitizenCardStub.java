/*
 * Stand-in for the citizen-card (市民卡) check, served at the citizenCardUrl setting. The ID card
 * number or the XH electronic code comes Base64-encoded in certNo; a Hangzhou resident (ID number of
 * region 3301, after an optional XH) holds a card valid to the end of this year (nstatus 0 and
 * sInvalidate), anyone else is refused (nstatus 1).
 */
package com.belvenix.gate.api;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CitizenCardStub {

    @PostMapping("/citizen/card")
    public Map<String, Object> check(@RequestParam String certNo, @RequestParam String gateNo, @RequestParam String parkId) {
        // 查询串里未转义的 + 读作空格
        String no = new String(Base64.getDecoder().decode(certNo.replace(' ', '+')), StandardCharsets.UTF_8);
        Map<String, Object> result = new HashMap<>();
        boolean citizen = no.matches("(XH)?3301\\d{13}[\\dX]");
        result.put("nstatus", citizen ? 0 : 1);
        if (citizen) {
            result.put("sInvalidate", Calendar.getInstance().get(Calendar.YEAR) + "-12-31 23:59:59");
        }
        return result;
    }
}

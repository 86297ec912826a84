/*
 * Spells a money amount in Chinese capital numerals. The public method rounds to fen and splits
 * the result into yuan, jiao and fen. integerPart breaks the yuan into four-digit sections from
 * the low end, and sectionText spells each section. Both decide where a single 零 goes.
 */
package com.belvenix.order.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额工具
 */
public final class MoneryUtil {

    private static final String[] CN_NUMBERS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};

    /** 元以上的位：个、拾、佰、仟，每四位一节 */
    private static final String[] CN_DIGITS = {"", "拾", "佰", "仟"};

    /** 节单位：元、万、亿、万亿 */
    private static final String[] CN_SECTIONS = {"", "万", "亿", "万亿"};

    private MoneryUtil() {
    }

    /**
     * 金额转人民币大写，保留到分(四舍五入)，如 1203.5 → 壹仟贰佰零叁元伍角整，0 → 零元整，负数前加"负"
     */
    public static String number2CNMontrayUnit(BigDecimal money) {
        if (money == null) {
            money = BigDecimal.ZERO;
        }
        // HALF_UP rounding: 0.005 becomes 0.01 and 2.345 becomes 2.35.
        BigDecimal amount = money.setScale(2, RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        // An amount that rounds to zero, such as -0.004, has signum 0 and gets no 负.
        if (amount.signum() < 0) {
            sb.append("负");
            amount = amount.negate();
        }
        // Whole amount in fen. longValueExact throws ArithmeticException rather than truncating
        // when the value does not fit a long. For 1203.50 this gives fen 120350, yuan 1203, jiao
        // 5, cent 0.
        long fen = amount.movePointRight(2).longValueExact();
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10);
        int cent = (int) (fen % 10);
        if (yuan > 0) {
            sb.append(integerPart(yuan)).append("元");
        } else if (jiao == 0 && cent == 0) {
            return sb.append("零元整").toString();
        }
        if (jiao == 0 && cent == 0) {
            return sb.append("整").toString();
        }
        // When jiao is zero but fen is not, a 零 fills the gap after the yuan: 100.05 gives 壹佰元零伍分,
        // while 0.05 gives just 伍分.
        if (jiao > 0) {
            sb.append(CN_NUMBERS[jiao]).append("角");
        } else if (yuan > 0) {
            sb.append("零");
        }
        if (cent > 0) {
            sb.append(CN_NUMBERS[cent]).append("分");
        } else {
            sb.append("整");
        }
        return sb.toString();
    }

    /**
     * 整数部分(元)转大写，节与节之间、节内缺位时补一个"零"
     */
    private static String integerPart(long yuan) {
        StringBuilder result = new StringBuilder();
        int sectionIndex = 0;
        boolean needZero = false;
        while (yuan > 0) {
            // Takes the lowest four digits. sectionIndex then picks the section unit: none, then
            // 万, then 亿.
            int section = (int) (yuan % 10000);
            if (section != 0) {
                StringBuilder sectionText = new StringBuilder(sectionText(section));
                sectionText.append(CN_SECTIONS[sectionIndex]);
                // A 零 goes after this section's unit when the section below had fewer than four
                // digits, or an all-zero section lay between: 10005 → 壹万零伍, 100000005 → 壹亿零伍.
                if (needZero) {
                    sectionText.append("零");
                }
                result.insert(0, sectionText);
                needZero = section < 1000;
            } else if (result.length() > 0) {
                needZero = true;
            }
            yuan /= 10000;
            sectionIndex++;
        }
        return result.toString();
    }

    private static String sectionText(int section) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        // Walks from thousands to units. Zeros before the first digit and at the end write
        // nothing, and a run of inner zeros yields one 零: 1001 → 壹仟零壹, 200 → 贰佰.
        for (int i = 3; i >= 0; i--) {
            int unit = (int) Math.pow(10, i);
            int digit = section / unit % 10;
            if (digit == 0) {
                if (sb.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    sb.append("零");
                    zero = false;
                }
                sb.append(CN_NUMBERS[digit]).append(CN_DIGITS[i]);
            }
        }
        return sb.toString();
    }
}

/*
 * Holds two kinds of constant under one key and value pair: stored flag values, whose key is the
 * persisted code, and system parameter entries, whose key is the parameter code. Many flags share
 * a code; "T" backs BASE_STATUS_TRUE, ENABLED_YES, MAX_TEAM_T, AVAILABLE_STATE_T,
 * PAY_NOTIFY_MQTRUE, USEFLAG_YES and four TKT_BARCODE_* constants. A code alone therefore never
 * tells which meaning is intended. There is no lookup by code, so callers always go through the
 * constant itself.
 */
package com.belvenix.common.enums.sysparam;

/**
 * 系统参数与通用标志。
 * 一类是系统参数编码（key 为参数编码，经 SysParamBiz.getParamValue/changeMap/changeList 读取，value 为参数名称）；
 * 另一类是落库的标志值（如 BASE_STATUS_TRUE/BASE_STATUS_FALSE 为 T/F）。
 */
public enum SysParamEnum {

    /** 通用标志：是 */
    BASE_STATUS_TRUE("T", "是"),

    /** 通用标志：否 */
    BASE_STATUS_FALSE("F", "否"),

    /** 启用 */
    ENABLED_YES("T", "启用"),

    /** 停用 */
    ENABLED_NO("F", "停用"),

    /** 未删除 */
    DELETED_NO("F", "未删除"),

    /** 大团队标志 */
    MAX_TEAM_T("T", "大团"),

    /** 账号状态：停用 */
    ACC_STATUS_0("0", "停用"),

    /** 账号状态：正常；条码客户类型 1 为团队 */
    ACC_STATUS_1("1", "正常"),

    /** 散客账号类型，同 OrderAccountTypeEnum.TOURIST */
    ACC_TYPE_CLIENT("1", "散客"),

    /** 团队单审核状态：未审核 */
    ADUIT_STATUS_0("0", "未审核"),

    /** 团队单审核状态：已审核 */
    ADUIT_STATUS_1("1", "已审核"),

    /** 旅行社预约单已审核 */
    TRAVEL_AUDIT_STATUS1("1", "已审核"),

    /** 改签已审核，同 AuditEnum.AUDIT_SUCCESS */
    AUDIT_STATUS_AUDITED("1", "已审核"),

    /** 年龄段：儿童及 70 岁以上 */
    AGE_TYPE_0("0", "儿童/高龄"),

    /** 年龄段：7-18 岁及 60-69 岁 */
    AGE_TYPE_1("1", "青少年/老人"),

    /** 年龄段：成人 */
    AGE_TYPE_2("2", "成人"),

    /** 可用：是 */
    AVAILABLE_STATE_T("T", "是"),

    /** 可用：否 */
    AAVAILABLE_STATE_F("F", "否"),

    /** 库存票状态：已售出 */
    ENDORSE_STATUS_SUCCESS("1", "已售"),

    /** 库存票使用状态：未使用 */
    ENDORSE_STATUS_FAIL("0", "未使用"),

    /** 无需支付 */
    IsFree_0("0", "免费"),

    /** 需要支付 */
    IsFree_1("1", "收费"),

    /** 未打印 */
    NOPRINT_FLAG_NOP("0", "未打印"),

    /** 已打印 */
    NOPRINT_FLAG_P("1", "已打印"),

    /** 库存对象：景区 */
    OBJECT_TYPE_2("2", "景区"),

    /** 库存对象：窗口 */
    OBJECT_TYPE_3("3", "窗口"),

    /** 库存对象：售票员 */
    OBJECT_TYPE_4("4", "售票员"),

    /** 库存来源：窗口（stoSource 的取值） */
    STO_COURCE_POS("1", "窗口库存"),

    /** 库存来源：售票员（stoSource 的取值） */
    STO_COURCE_SELLER("2", "售票员库存"),

    /** 库存来源：景区（stoSource 的取值） */
    STO_COURCE_PARK("3", "景区库存"),

    /** 支付通知走 MQ（payNotifyMqFlag 的取值） */
    PAY_NOTIFY_MQTRUE("T", "走MQ"),

    /** 需取票 */
    PICKUP_FLAG_1("1", "需取票"),

    /** 出票方式：一人一票 */
    PRINT_TYPE_1("1", "一人一票"),

    /** 出票方式：一单一票 */
    PRINT_TYPE_2("2", "一单一票"),

    /** 未退 */
    REFUNDED_STATE_F("F", "未退"),

    /** 售票员已签到 */
    SIGNSTATUS_YES("1", "已签到"),

    /** 售票员已签退 */
    SIGNSTATUS_NO("0", "已签退"),

    /** 特殊团队 */
    SPECIAL_TEAM_FLAG_1("1", "特殊团队"),

    /** 特殊团队（免审） */
    SPECIAL_TEAM_FLAG_2("2", "特殊团队（免审）"),

    /** 按日库存 */
    STOCK_MODEL_DAY("1", "日库存"),

    /** 票种 0 */
    TICKET_CINEMA_TYPE_0("0", "A类票"),

    /** 票种 1 */
    TICKET_CINEMA_TYPE_1("1", "B类票"),

    /** 票种 2 */
    TICKET_CINEMA_TYPE_2("2", "C类票"),

    /** 票种 3 */
    TICKET_CINEMA_TYPE_3("3", "D类票"),

    /** 票种 4 */
    TICKET_CINEMA_TYPE_4("4", "E类票"),

    /** 票种 5 */
    TICKET_CINEMA_TYPE_5("5", "F类票"),

    /** 条码有效 */
    TKT_BARCODE_ENABLED_T("T", "有效"),

    /** 条码无效 */
    TKT_BARCODE_ENABLED_F("F", "无效"),

    /** 条码已打印 */
    TKT_BARCODE_PRINT_T("T", "已打印"),

    /** 条码未打印 */
    TKT_BARCODE_PRINT_F("F", "未打印"),

    /** 条码已使用 */
    TKT_BARCODE_USED_T("T", "已使用"),

    /** 条码已退 */
    TKT_BARCODE_REFUND_T("T", "已退"),

    /** 交易类型：售票 */
    TRADE_TYPE2_1("1", "售票"),

    /** 交易类型：退票 */
    TRADE_TYPE2_2("2", "退票"),

    /** 交易类型：出票 */
    TRADE_TYPE2_3("3", "出票"),

    /** 交易类型：闸机验票 */
    TRADE_TYPE2_4("4", "验票"),

    /** 出行日期类型：相对日期 */
    TRAVEL_TYPE_RELATIVE("1", "相对日期"),

    /** 检票规则启用 */
    USEFLAG_YES("T", "启用"),

    /** 无证件时的默认证件号 */
    DEFAULT_IDCARD("000000000000000000", "默认证件号"),

    /** 系统参数编码：全域营销企业编码 */
    QYYX_CORP_CODE("qyyxCorpCode", "全域营销企业编码"),

    /** 系统参数编码：旅行社最大未完成订单数 */
    TRAVEL_MAX_ORDER_SUM("travelMaxOrderSum", "旅行社最大未完成订单数"),

    /** 系统参数编码：是否校验售票员签到 */
    IS_VALID_SIGN("isValidSign", "是否校验售票员签到"),

    /** 系统参数编码：库存来源 */
    STO_SOURCE("stoSource", "库存来源"),

    /** 系统参数编码：异常订单通知人 */
    NOTIFY_USER("notifyUser", "异常订单通知人"),

    /** 系统参数编码：订单状态字典 */
    ORDER_STATUS("orderStatus", "订单状态字典"),

    /** 系统参数编码：支付方式字典 */
    PAY_TYPE("payType", "支付方式字典"),

    /** 系统参数编码：业务类型字典 */
    BUSINESS_TYPE("businessType", "业务类型字典"),

    /** 系统参数编码：可提前取票天数 */
    TAKE_ADVANCE_DAYS("takeAdvanceDays", "可提前取票天数"),

    /** 系统参数编码：支付通知是否走MQ */
    PAY_NOTIFY_MQFLAG("payNotifyMqFlag", "支付通知是否走MQ"),

    /** 系统参数编码：需同步的票型编码 */
    SYNC_MODEL_CODE("syncModelCode", "需同步的票型编码"),

    /** 系统参数编码：只检预约票开关 */
    CHECK_SUBSCRIBE_STATUS("checkSubscribeStatus", "只检预约票开关"),

    /** 系统参数编码：预约票票型编码 */
    CHECK_SUBSCRIBE_RATECODE("checkSubscribeRateCode", "预约票票型编码"),

    /** 系统参数编码：只检预约票的景点 */
    CHECK_SUBSCRIBE_PARKLIST("checkSubscribeParkList", "只检预约票的景点"),

    /** 系统参数编码：F3检票票型编码 */
    CHECK_F3_RATE_CODE("checkF3RateCode", "F3检票票型编码"),

    /** 系统参数编码：西区检票服务地址 */
    WEST_TICKETIP_URL("westTicketIpUrl", "西区检票服务地址"),

    /** 系统参数编码：限流人数 */
    LIMIT_USER_COUNT("limitUserCount", "限流人数"),

    /** 系统参数编码：限流人数比例 */
    USER_COUNT_PERCENT("userCountPercent", "限流人数比例"),

    /** 系统参数编码：市民卡验证地址 */
    CITIZEN_CARD_URL("citizenCardUrl", "市民卡验证地址"),

    /** 系统参数编码：智游宝核验码地址 */
    ZYB_CHECK_ZMZY_CODE_URL("zybCheckZmzyCodeUrl", "智游宝核验码地址"),

    /** 系统参数编码：智游宝核验码密钥 */
    ZYB_CHECK_ZMZY_CODE_SECRET_KEY("zybCheckZmzyCodeSecretKey", "智游宝核验码密钥"),

    /** 系统参数编码：智游宝核验码企业编码 */
    ZYB_CHECK_ZMZY_CODE_COMPANY_CODE("zybCheckZmzyCodeCompanyCode", "智游宝核验码企业编码"),

    /** 系统参数编码：智游宝核验码用户名 */
    ZYB_CHECK_ZMZY_CODE_USER_NAME("zybCheckZmzyCodeUserName", "智游宝核验码用户名"),

    /** 系统参数编码：凭身份证免票年龄 */
    IDCARD_FREE_AGE("idcardFreeAge", "凭身份证免票年龄"),

    /** 系统参数编码：老年人免票景点 */
    OLDAGE_PARK_CODE("oldAgeParkCode", "老年人免票景点"),

    /** 系统参数编码：市民免票景点 */
    CITIZEN_PARK_CODE("citizenParkCode", "市民免票景点"),

    /** 系统参数编码：医护人员检票间隔分钟 */
    DOCTOR_WORKER_LIMIT_MIN("doctorWorkerLimitMin", "医护人员检票间隔分钟"),

    /** 系统参数编码：检票人脸分组 */
    CHECK_GROUP_ID("checkGroupId", "检票人脸分组"),

    /** 系统参数编码：特种票可否自助机取票 */
    TZP_IS_FOR_MACHINE("tzpIsForMachine", "特种票可否自助机取票"),

    /** 系统参数编码：特种票票型编码 */
    TZ_TICKET_CODE("tzTicketCode", "特种票票型编码"),

    /** 系统参数编码：快递公司字典 */
    EXPRESS_TYPE("expressType", "快递公司字典"),

    /** 系统参数编码：交易号查询地址 */
    GET_TRANSNO_URL("getTransNoUrl", "交易号查询地址"),

    /** 系统参数编码：线下锁单地址 */
    LOCKOFFLINE_CONSTANT("lockOfflineUrl", "线下锁单地址"),

    /** 系统参数编码：二维码检票地址 */
    QRCODE_CHECK_URL("qrcodeCheckUrl", "二维码检票地址"),

    /** 系统参数编码：订单号前缀 */
    ORDER_NO_PREFIX("orderNoPrefix", "订单号前缀"),

    /** 系统参数编码：票状态字典 */
    TICKET_STATE("ticketState", "票状态字典"),

    /** 系统参数编码：核销状态字典 */
    CHECK_STATUS("checkStatus", "核销状态字典"),

    /** 系统参数编码：门票过期自动完结开关 */
    TICKET_FINISH_FALG("ticketFinishFlag", "门票过期自动完结开关"),

    /** 系统参数编码：船票过期自动完结开关 */
    BOAT_FINISH_FALG("boatFinishFlag", "船票过期自动完结开关"),

    /** 系统参数编码：条码前缀 */
    BAR_PREFIX("barPrefix", "条码前缀"),

    /** 系统参数编码：市民检票景区 */
    CITY_PARK_ID("cityParkId", "市民检票景区"),

    /** 系统参数编码：中山陵景区 */
    ZSZX_PARK_ID("zszxParkId", "中山陵景区"),

    /** 系统参数编码：市民闸机检票时间 */
    CITY_GAKE_TIME("cityGateTime", "市民闸机检票时间"),

    /** 系统参数编码：市民闸机检票日 */
    CITY_GAKE_DAY("cityGateDay", "市民闸机检票日"),

    /** 系统参数编码：最多可提前出票天数 */
    PRINT_MAX_DAY("printMaxDay", "最多可提前出票天数"),

    /** 系统参数编码：异常订单通知邮箱（调用方用 getValue() 取编码，故名称同编码） */
    EXCEPTION_ORDER_EMAIL("exceptionOrderEmail", "exceptionOrderEmail");

    /**
     * For flags, the key is short: "T", "F", a digit string, or an all-digit default. For
     * parameter entries, it is a camel-case code such as "takeAdvanceDays" or "stoSource". Some
     * flags describe what a parameter may hold. The value of the STO_SOURCE parameter is one of
     * STO_COURCE_POS "1", STO_COURCE_SELLER "2" or STO_COURCE_PARK "3". The value of
     * PAY_NOTIFY_MQFLAG is matched against PAY_NOTIFY_MQTRUE "T".
     */
    private final String key;
    /**
     * For flags, this is the Chinese label; for parameter entries, it is a descriptive name, not
     * the value configured for the parameter. Labels repeat as well: "已审核" appears on
     * ADUIT_STATUS_1, TRAVEL_AUDIT_STATUS1 and AUDIT_STATUS_AUDITED, all coded "1".
     */
    private final String value;

    /**
     * Keys need not be unique, so the constant's identifier, as used by Enum.valueOf, is the only
     * text that picks out one constant without ambiguity.
     */
    SysParamEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Some codes match other enums: TRADE_TYPE2_1 and TradeTypeEnum.SELL are both "1", and
     * TICKET_CINEMA_TYPE_n carries the same code and label as TicketKindEnum's constant for n.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the label, for example "售票" for TRADE_TYPE2_1 or "库存来源" for STO_SOURCE.
     */
    public String getValue() {
        return value;
    }

}

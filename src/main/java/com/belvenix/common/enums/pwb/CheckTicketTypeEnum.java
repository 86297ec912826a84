package com.belvenix.common.enums.pwb;

/**
 * 检票方式与相关编码。
 * <ul>
 * <li>闸机上送的查票类型：BARCODE_DTO 条码、CERTNO_DTO 证件、FACE_DTO 人脸；</li>
 * <li>检票记录的检票方式：BARCODE 条码、ICCARD_BARCODE 年卡条码、ICCARD_CERTNO 年卡证件；</li>
 * <li>年卡证件类别：ICCARD_CERTNO_TYPE 身份证、ICCARD_SHIMIN_TYPE 市民卡、ICCARD_DOCTOR_TYPE 医护；</li>
 * <li>人脸库访客号前缀：SHEAD_BC 条码、SHEAD_ID 证件。</li>
 * </ul>
 */
public enum CheckTicketTypeEnum {

    /** 查票类型：条码 */
    BARCODE_DTO("1"),
    /** 查票类型：证件 */
    CERTNO_DTO("2"),
    /** 查票类型：人脸 */
    FACE_DTO("3"),
    /** 检票方式：条码 */
    BARCODE("01"),
    /** 检票方式：年卡条码 */
    ICCARD_BARCODE("02"),
    /** 检票方式：年卡证件 */
    ICCARD_CERTNO("03"),
    /** 年卡证件类别：身份证 */
    ICCARD_CERTNO_TYPE("1"),
    /** 年卡证件类别：市民卡 */
    ICCARD_SHIMIN_TYPE("2"),
    /** 年卡证件类别：医护人员 */
    ICCARD_DOCTOR_TYPE("3"),
    /** 访客号前缀：条码 */
    SHEAD_BC("BC"),
    /** 访客号前缀：证件 */
    SHEAD_ID("ID");

    private final String value;

    CheckTicketTypeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

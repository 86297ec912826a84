package com.belvenix.order.vo;

import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderRefund;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from the fields declared here
 * only. Since callSuper is not set, two details that differ only in fields inherited from
 * TicketOrderVo compare equal, and toString leaves those fields out. Status and type codes are
 * kept as strings, so compare them with "0", "1" and so on, not with numbers.
 */
@Data
public class TicketOrderDetailVo extends TicketOrderVo {

    /***
     * 子订单号
     */
    private String orderDetailNo;

    /***
     * 0->中文    1-->英文
     */
    private String langType;
    /***
     * 联系人
     */
    private String linkName;
    /***
     * 证件类型（1身份证 2军官证 3护照 4学生证 5港澳通行证 6台湾通行证）
     */
    private String idCardType;
    /***
     * 证件号码
     */
    private String idCardNo;
    /***
     * 联系电话
     */
    private String linkPhone;
    /***
     * 创建时间
     */
    private String createTime;
    /***
     * 支付时间
     */
    private String payTime;
    /***
     * 支付状态
     */
    private String payStatus;

    //退款中--check_status(状态:0->未确认 1->已确认 2->退票 3->线上押金到账),已退款 --refund_status（退款状态(1为已退款)）
    /***
     * 0->普通游览  1->联票  2->无卡联票 7->补票
     */
    private String ticketKind;
    /***
     * 门票类型（哪一种联票，XX-XX联票--legal_ticket_id(联票id)）
     */
    private String ticketKindName;
    /***
     * 退款状态(1为已退款)
     */
    private String refundStatus;
    /***
     * 退款状态名称
     */
    private String refundStatusName;
    /***
     * 游客填写信息
     */
    private String infoContents;
    /***
     * 模板编号（1：大个一码版 0：个人版）
     */
    private String modelCode;
    /***
     * 未打印 -->print_flag(是否被打印,0:未打印，1:已打印)
     */
    private String printFlag;
    /***
     *游玩状态(状态:0->未确认 1->已确认 2->退票 3->线上押金到账)
     */
    private String checkStatus;
    /***
     * 用户关联卡号
     */
    private String buyerId;
    /***
     * 导游号码(游客证件)
     */
    private String guiderNum;
    /***
     * 子订单的使用情况
     */
    private List<OrderDetailModel> orderDetailModels;
    /***
     * 退款情况列表(不分第几次退款)
     */
    private List<OrderRefund> orderRefundList;
    /**
     *退款情况列表(按照退款次数)
     */
    private List<OrderRefundVo> orderRefundListVo;
    /***
     * 背书情况
     */
    private List<OrderEndorseVo> orderEndorseListVo;

    /***
     * 子订单金额
     */
    private Long amount;
    /***
     * 子订单ID
     */
    private Long orderDetailId;

    /**
     * Boxed Long, so it stays null until set; check for null before unboxing.
     */
    private Long commentSize; //评论数量

    /***
     * 发票信息
     */
    private String invoice;


}

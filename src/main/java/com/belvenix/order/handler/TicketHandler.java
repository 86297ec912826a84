/*
 * Picks ticket models and validates bookings before an order is placed. A visitor's card type,
 * card number or stated age chooses an age class, and TktTicketIdcardBiz looks up the ticket model
 * for it. Per-channel checks cover link men, ticket JSON with validity dates, use-date ranges,
 * purchase intervals, seller sign-in and invoice stock. The class holds only injected services and
 * no mutable state. validListLinkMans runs validListTickets first, and validStoAndSeller runs the
 * sign-in check before counting invoices; offStoStockCount later marks the invoices of a paid
 * order as used.
 */
package com.belvenix.order.handler;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.belvenix.admin.biz.TktParamDetailBiz;
import com.belvenix.admin.biz.TktParamTypeBiz;
import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.TktParamDetail;
import com.belvenix.admin.entity.TktParamType;
import com.belvenix.common.enums.RealNameCheckedTypeEnum;
import com.belvenix.common.enums.order.CardTypeEnum;
import com.belvenix.common.enums.order.LangTypeEnum;
import com.belvenix.common.enums.order.TicketKindEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.core.context.OnlineUser;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.biz.OrderDetailModelBiz;
import com.belvenix.order.biz.OrderGuiderRuleBiz;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.biz.PayOrderBiz;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.vo.LinkManVo;
import com.belvenix.pwb.biz.TktLimitUseDateBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.biz.TktStoStockCountBiz;
import com.belvenix.pwb.biz.TktTicketIdcardBiz;
import com.belvenix.pwb.biz.TktTicketModelBiz;
import com.belvenix.pwb.biz.TktUnlimitUseDateBiz;
import com.belvenix.pwb.dto.LinkManDto;
import com.belvenix.pwb.entity.TktLimitUseDate;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktTicketModel;
import com.belvenix.pwb.entity.TktTradeBarcode;
import com.belvenix.pwb.entity.TktUnlimitUseDate;
import com.belvenix.pwb.vo.TktTicketVo;
import com.belvenix.pwb.vo.TradeBarcodeVo;
import com.belvenix.springmvc.cache.UserHelper;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateTime;
import com.xiaoleilu.hutool.date.DateUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TicketHandler {


    private static final Logger log = LoggerFactory.getLogger(TicketHandler.class);

    @Autowired
    private TktTicketIdcardBiz ticketIdcardBiz;

    @Autowired
    private OrderGuiderRuleBiz orderGuiderRuleBiz;

    @Autowired
    private TktSellerSignBiz tkSellerSignBiz;

    @Autowired
    private UserInfoBiz userInfoBiz;

    @Autowired
    private TktStoStockCountBiz tktStoStockCountBiz;

    @Autowired
    private TktStoBillDtlBiz tktStoBillDtlBiz;

    @Autowired
    private OrderDetailModelBiz orderDetailModelBiz;

    @Autowired
    private TktTicketModelBiz tktTicketModelBiz;

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @Autowired
    private SysParamBiz sysParamBiz;

    @Autowired
    private TktPosBiz tktPosBiz;

    @Autowired
    private UserHelper userHelper;

    @Autowired
    private PayOrderBiz payOrderBiz;
    
    @Autowired
    private TktUnlimitUseDateBiz tktUnlimitUseDateBiz;

    @Autowired
    private TktLimitUseDateBiz tktLimitUseDateBiz;

    @Autowired
    private TktParamTypeBiz tktParamTypeBiz;

    @Autowired
    private TktParamDetailBiz tktParamDetailBiz;


    /**
     * Chooses a ticket model from the visitor's discount card (linkType) rather than the main ID.
     * Every recognised card type asks for age class AGE_TYPE_2 with the same day type, session and
     * account type. A linkType matching none of the branches leaves the result null, so callers
     * must handle a null model.
     */
    public TktTicketModel getTicketByYhCard(LinkManVo linkManVo, String date, String sessionType, String accountType) {
        String ageType = "";
        String linkType = linkManVo.getLinkType();
        
      
        String dayType =getPattert(date);
        
        TktTicketModel tktTicketModel = null;

            // Each branch passes linkType, the discount card type, as the card argument, so the
            // lookup is keyed by discount card and not by main ID type.
            if (CardTypeEnum.STU_CARD.getKey().equals(linkType)) {
                ageType = SysParamEnum.AGE_TYPE_2.getKey();
               
                 //学生证
                tktTicketModel = ticketIdcardBiz.getByCardAndAge(linkType, ageType, dayType, sessionType,accountType);
            } else if (CardTypeEnum.DEF_CARD.getKey().equals(linkType)) {
                ageType = SysParamEnum.AGE_TYPE_2.getKey();
               
                //残军证
                tktTicketModel = ticketIdcardBiz.getByCardAndAge(linkType, ageType, dayType, sessionType,accountType);
            } else if (CardTypeEnum.TEC_CARD.getKey().equals(linkType)) {
            	// The teacher card discount applies only to same-day visits. date must use the
            	// same yyyy-MM-dd form, or the string comparison fails even for today and the
            	// request is rejected.
            	String nowDate = DateUtil.format(new Date(), "yyyy-MM-dd");
                if(!nowDate.equals(date)) {
                	throw new BusinessException("当前日期教师证不能享受优惠!");
                }
                
            	
                ageType = SysParamEnum.AGE_TYPE_2.getKey();
               
                //教师证
                tktTicketModel = ticketIdcardBiz.getByCardAndAge(linkType, ageType, dayType, sessionType,accountType);
            } else if (CardTypeEnum.GUIDE_CARD.getKey().equals(linkType)) {
                ageType = SysParamEnum.AGE_TYPE_2.getKey();
               
                //导游证
                tktTicketModel = ticketIdcardBiz.getByCardAndAge(linkType, ageType, dayType, sessionType,accountType);
            
            		
                
        } else if (CardTypeEnum.GB_CARD.getKey().equals(linkType)
                || CardTypeEnum.WB_CARD.getKey().equals(linkType)) {
            ageType = SysParamEnum.AGE_TYPE_2.getKey();
           
            //工本荣誉证||外宾荣誉证
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(linkType, ageType, dayType, sessionType,accountType);
        }

        // Null when linkType matched no branch; otherwise whatever getByCardAndAge returned.
        return tktTicketModel;
    }
    
    /**
     * Chooses a ticket model by the age that the main ID number gives on the visit date. date must
     * parse as yyyy-MM-dd, and the ID must have 15 or 18 characters, or IdNOToAge throws.
     */
    public TktTicketModel getTicketBySfzCard(LinkManVo linkManVo, String date, String sessionType, String accountType) {
        String dayType =getPattert(date);
        String ageType = "";
        String idType = linkManVo.getIdType();
        
        TktTicketModel tktTicketModel = new TktTicketModel();
        
         // Age is measured on the visit date, not today. A visitor whose birthday falls between
         // booking and visit is priced by the age they will be on that day.
         int age = IdNOToAge(linkManVo.getIdNo(),DateUtil.parse(date,"yyyy-MM-dd"));
        // Age bands as traced: 19 to 59 gives AGE_TYPE_2; 7 to 18 and 60 to 69 give AGE_TYPE_1; 4
        // or less throws; 5, 6 and 70 or over fall to the final branch and get AGE_TYPE_0.
        if((age >= 19 && age <=59)) {

            ageType = SysParamEnum.AGE_TYPE_2.getKey();
            
            //成人
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        }else if((age <= 18 && age >6) || (age <70 && age>=60)) {

            ageType = SysParamEnum.AGE_TYPE_1.getKey();
            
            //儿童、老人
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        }else if((age<70 && (age <= 4 || age >6))) {

            // Reached only for ages 4 and under, because every age from 7 to 69 is caught by the
            // two branches above it.
            throw new BusinessException("年龄不满4周岁儿童不需购票，请携带身份证或户口本进行参观!");
        }else {

            // Covers ages 5 and 6 and every age from 70 upward. For example, 72 fails the first
            // three tests (72 is not below 70) and gets AGE_TYPE_0.
            ageType = SysParamEnum.AGE_TYPE_0.getKey();
            
            //免票
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        }

        return tktTicketModel;
    }


    /**
     * linkManVo takes no part in the lookup. Only the day type, session and account type choose
     * the guide ticket model.
     */
    public TktTicketModel getGuideTicket(LinkManVo linkManVo, String date, String sessionType, String accountType) {
        String dayType =getPattert(date);
        
        return ticketIdcardBiz.getGuideModelByDaytype(dayType, sessionType,accountType);
    }
    
    
    /**
     * Every holder of this card type gets the AGE_TYPE_2 model for the main ID type, with no age
     * check. The new TktTicketModel is replaced by the lookup result, which may be null.
     */
    public TktTicketModel getTicketByHzCard(LinkManVo linkManVo, String date, String sessionType, String accountType) {
        String dayType =getPattert(date);
        String ageType = SysParamEnum.AGE_TYPE_2.getKey();
        String idType = linkManVo.getIdType();
       
        TktTicketModel tktTicketModel = new TktTicketModel();
        
        
        tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        

        return tktTicketModel;
    }
    
    
    /**
     * Same lookup as getTicketByHzCard: a fixed AGE_TYPE_2 keyed by the main ID type, with no age
     * taken from the card.
     */
    public TktTicketModel getTicketByJgzCard(LinkManVo linkManVo, String date, String sessionType, String accountType) {
        String dayType =getPattert(date);
        String ageType = SysParamEnum.AGE_TYPE_2.getKey();
        String idType = linkManVo.getIdType();
     
        
        TktTicketModel tktTicketModel = new TktTicketModel();
        
        tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        

        return tktTicketModel;
    }
    
   
    /**
     * The age bands match getTicketBySfzCard, but the age comes from the typed age field, because
     * this card number gives no birth date.
     */
    public TktTicketModel getTicketByGatCard(LinkManVo linkManVo, String date, String sessionType, String accountType) {
        String dayType =getPattert(date);
        String ageType = "";
        String idType = linkManVo.getIdType();
        
        TktTicketModel tktTicketModel = new TktTicketModel();
        
         
         String ageStr  = linkManVo.getAge();
         // Only an empty string is caught here. A null age passes this test and then makes
         // Long.parseLong throw NumberFormatException, as does any non-numeric text.
         if("".equals(ageStr)) {
         	throw new BusinessException("年龄不能为空");
         }
         
         // The banding below is the same as in getTicketBySfzCard: 30 gives AGE_TYPE_2, 65 gives
         // AGE_TYPE_1, 3 throws, and 5 or 80 gives AGE_TYPE_0.
         long age = Long.parseLong(ageStr);
        if((age >= 19 && age <=59)) {

            ageType = SysParamEnum.AGE_TYPE_2.getKey();
            
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        }else if((age <= 18 && age >6) || (age <70 && age>=60)) {

            ageType = SysParamEnum.AGE_TYPE_1.getKey();
            
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        }else if((age<70 && (age <= 4 || age >6))) {

            throw new BusinessException("年龄不满4周岁儿童不需购票，请携带身份证或户口本进行参观!");
        }else {

            ageType = SysParamEnum.AGE_TYPE_0.getKey();
            
            tktTicketModel = ticketIdcardBiz.getByCardAndAge(idType, ageType, dayType, sessionType,accountType);
        }

        return tktTicketModel;
    }
    
    
    /**
     * The date argument is ignored, so every ticket lookup in this class uses day type "1".
     */
    public String getPattert(String date) {
        // 日类型固定为1
        return "1";
    }
    
    
    /**
     * 根据证件号获取年龄
     *
     * @param IdNO
     * @param date
     * @return
     */
    public static int IdNOToAge(String IdNO, Date date) {
        // A null IdNO throws NullPointerException here. Any length other than 15 or 18 reaches the
        // BusinessException at the end.
        int leh = IdNO.length();
        String dates = "";

        // For 18 characters the birth date sits at offsets 6 to 13 as four-digit year, month and
        // day. The substrings are only split and parsed, so non-digit characters there surface as
        // NumberFormatException from getAgefromBirthTime.
        if (leh == 18) {
            dates = IdNO.substring(6, 10) + "-" + IdNO.substring(10, 12) + "-" + IdNO.substring(12, 14);
            return getAgefromBirthTime(dates,date);
        } else if (leh == 15) {
            // 15位证件号的出生日期为两位年份
            dates = "19" + IdNO.substring(6, 8) + "-" + IdNO.substring(8, 10) + "-" + IdNO.substring(10, 12);
            // A 15-character number holds a two-digit year at offsets 6 and 7, and the century is
            // always taken as 19.
            return getAgefromBirthTime(dates,date);
        }

        // Reached for every length other than 15 or 18, including an empty string.
        throw new BusinessException("请填写正确的证件信息！！！");
    }

    /**
     * Works out completed years between a yyyy-MM-dd birth date and the reference date from the
     * year, month and day differences. Fewer than three dash-separated parts throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public static int getAgefromBirthTime(String birthTimeString,Date date) {
        // 先截取到字符串中的年、月、日
        String[] strs = birthTimeString.trim().split("-");
       
        int selectYear = Integer.parseInt(strs[0]);
        int selectMonth = Integer.parseInt(strs[1]);
        int selectDay = Integer.parseInt(strs[2]);
        // 得到当前时间的年、月、日
        Calendar cal = Calendar.getInstance();
        // The reference date is the caller's date, not the system clock, so the same birth date
        // can yield different ages for different visit dates.
        cal.setTime(date);
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayNow = cal.get(Calendar.DATE);
        // 用当前年月日减去生日年月日
        int yearMinus = yearNow - selectYear;
        int monthMinus = monthNow - selectMonth;
        int dayMinus = dayNow - selectDay;
        // For a birth year earlier than the reference year, this stays as the year difference
        // unless the later branch finds the birthday still ahead in that year.
        int age = yearMinus;// 先大致赋值
        if (yearMinus < 0) {// 选了未来的年份
            age = 0;
        } else if (yearMinus == 0) {// 同年的，要么为0，要么为1
            if (monthMinus < 0) {// 选了未来的月份
                age = 0;
            } else if (monthMinus == 0) {// 同月份的
                if (dayMinus < 0) {// 选了未来的日期
                    age = 0;
                } else if (dayMinus >= 0) {
                    age = 1;
                }
            } else if (monthMinus > 0) {
                age = 1;
            }
        } else if (monthMinus < 0 || (monthMinus == 0 && dayMinus < 0)) {// 今年生日未到
            // Born on day 10 of month 5 and checked on day 9 of month 5 twelve years later:
            // yearMinus is 12, monthMinus is 0 and dayMinus is -1, so the age is 11. On day 10 the
            // age is 12.
            age = yearMinus - 1;
        }
        return age;

    }


    /**
     * Enforces seller sign-in only when the IS_VALID_SIGN system parameter equals
     * BASE_STATUS_TRUE. Any other value, including null, skips the check.
     */
    public void tktVerSeller(Long opId){
        String validValue = sysParamBiz.getParamValue(SysParamEnum.IS_VALID_SIGN.getKey());
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(validValue)){
            Date date = new Date();
            TktSellerSign tktSellerSign = new TktSellerSign();
            tktSellerSign.setSellerId(opId);
            tktSellerSign.setSignInDate(date);
            tktSellerSign.setSignStatus(SysParamEnum.SIGNSTATUS_YES.getKey());
            // The probe asks for a signed-in record of this seller on the current date. How the
            // date is matched depends on getBySellAndDate.
            List<TktSellerSign> list = tkSellerSignBiz.getBySellAndDate(tktSellerSign);
            // Any sign-in record found today is enough; the count of records beyond one does not
            // matter.
            if(list.size() < 1){
                throw new BusinessException("抱歉,售票员未签到,请先签到");
            }
        }
    }



    /**
     * Validates one link man for this booking channel. i is used only as the position in error
     * messages. Name, main ID type and main ID number are always required, and the checks stop at
     * the first failure.
     */
    public void validXsCardByLang(String langType,LinkManVo linkManVo,int i){
        if(null == linkManVo.getLinkMan() || "".equals(linkManVo.getLinkMan())){
            throw new BusinessException("第"+i+"个联系人名称为空");
        }
        if(null == linkManVo.getIdType() || "".equals(linkManVo.getIdType())){
            throw new BusinessException("第"+i+"个联系人证件类型为空");
        }
        if(null == linkManVo.getIdNo() || "".equals(linkManVo.getIdNo())){
            throw new BusinessException("第"+i+"个联系人身份证为空");
        }
        // For LANG_TYPE_1 the discount card type and number must be both filled or both empty.
        // Type with no number, or number with no type, is rejected.
        if(LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)){
            if(null != linkManVo.getLinkType() && !"".equals(linkManVo.getLinkType())){
                if(null == linkManVo.getIdCard() || "".equals(linkManVo.getIdCard())){
                    throw new BusinessException("第"+i+"个联系人优惠证件类型不为空,但是优惠证件号为空");
                }
            }
            if(null != linkManVo.getIdCard() && !"".equals(linkManVo.getIdCard())){
                if(null == linkManVo.getLinkType() || "".equals(linkManVo.getLinkType())){
                    throw new BusinessException("第"+i+"个联系人优惠证件号不为空,但是优惠证件类型为空");
                }
            }
        }else{
            // For any other language type the main ID must be PAS_CARD or GUIDE_CARD. The only
            // discount card allowed is GUIDE_CARD, and a discount number is accepted only together
            // with that type.
            if(! (CardTypeEnum.PAS_CARD.getKey().equals(linkManVo.getIdType())
                    || CardTypeEnum.GUIDE_CARD.getKey().equals(linkManVo.getIdType()))){
                throw new BusinessException("外宾预定时,主证件类型只能为护照");
            }
            if(null != linkManVo.getLinkType() && !"".equals(linkManVo.getLinkType())){
                if(!CardTypeEnum.GUIDE_CARD.getKey().equals(linkManVo.getLinkType())){
                    throw new BusinessException("外宾预定时,没有优惠证件,请不要选择优惠证件类型");
                }
            }
            if(null != linkManVo.getIdCard() && !"".equals(linkManVo.getIdCard())){
                if(!CardTypeEnum.GUIDE_CARD.getKey().equals(linkManVo.getLinkType())){
                    throw new BusinessException("外宾预定时,没有优惠证件,请不要填写优惠证件号");
                }
            }
        }
    }
    /**
     * Window-sale check. It applies only to LANG_TYPE_1; every other language type returns without
     * any check. At least one of main ID type and discount card type must be set, and whichever
     * type is set needs its number.
     */
    public void validWindowCardByLang(String langType,LinkManVo linkManVo,int i){
        if(LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)){
            if((null == linkManVo.getIdType() || "".equals(linkManVo.getIdType()))
                    && (null == linkManVo.getLinkType() || "".equals(linkManVo.getLinkType()))){
                throw new BusinessException("第"+i+"个联系人主证件和优惠证件类型不能都为空");
            }
            if(null != linkManVo.getIdType() && !"".equals(linkManVo.getIdType())){
                if(null == linkManVo.getIdNo() || "".equals(linkManVo.getIdNo())){
                    throw new BusinessException("第"+i+"个联系人主证件号为空");
                }
            }
            if(null != linkManVo.getLinkType() && !"".equals(linkManVo.getLinkType())
                    && (null == linkManVo.getIdCard() || "".equals(linkManVo.getIdCard()))){
                throw new BusinessException("第"+i+"个联系人优惠证件号为空");
            }
        }
    }
    /**
     * Self-service machine check: only LANG_TYPE_1 is accepted. A name is required, and no
     * discount card type or number may be given. Main ID fields are not checked here.
     */
    public void validMachineCardByLang(String langType,LinkManVo linkManVo,int i){
        if(!LangTypeEnum.LANG_TYPE_1.getKey().equals(langType)){
            throw new BusinessException("自助机预定,只能使用身份证");
        }
        if(null == linkManVo.getLinkMan() || "".equals(linkManVo.getLinkMan())){
            throw new BusinessException("第"+i+"个联系人名称为空");
        }
        if(null != linkManVo.getLinkType() && !"".equals(linkManVo.getLinkType())){
            throw new BusinessException("自助机预定,没有优惠证件可选择");
        }
        if(null != linkManVo.getIdCard() && !"".equals(linkManVo.getIdCard())){
            throw new BusinessException("自助机预定,没有优惠证");
        }
    }

    /**
     * 根据主证件查找订单详情
     * @param manVo
     * @return  List<OrderDetailModel> details
     */
    private List<OrderDetailModel> getDetailsByMain(LinkManVo manVo) {
        // The probe entity acts as a query filter: main ID type and number, checked state
        // CHECKED_0 and not refunded. This limits the result to unverified, unrefunded details for
        // that ID.
        OrderDetailModel detail = new OrderDetailModel();
        detail.setMainIdcardType(manVo.getIdType());			//证件类型
        detail.setMainIdcard(manVo.getIdNo());				//证件号
        detail.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());		//实名认证状态
        detail.setRefunded(SysParamEnum.REFUNDED_STATE_F.getKey());		//退款状态
        // The list is dereferenced for sorting below without a null check, so getDetailByEntity is
        // expected to return a list, possibly empty.
        List<OrderDetailModel> details = orderDetailModelBiz.getDetailByEntity(detail);
        // This logs the first row as returned by the query, before sorting, so the logged id may
        // differ from the one at index 0 afterwards.
        if(details != null && details.size() > 0 ){
            log.info("获取到的实名制ID:{}",details.get(0).getId());
        }
        // Sorted by id descending, so the detail with the highest id comes first. A null id would
        // throw NullPointerException inside the comparator.
        details = details.parallelStream().sorted(Comparator.comparing(OrderDetailModel::getId).reversed()).collect(Collectors.toList());
        return details;
    }
    /**
     * Same as getDetailsByMain, but matched on the discount card type and number instead of the
     * main ID.
     */
    public List<OrderDetailModel> getDetailsByYh(LinkManVo manVo) {
        OrderDetailModel detail = new OrderDetailModel();
        detail.setIdcardType(manVo.getLinkType());			//证件类型
        detail.setIdcardNo(manVo.getIdCard());				//证件号
        detail.setChecked(RealNameCheckedTypeEnum.CHECKED_0.getKey());		//实名认证状态
        detail.setRefunded(SysParamEnum.REFUNDED_STATE_F.getKey());
        List<OrderDetailModel> details = orderDetailModelBiz.getDetailByEntity(detail);
        if(details != null && details.size() > 0 ){
            log.info("获取到的实名制ID:{}",details.get(0).getId());
        }
        details = details.parallelStream().sorted(Comparator.comparing(OrderDetailModel::getId).reversed()).collect(Collectors.toList());
        return details;
    }
    /**
     * 根据主证件查找订单详情
     * @param manVo
     * @return
     */
    private List<OrderDetailModel> getWinDetailsByMain(LinkManVo manVo) {
        // Window variant: it filters only on main ID and refund state, leaving out the
        // checked-state filter, and queries through getDetailsByParam instead of
        // getDetailByEntity.
        OrderDetailModel detail = new OrderDetailModel();
        detail.setMainIdcardType(manVo.getIdType());			//证件类型
        detail.setMainIdcard(manVo.getIdNo());				//证件号
        detail.setRefunded(SysParamEnum.REFUNDED_STATE_F.getKey());
        // Sorting below works as in getDetailsByMain: highest id first, and a null list fails
        // there.
        List<OrderDetailModel> details = orderDetailModelBiz.getDetailsByParam(detail);
        if(details != null && details.size() > 0 ){
            log.info("获取到的实名制ID:{}",details.get(0).getId());
        }
        details = details.parallelStream().sorted(Comparator.comparing(OrderDetailModel::getId).reversed()).collect(Collectors.toList());
        return details;
    }
    private List<OrderDetailModel> getWinDetailsByYh(LinkManVo manVo) {
        // Window lookup keyed by discount card type and number, with the same refund filter and
        // highest-id-first ordering as getWinDetailsByMain.
        OrderDetailModel detail = new OrderDetailModel();
        detail.setIdcardType(manVo.getLinkType());			//证件类型
        detail.setIdcardNo(manVo.getIdCard());				//证件号
        detail.setRefunded(SysParamEnum.REFUNDED_STATE_F.getKey());
        List<OrderDetailModel> details = orderDetailModelBiz.getDetailsByParam(detail);
        if(details != null && details.size() > 0 ){
            log.info("获取到的实名制ID:{}",details.get(0).getId());
        }
        details = details.parallelStream().sorted(Comparator.comparing(OrderDetailModel::getId).reversed()).collect(Collectors.toList());
        return details;
    }

    /**
     * Blocks a new booking if this operator has a recent order. Orders of kind "T" are checked
     * first and in place of ticketKind. Only when none of those exist are orders of the requested
     * ticketKind checked.
     */
    public void verLeagOrder(Long opId, String ticketKind) {
        String adTicketKind = "T";
        // ticketKind is passed as null here, so this query is driven by the fixed "T" value in the
        // third argument, whatever kind is being booked.
        List<OrderInfo> orders = orderInfoBiz.getLeagOrder(opId,null,adTicketKind);
        if(orders.size() > 0){
            verNineOrders(orders);
        }else{
            // Fallback query by the requested kind, with an empty string as the third argument. It
            // runs only when the "T" query returned nothing.
            List<OrderInfo> orderInfos = orderInfoBiz.getLeagOrder(opId,ticketKind,"");
            if(orderInfos.size() > 0){
                verNineOrders(orderInfos);
            }
        }
    }

    /**
     * Checks only the first order in the list as getLeagOrder ordered it. A non-empty list is
     * required; verLeagOrder calls this only after checking size.
     */
    private void verNineOrders(List<OrderInfo> orders) {
        OrderInfo orderInfo = orders.get(0);
        Date createTime = orderInfo.getCreateTime();
        // Whole days between order creation and now, the same whichever date is earlier.
        long daysSinceOrder = DateUtil.betweenDay(createTime, new Date(), true);
        String buyMaxDays = sysParamBiz.getParamValue("buyMaxDays");
        long buyMaxDay = Long.parseLong(buyMaxDays);
        // With buyMaxDays set to 30, an order made 10 days ago throws and one made 31 days ago
        // passes. Day 30 itself still throws because the test is <=. A missing or non-numeric
        // parameter fails in parseLong above.
        if (daysSinceOrder <= buyMaxDay) {
            throw new BusinessException("您在"+DateUtil.format(createTime, "yyyy-MM-dd")+"已预订了"+ TicketKindEnum.getValue(orderInfo.getTicketKind()) + buyMaxDays + "天内不能再次预订");
        }
    }

    /**
     * Validates a card number's characters and length. It throws on the first failure and returns
     * nothing; the stripped number is not handed back to the caller.
     */
    public void isCard(String cardNo) {
        String regexZ = "[A-Za-z]+";
        String regexS = "[0-9]+";
        String regexZS = "[0-9A-Za-z]+";
        // Only ordinary spaces are removed before the checks; tabs and other whitespace stay and
        // then fail the pattern.
        cardNo = cardNo.replaceAll(" ", "");
        log.info("--------------证件号为:{}",cardNo);
        // The letters-only and digits-only patterns are subsets of the mixed pattern, so in effect
        // the number must be one or more ASCII letters or digits. An empty string after stripping
        // fails all three.
        if (!cardNo.matches(regexZ) && !cardNo.matches(regexS) && !cardNo.matches(regexZS)) {
            throw new BusinessException("证件号不符合规则,证件号中只能包含数字或字母");
        } else {
            log.info("证件符合正则表达式规则");
            String cardMaxLen = sysParamBiz.getParamValue("cardMaxLen");
            Long cardMaxL = 0L;
            // An empty or missing cardMaxLen parameter falls back to 18 characters. A non-numeric
            // value throws NumberFormatException from Long.valueOf.
            if ("".equals(cardMaxLen) || null == cardMaxLen) {
                cardMaxL = 18L;
            } else {
                cardMaxL = Long.valueOf(cardMaxLen);
            }
            // The length is measured after spaces are removed, so "1234 5678" counts as 8
            // characters.
            if (cardNo.length() > cardMaxL) {
                throw new BusinessException("证件号不能超过" + cardMaxL + "位");
            }
        }
    }

    /**
     * 身份证中间几位隐藏成*号处理
     * @param oriIdcardNo
     * @return
     */
    public String hideIdcardNo(String oriIdcardNo) {
        // Null or empty input returns null rather than an empty string.
        if (StrUtil.isEmpty(oriIdcardNo)) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer(oriIdcardNo);
            int hideStart = 0;
            int hideEnd = 0;
            // An 18-character number hides offsets 8 to 13, six characters, leaving the first
            // eight and the last four visible.
            if (oriIdcardNo.length() == 18) {
                hideStart = 8;
                hideEnd = 14;
            } else {
                // Other lengths hide the middle third. Length 15 gives start 5 and end 10, so five
                // stars. Length 2 gives 0 and 0, so nothing is hidden.
                hideStart = oriIdcardNo.length() / 3;
                hideEnd = oriIdcardNo.length() / 3 * 2;
            }
            // Each hidden character becomes one star, so the result keeps the input's length.
            return sb.replace(hideStart, hideEnd, StrUtil.repeat("*", hideEnd - hideStart)).toString();
        }
    }


    /**
     * 非当前POS机打印发票时更新对应的发票
     * @param orderInfo
     * @param barCodeList
     */
    public void offStoStockCount(OrderInfo orderInfo, Integer barCodeList) {
        // The POS is found through the order's payment record, not through the machine making this
        // call. That is how invoices are charged to the POS that took the payment.
        PayOrderDO payOrderDO = payOrderBiz.getByOrderNo(orderInfo.getPayOrderNo());
        if(null == payOrderDO){
            throw new BusinessException("扣除发票异常,错误代码:01");
        }
        TktPos pos = tktPosBiz.getPosByCode(payOrderDO.getPosCode());
        if(null == pos){
            throw new BusinessException("扣除发票异常,错误代码:02");
        }
        // A missing POS or payment record has already thrown by this point, with codes 01 and 02
        // telling the two cases apart in the message.
        String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
        Long stoSourceId = null;
        // STO_SOURCE decides who owns the invoices: the POS id, the seller (operator) id or the
        // park id. A null parameter value throws NullPointerException.
        if(param.equals(SysParamEnum.STO_COURCE_POS.getKey())){
            stoSourceId = pos.getId();
        }else if(param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())){
            stoSourceId = orderInfo.getOperatorId();
        }else  if(param.equals(SysParamEnum.STO_COURCE_PARK.getKey())){
            stoSourceId = pos.getParkId();
        } else {
            throw new BusinessException("发票操作失败，未找到发票归属");
        }
        // barCodeList is a count of invoices to use, despite the name, and is passed as the row
        // limit. A null count throws NullPointerException here.
        List<TktStoBillDtl> billDtls = tktStoBillDtlBiz.getTktStoBySell(stoSourceId, (long) barCodeList.intValue());
        List<TktStoBillDtl> tempBillDtls = new ArrayList<>();
        // Rows are taken only when at least barCodeList are returned. With fewer, tempBillDtls
        // stays empty and the update below receives an empty list.
        if(billDtls.size() >= barCodeList){
            tempBillDtls =  billDtls.subList(0, barCodeList);
        }
        log.info("更新发票数量:{}",tempBillDtls.size());
        // The same count is logged and then updated, so the log shows how many invoice rows were
        // actually handed to updateBillDtls.
        tktStoBillDtlBiz.updateBillDtls(tempBillDtls);
    }

    /**
     * Sorts in place by price, highest first.
     */
    public void listSort(List<TradeBarcodeVo> list) {
        list.sort((o1, o2) -> {
            try {
                // Prices are compared as doubles, so BigDecimal-like values that differ only in
                // scale compare as equal.
                return Double.compare(o2.getPrice().doubleValue(), o1.getPrice().doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception in the comparison, such as a null price, is printed and the pair is
            // treated as equal, so the sort continues instead of failing.
            return 0;
        });
    }

    /**
     * Same in-place descending sort as listSort, keyed by the ticket model price of each barcode.
     * A null price makes that pair compare as equal.
     */
    public void listSortBarCodes(List<TktTradeBarcode> list) {
        list.sort((o1, o2) -> {
            try {
                return Double.compare(o2.getTicketModelPrice().doubleValue(), o1.getTicketModelPrice().doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        });
    }

    /**
     * 验证订单中票型信息
     * @param ticketsJson
     * @param startDate
     * @param endDate
     * @param isPreSell
     * @return
     */
    public List<TktTicketVo> validListTickets(String ticketsJson, String startDate, String endDate, String isPreSell) {
        // Only null or empty input is rejected here. Malformed JSON fails inside Gson with its own
        // exception.
        if(null == ticketsJson || "".equals(ticketsJson)){
            throw new BusinessException("票型信息为空");
        }
        // Undoes HTML escaping of quotes and middle dots and removes every backslash before
        // parsing. A backslash that is part of a real JSON escape is removed too.
        ticketsJson = ticketsJson.replaceAll("&quot;","\"").replaceAll("\\\\","").replaceAll("&amp;middot;","·").replaceAll("&middot;","·");
        Gson gosn = new Gson();
        // Parsed with Gson, so fields of TktTicketVo left out of the JSON stay at their default
        // values.
        List<TktTicketVo> ticketVos = gosn.fromJson(ticketsJson, new TypeToken<List<TktTicketVo>>() {}.getType());
        if(null == ticketVos || ticketVos.size() < 1){
            throw new BusinessException("票型为空");
        }
        // Dates are filled in and checked only when isPreSell equals BASE_STATUS_FALSE. Otherwise
        // the tickets are returned with whatever dates the JSON carried.
        if(SysParamEnum.BASE_STATUS_FALSE.getKey().equals(isPreSell)){
            for (TktTicketVo ticketVo : ticketVos) {
                TktTicketModel ticket = tktTicketModelBiz.getByRateCode(ticketVo.getRateCode());
                // Each ticket's rate code is looked up first, and a code with no model makes
                // ticket null and fails at getValidDays below.
                if("".equals(startDate) || null == startDate){
                    ticketVo.setStartDate(DateUtil.formatDate(new Date()));
                    // With no chosen start date, validity runs from today for validDays days, both
                    // ends included: validDays 3 gives an end date two days after today.
                    ticketVo.setEndDate(DateUtil.formatDate(DateUtil.offsetDay(DateUtil.parseDate(ticketVo.getStartDate()),ticket.getValidDays().intValue() - 1)));
                    log.info(ticket.getRateName() + "票型有效期开始时间:{}", ticketVo.getStartDate());
                    log.info(ticket.getRateName() + "票型有效期结束时间:{}", ticketVo.getEndDate());
                }else{
                    // The caller's start and end dates are applied to every ticket in the list.
                    ticketVo.setStartDate(startDate);
                    ticketVo.setEndDate(endDate);
                    DateTime qEndTime = DateUtil.parseDate(ticketVo.getEndDate());
                    DateTime endTime = DateUtil.offsetDay(DateUtil.parseDate(ticketVo.getStartDate()), ticket.getValidDays().intValue() - 1);
                    // The chosen end may not pass the last valid day. Starting on day D with
                    // validDays 2, the last valid day is D+1, so an end of D+2 throws.
                    if(qEndTime.getTime() > endTime.getTime()){
                        throw new BusinessException("门票开始日期为:"+ticketVo.getStartDate() + ",有效期天数为:" + ticket.getValidDays() + "天,有效期结束为:" + DateUtil.formatDate(endTime) + "选择结束日期为:" + endDate + ",无法下单");
                    }
                    // Once the check passes, the end date is widened to the full validity period
                    // whatever end date the caller chose, so the stored end is always start plus
                    // validDays minus one.
                    ticketVo.setEndDate(DateUtil.formatDate(endTime));
                }
            }
        }
        return ticketVos;
    }

    /**
     * Checks one ticket against its model: it must be sellable to walk-in buyers and on sale, the
     * people per ticket must lie within limits, and the amount must fit the sale limit when one
     * applies. An unknown rate code makes ticketModel null, and the first check then throws
     * NullPointerException.
     */
    public void validTicket(TktTicketVo ticketVo) {
        TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(ticketVo.getRateCode());
        // consumerFlag and useFlag must equal BASE_STATUS_TRUE exactly; null or any other value
        // blocks the sale.
        if(!SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getConsumerFlag())){
            throw new BusinessException(ticketModel.getRateName() + "票型散客不可购买!");
        }
        if(!SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getConsumerFlag())){
            throw new BusinessException(ticketModel.getRateName() + "散客不可售!");
        }
        // useFlag must equal BASE_STATUS_TRUE exactly, so a ticket model with a null flag counts
        // as not on sale.
        if(!SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getUseFlag())){
            throw new BusinessException(ticketModel.getRateName() + "没有上架,不可销售!");
        }
        if(null != ticketVo.getUsePeople()){
            // People per ticket uses integer division: 7 people over 2 tickets counts as 3. The
            // message gives the total, the per-ticket minimum times amount. A zero amount would
            // divide by zero.
            if(null != ticketModel.getMinUsePeople()
                    && ticketVo.getUsePeople() / ticketVo.getAmount() < ticketModel.getMinUsePeople().intValue()){
                throw new BusinessException(ticketModel.getRateName() + "使用人数最少为" + ticketModel.getMinUsePeople().intValue() * ticketVo.getAmount().longValue());
            }
            if(null != ticketModel.getMaxUsePeople()
                    && ticketVo.getUsePeople() / ticketVo.getAmount() > ticketModel.getMaxUsePeople().intValue()){
                throw new BusinessException(ticketModel.getRateName() + "使用人数最多为" + ticketModel.getMaxUsePeople().intValue() * ticketVo.getAmount().longValue());
            }
        }
        // Amount bounds are enforced only when saleLimit is BASE_STATUS_TRUE. A null minNum or
        // maxNum then fails with NullPointerException during the comparison.
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getSaleLimit())){
            Long minNum = ticketModel.getMinNum();
            Long maxNum = ticketModel.getMaxNum();
            log.info(ticketModel.getRateName() + "最小预定数量:{}", minNum);
            log.info(ticketModel.getRateName() + "最大预定数量:{}", maxNum);
            if(ticketVo.getAmount() < minNum){
                throw new BusinessException(ticketModel.getRateName() + "最少预定" + minNum + "张,请重试");
            }
            if(ticketVo.getAmount() > maxNum){
                throw new BusinessException(ticketModel.getRateName() + "最多预定" + maxNum + "张,请重试");
            }
        }
    }

    /**
     * 验证门票和联系人的关联
     * @param ticketsJson
     * @param linkMansJson
     * @param amount
     * @param startDate
     * @param endDate
     * @param isPreSell
     */
    public List<TktTicketVo> validListLinkMans(String ticketsJson, String linkMansJson, int amount, String startDate, String endDate, String isPreSell) {
        // Ticket parsing, date filling and date checks all happen first, so the ticket list
        // returned here already carries final start and end dates.
        List<TktTicketVo> ticketVos = validListTickets(ticketsJson,startDate,endDate,isPreSell);
        List<LinkManDto> linkManDtos = new ArrayList<>();
        // Link-man JSON is optional. Without it every ticket gets an empty link-man list, but the
        // total amount check below still runs.
        if(null != linkMansJson && !"".equals(linkMansJson)){
            linkMansJson = linkMansJson.replaceAll("&quot;","\"").replaceAll("\\\\","").replaceAll("&amp;middot;","·").replaceAll("&middot;","·");
            Gson gosn = new Gson();
            linkManDtos = gosn.fromJson(linkMansJson,new TypeToken<List<LinkManDto>>(){}.getType());
        }
        Long ticketAmount = 0L;
        for (TktTicketVo ticketVo : ticketVos) {
            List<LinkManDto> manDtos = new ArrayList<>();
            // Link men are matched to tickets by rate code. Those whose rate code matches no
            // ticket are dropped, and if two ticket lines share a rate code both receive the same
            // link men.
            if (linkManDtos.size() > 0) {
                //查找对应票型联系人
                for (LinkManDto manDto : linkManDtos) {
                    if (ticketVo.getRateCode().equals(manDto.getRateCode())) {
                        manDtos.add(manDto);
                    }
                }
            }
            // A null amount on any ticket throws NullPointerException while it is added.
            ticketAmount += ticketVo.getAmount();
            ticketVo.setLinkManDtos(manDtos);
        }
        // The int is widened and the Long unboxed, so the comparison is numeric: tickets of 2 and
        // 3 against an amount of 5 pass.
        if(amount != ticketAmount){
            throw new BusinessException("总数量与门票数量不相等");
        }
        return ticketVos;
    }

    /**
     * The user record is cached under the auth token by UserHelper. An expired or unknown token
     * gives null and a login error instead of an id.
     */
    public Long getOpIdByToken(String authToken) {
        OnlineUser onlineUser = userHelper.getOnlineUser(authToken);
        if(null == onlineUser){
            throw new BusinessException("登录状态过期，请重新登录");
        }
        return onlineUser.getId();
    }

    /**
     * Checks every day from startDate to endDate against the rate's date ranges. Blocked ranges
     * apply when unLimitUseTime is set and allowed ranges when limitUseTime is set; both may apply
     * to one ticket model.
     */
    public void validUseDate(String rateCode, String startDate, String endDate) {
        TktTicketModel ticketModel = tktTicketModelBiz.getByRateCode(rateCode);
        if(null == ticketModel){
            throw new BusinessException(rateCode + "票型不存在");
        }
        //获取日期列表
        List<String> saleDates  = getDatesByTimes(startDate,endDate);
        //不限时
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getUnLimitUseTime())){
            // These ranges act as blackout periods: any sale date inside any of them rejects the
            // booking.
            List<TktUnlimitUseDate> unlimitUseDates = tktUnlimitUseDateBiz.getunLimits(ticketModel.getId());
            if(null != unlimitUseDates && unlimitUseDates.size() > 0){
                for (TktUnlimitUseDate useDate : unlimitUseDates) {
                    for (int i = 0; i < saleDates.size(); i++) {
                        DateTime saleDate = DateUtil.parseDate(saleDates.get(i));
                        // Both ends are included. A sale date that is the range's start or end
                        // date is blocked, provided the stored dates carry no time of day.
                        if(saleDate.getTime() >=  useDate.getStartDate().getTime() && saleDate.getTime() <=  useDate.getEndDate().getTime()){
                            throw new BusinessException(ticketModel.getRateName() + "门票在" + saleDates.get(i) + "在不可售时间范围内,请重新选择");
                        }
                    }
                }
            }
        }
        //限时
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(ticketModel.getLimitUseTime())){
            // Limited tickets pass only when every sale date lies inside some range, ends
            // inclusive. Otherwise the error names the first date outside all ranges. With no
            // ranges configured this always throws, and the date in the message is empty.
            List<TktLimitUseDate> limitUseDates = tktLimitUseDateBiz.getLimits(ticketModel.getId());
            Boolean flag = true;
            String saleDateStr = "";
            if(null != limitUseDates && limitUseDates.size() > 0){
                for (int i = 0; i < saleDates.size(); i++) {
                    DateTime saleDate = DateUtil.parseDate(saleDates.get(i));
                    flag = true;
                    for (TktLimitUseDate useDate : limitUseDates) {
                        if(saleDate.getTime() <= useDate.getEndDate().getTime() && saleDate.getTime() >=  useDate.getStartDate().getTime()){
                            flag = false;
                            break;
                        }
                    }
                    if(flag){
                        saleDateStr = saleDates.get(i);
                        break;
                    }
                }
            }
            if(flag){
                throw new BusinessException(ticketModel.getRateName() + "门票在" + saleDateStr + "不在可售时间范围内,请重新选择");
            }
        }

    }
    /**
     * Lists each calendar day from startDate through endDate as yyyy-MM-dd strings, both ends
     * included. From day D to day D+2 gives three strings.
     */
    private List<String> getDatesByTimes(String startDate, String endDate) {
        DateTime dBegin = DateUtil.parseDate(startDate);
        DateTime dEnd = DateUtil.parseDate(endDate);
        List<Date> lDate = new ArrayList<Date>();
        // The start date is always included, so an end date equal to or earlier than the start
        // yields a one-element list.
        lDate.add(dBegin);
        Calendar calBegin = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calEnd.setTime(dEnd);


        // 测试此日期是否在指定日期之后
        while (dEnd.after(calBegin.getTime()))  {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            calBegin.add(Calendar.DAY_OF_MONTH, 1);
            // Day by day through Calendar, so month and year ends roll over correctly.
            lDate.add(calBegin.getTime());
        }
        List<String> strdates = new ArrayList<>();
        for (int i=0;i<lDate.size();i++) {
            strdates.add(DateUtil.formatDate(lDate.get(i)));
        }
        return strdates;
    }

    /**
     * Runs the seller sign-in check, counts the invoices the tickets will need and, when invoices
     * are in use, requires that many unused invoices for the owner chosen by the STO_SOURCE
     * parameter.
     */
    public void validStoAndSeller(Long opId, TktPos posByMac, List<TktTicketVo> ticketVos) {
        tktVerSeller(opId);
        Long amount = 0L;
        for(TktTicketVo ticketVo : ticketVos){
            // PRINT_TYPE_1 tickets need one invoice per ticket; any other print method needs one
            // invoice for the whole line. Lines of amount 3 with PRINT_TYPE_1 and amount 5 without
            // it need 4.
            if(SysParamEnum.PRINT_TYPE_1.getKey().equals(ticketVo.getTicketMethod())) {
                amount += ticketVo.getAmount();
            }else{
                amount += 1;
            }
        }
        log.info("需要发票数量:{}",amount);
        // Missing invoice parameter entries throw RuntimeException from checkParam, so they must
        // be set up even when invoices are not used.
        String useInvoice = checkParam("isUseTheInvoice", "isUseTheInvoice_T");
        if(SysParamEnum.BASE_STATUS_TRUE.getKey().equals(useInvoice)){
            // Invoice ownership follows the same STO_SOURCE rule as offStoStockCount, but takes
            // the POS passed in and opId instead of reading them from a paid order. A null
            // posByMac fails only in the POS and park branches.
            String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
            Long stoSourceId = null;
            if(param.equals(SysParamEnum.STO_COURCE_POS.getKey())){
                stoSourceId = posByMac.getId();
            }else if(param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())){
                stoSourceId = opId;
            }else  if(param.equals(SysParamEnum.STO_COURCE_PARK.getKey())){
                stoSourceId = posByMac.getParkId();
            } else {
                throw new BusinessException("发票操作失败，未找到发票归属");
            }

            // The amount is both the query limit and the minimum needed, so any result shorter
            // than the computed count blocks the sale.
            List<TktStoBillDtl> stos = tktStoBillDtlBiz.getStosBySell(stoSourceId, amount);
            if(stos.size() < amount){
                throw new BusinessException("机内发票不足");
            }
        }

    }



    /**
     * Runs the same day-listing loop as getDatesByTimes on a fixed single day and logs the result,
     * which is a one-element list.
     */
    public static void main(String[] args) {
        DateTime dBegin = DateUtil.parseDate("2019-08-29");
        DateTime dEnd = DateUtil.parseDate("2019-08-29");
        List<Date> lDate = new ArrayList<Date>();
        lDate.add(dBegin);
        Calendar calBegin = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calEnd.setTime(dEnd);


        // 测试此日期是否在指定日期之后
        while (dEnd.after(calBegin.getTime()))  {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            calBegin.add(Calendar.DAY_OF_MONTH, 1);
            lDate.add(calBegin.getTime());
        }
        List<String> strdates = new ArrayList<>();
        for (int i=0;i<lDate.size();i++) {
            strdates.add(DateUtil.formatDate(lDate.get(i)));
        }
        log.info("list值:{}",strdates.toString());
    }


    /**
     * Reads a setting in two steps: the type by code, then the detail by child key within that
     * type. Either one missing throws RuntimeException rather than BusinessException.
     */
    public  String checkParam(String code,String childCode){
        TktParamType tktParamType =  tktParamTypeBiz.getByCode(code);
        if(null == tktParamType){
            throw new RuntimeException("请配置" + code);
        }
        TktParamDetail tktParamDetails =  tktParamDetailBiz.getByKey(childCode,tktParamType.getId());
        if(null == tktParamDetails){
            throw new RuntimeException("请配置" + childCode);
        }
        // The value returned is the detail's payValue, which callers compare with keys such as
        // BASE_STATUS_TRUE. It may be null if the entry has no value.
        return tktParamDetails.getPayValue();
    }



}

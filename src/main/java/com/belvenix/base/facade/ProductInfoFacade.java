/*
 * Sends product lookups, chosen by a type string, to the matching product service. After
 * injection, init fills three maps: primary types to master services, secondary types to item
 * services, and primary types to web-publishing services. A primary lookup whose type is not in
 * its map falls back to the class-name registry in BasePrimaryBiz, resolved through the
 * ApplicationContext. Secondary and web lookups have no fallback and throw BusinessException for
 * any type they do not know. Results are cast unchecked to whatever type the caller assigns, so a
 * wrong target type shows up as ClassCastException in the caller.
 */
package com.belvenix.base.facade;

import java.beans.Introspector;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import com.belvenix.base.abstractbiz.BasePrimaryBiz;
import com.belvenix.base.abstractbiz.BaseWebProductBiz;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.product.car.biz.CarCompanyBiz;
import com.belvenix.product.car.biz.CarInfoBiz;
import com.belvenix.product.car.biz.WebCarInfoBiz;
import com.belvenix.product.combo.biz.ComboInfoBiz;
import com.belvenix.product.combo.biz.WebComboInfoBiz;
import com.belvenix.product.goodsguide.biz.GoodsGuideBiz;
import com.belvenix.product.hotel.biz.HotelInfoBiz;
import com.belvenix.product.hotel.biz.HotelRoomBiz;
import com.belvenix.product.hotel.biz.WebHotelRoomBiz;
import com.belvenix.product.repast.biz.EateryInfoBiz;
import com.belvenix.product.repast.biz.EateryRepastBiz;
import com.belvenix.product.repast.biz.WebEateryRepastBiz;
import com.belvenix.product.route.biz.RouteInfoBiz;
import com.belvenix.product.route.biz.RoutePlanBiz;
import com.belvenix.product.shop.biz.ShopInfoBiz;
import com.belvenix.product.shop.biz.ShopMdseBiz;
import com.belvenix.product.shop.biz.WebShopMdseBiz;
import com.belvenix.product.skipark.biz.SkiParkInfoBiz;
import com.belvenix.product.skipark.biz.SkiParkTicketBiz;
import com.belvenix.product.skipark.biz.WebSkiParkTicketBiz;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.biz.ParkTicketBiz;
import com.belvenix.product.ticket.biz.WebParkTicketBiz;
import com.belvenix.product.zyx.biz.WebZyxInfoBiz;

/**
 * 产品信息对外的查询入口：按产品类型(ProductEnum 的取值)把查询交给对应的产品业务类。
 * 主产品(景区、酒店、商店等)用 ProductEnum.Primary，子产品(门票、房型、商品等)用 ProductEnum.Second。
 * 查不到时返回 null；产品类型无效时抛出异常。返回值的类型由调用方决定。
 */
@Component
public class ProductInfoFacade {

    /**
     * Used by registeredBiz to fetch a service by bean name when a call is made, for types that
     * have no injected field.
     */
    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private ParkInfoBiz parkInfoBiz;
    @Autowired
    private ParkTicketBiz parkTicketBiz;
    @Autowired
    private WebParkTicketBiz webParkTicketBiz;
    @Autowired
    private HotelInfoBiz hotelInfoBiz;
    @Autowired
    private HotelRoomBiz hotelRoomBiz;
    @Autowired
    private WebHotelRoomBiz webHotelRoomBiz;
    @Autowired
    private SkiParkInfoBiz skiParkInfoBiz;
    @Autowired
    private SkiParkTicketBiz skiParkTicketBiz;
    @Autowired
    private WebSkiParkTicketBiz webSkiParkTicketBiz;
    @Autowired
    private ShopInfoBiz shopInfoBiz;
    @Autowired
    private ShopMdseBiz shopMdseBiz;
    @Autowired
    private WebShopMdseBiz webShopMdseBiz;
    @Autowired
    private CarCompanyBiz carCompanyBiz;
    @Autowired
    private CarInfoBiz carInfoBiz;
    @Autowired
    private WebCarInfoBiz webCarInfoBiz;
    @Autowired
    private EateryInfoBiz eateryInfoBiz;
    @Autowired
    private EateryRepastBiz eateryRepastBiz;
    @Autowired
    private WebEateryRepastBiz webEateryRepastBiz;
    @Autowired
    private RouteInfoBiz routeInfoBiz;
    @Autowired
    private RoutePlanBiz routePlanBiz;
    @Autowired
    private GoodsGuideBiz goodsGuideBiz;
    @Autowired
    private ComboInfoBiz comboInfoBiz;
    @Autowired
    private WebComboInfoBiz webComboInfoBiz;
    @Autowired
    private WebZyxInfoBiz webZyxInfoBiz;

    /**
     * Primary type value to the service for its master records; filled in init and only read after
     * that.
     */
    private final Map<String, BasePrimaryBiz<?, ?, Long>> primaryBizs = new HashMap<>();
    /**
     * Secondary type value to its item service. Item services also extend BasePrimaryBiz, so
     * getById and getByCode work for them the same way.
     */
    private final Map<String, BasePrimaryBiz<?, ?, Long>> secondBizs = new HashMap<>();
    /**
     * Keyed by the primary type, not the secondary one: a web record is found through the type of
     * the product's owner, e.g. the park type for park tickets.
     */
    private final Map<String, BaseWebProductBiz<?, ?>> webBizs = new HashMap<>();

    /**
     * Runs after field injection, so every service put into the maps here is already set.
     */
    @PostConstruct
    public void init() {
        // Nine primary types are wired directly; any other primary type goes to registeredBiz.
        primaryBizs.put(ProductEnum.Primary.PARK.getValue(), parkInfoBiz);
        primaryBizs.put(ProductEnum.Primary.HOTEL.getValue(), hotelInfoBiz);
        primaryBizs.put(ProductEnum.Primary.SKIPARK.getValue(), skiParkInfoBiz);
        primaryBizs.put(ProductEnum.Primary.SHOP.getValue(), shopInfoBiz);
        primaryBizs.put(ProductEnum.Primary.COMPANY.getValue(), carCompanyBiz);
        primaryBizs.put(ProductEnum.Primary.EATERY.getValue(), eateryInfoBiz);
        primaryBizs.put(ProductEnum.Primary.ROUTE.getValue(), routeInfoBiz);
        primaryBizs.put(ProductEnum.Primary.GUIDE.getValue(), goodsGuideBiz);
        primaryBizs.put(ProductEnum.Primary.COMBO.getValue(), comboInfoBiz);

        // Seven secondary types; a type missing here throws in secondBiz instead of falling back.
        secondBizs.put(ProductEnum.Second.TICKET.getValue(), parkTicketBiz);
        secondBizs.put(ProductEnum.Second.ROOM.getValue(), hotelRoomBiz);
        secondBizs.put(ProductEnum.Second.SKITICKET.getValue(), skiParkTicketBiz);
        secondBizs.put(ProductEnum.Second.MDSE.getValue(), shopMdseBiz);
        secondBizs.put(ProductEnum.Second.CAR.getValue(), carInfoBiz);
        secondBizs.put(ProductEnum.Second.REPAST.getValue(), eateryRepastBiz);
        secondBizs.put(ProductEnum.Second.PLAIN.getValue(), routePlanBiz);

        // Eight web services. ROUTE and GUIDE have no entry and ZYX appears only here, so
        // getWebProductByCode throws for ROUTE and GUIDE.
        webBizs.put(ProductEnum.Primary.PARK.getValue(), webParkTicketBiz);
        webBizs.put(ProductEnum.Primary.HOTEL.getValue(), webHotelRoomBiz);
        webBizs.put(ProductEnum.Primary.SKIPARK.getValue(), webSkiParkTicketBiz);
        webBizs.put(ProductEnum.Primary.SHOP.getValue(), webShopMdseBiz);
        webBizs.put(ProductEnum.Primary.COMPANY.getValue(), webCarInfoBiz);
        webBizs.put(ProductEnum.Primary.EATERY.getValue(), webEateryRepastBiz);
        webBizs.put(ProductEnum.Primary.COMBO.getValue(), webComboInfoBiz);
        webBizs.put(ProductEnum.Primary.ZYX.getValue(), webZyxInfoBiz);
    }

    /**
     * 按主键取主产品，如景区(ParkInfo)、酒店(HotelInfo)
     */
    @SuppressWarnings("unchecked")
    public <T> T getPrimaryById(Long id, String primaryType) {
        // The type is resolved first, so an unknown type throws even when id is null; a known type
        // with a null id returns null.
        return (T) primaryBiz(primaryType).getById(id);
    }

    /**
     * 按编码取主产品；景区、酒店等按主档编码，导游讲解、套票按产品编码
     */
    @SuppressWarnings("unchecked")
    public <T> T getPrimaryByCode(String code, String primaryType) {
        // How a null or blank code is handled is left to each service's getByCode.
        return (T) primaryBiz(primaryType).getByCode(code);
    }

    /**
     * 按主键取子产品，如门票(ParkTicket)、房型(HotelRoom)
     */
    @SuppressWarnings("unchecked")
    public <T> T getSecondById(Long id, String secondType) {
        // An unknown secondType throws before the id is looked at; a null id with a known type
        // returns null.
        return (T) secondBiz(secondType).getById(id);
    }

    /**
     * 按产品编码取子产品
     */
    @SuppressWarnings("unchecked")
    public <T> T getSecondByCode(String modelCode, String secondType) {
        // The code is matched the way the item service's getByCode implements it.
        return (T) secondBiz(secondType).getByCode(modelCode);
    }

    /**
     * 取子产品按渠道码发布到网上的记录(如 WebParkTicket)：先找发布给该分销商的，没有时找对所有企业发布的
     *
     * @param primaryType 子产品所属主产品的类型
     */
    @SuppressWarnings("unchecked")
    public <T> T getWebProductByCode(String modelCode, String rateCode, String distributorCode, String primaryType) {
        // A null type and an unregistered type end in the same exception.
        BaseWebProductBiz<?, ?> biz = primaryType == null ? null : webBizs.get(primaryType);
        if (biz == null) {
            throw new BusinessException("不支持的网上产品类型:" + primaryType);
        }
        // distributorCode is passed as the corporation code, so a record published for that
        // distributor wins over the shared one.
        return (T) biz.getByModelCode(modelCode, rateCode, distributorCode);
    }

    private BasePrimaryBiz<?, ?, Long> primaryBiz(String primaryType) {
        // A null type skips the map and goes on to registeredBiz, which throws for it because the
        // registry returns null for null.
        BasePrimaryBiz<?, ?, Long> biz = primaryType == null ? null : primaryBizs.get(primaryType);
        return biz != null ? biz : registeredBiz(primaryType);
    }

    private BasePrimaryBiz<?, ?, Long> secondBiz(String secondType) {
        // Unlike primaryBiz, there is no registry fallback here.
        BasePrimaryBiz<?, ?, Long> biz = secondType == null ? null : secondBizs.get(secondType);
        if (biz == null) {
            throw new BusinessException("不支持的产品类型:" + secondType);
        }
        return biz;
    }

    /**
     * 没有专门业务类的主产品类型，按 BasePrimaryBiz 中登记的业务类名找 Spring 中的业务类
     */
    @SuppressWarnings("unchecked")
    private BasePrimaryBiz<?, ?, Long> registeredBiz(String primaryType) {
        // The registry holds simple class names, e.g. ShopInfoBiz, which decapitalize turns into
        // shopInfoBiz, the default Spring bean name for an annotated class. Names that begin with
        // two capitals stay unchanged, e.g. URLBiz.
        String bizName = BasePrimaryBiz.getRegisteredBizName(primaryType);
        if (bizName != null) {
            String beanName = Introspector.decapitalize(bizName);
            // containsBean is checked first so that a missing bean ends in BusinessException
            // rather than a Spring lookup exception.
            if (applicationContext.containsBean(beanName)) {
                Object bean = applicationContext.getBean(beanName);
                // A bean with that name that is not a BasePrimaryBiz is ignored, and the type
                // counts as unsupported.
                if (bean instanceof BasePrimaryBiz) {
                    // The cast cannot check the ID type parameter at runtime, so a service whose
                    // key is not Long only fails when getById is called.
                    return (BasePrimaryBiz<?, ?, Long>) bean;
                }
            }
        }
        // Reached for a null type, an unregistered type, a missing bean or a bean of the wrong
        // kind.
        throw new BusinessException("不支持的产品类型:" + primaryType);
    }
}

/*
 * Spring service over the ticket order log table that builds seller shift settlements, writes the
 * sales statistics spreadsheet, and passes a set of queries straight to its mapper. A shift ends
 * through signOut, which finds the POS by MAC, or signZzjOut, which takes a terminal code. Each
 * stamps the open sign-in record with the sold barcode range and the sign-out time, then calls
 * saveSale. saveSale gathers void, stock, refund, payment, prepay and price-difference totals for
 * the sign-in window into a TktBalanceMain and hands it, with one TktBalanceInfo per unbalanced
 * order log, to saveBalance. doSaveSale with doSaveBalance, and doSettlement with saveBalance,
 * follow the same path from a sign record or from explicit time strings. The save methods persist
 * the header first, because its id links the void-stock records and the detail rows, and then flag
 * each settled order log as balanced.
 */
package com.belvenix.order.biz;

import com.belvenix.admin.biz.UserInfoBiz;
import com.belvenix.admin.entity.UserInfo;
import com.belvenix.common.enums.pay.PayTypeEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.EntityUtils;
import com.belvenix.core.annotation.EnumBool;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.core.model.Params;
import com.belvenix.order.dao.TktOrderLogMapper;
import com.belvenix.order.dto.PayBalanceDto;
import com.belvenix.order.dto.RefundBalanceDto;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.TktOrderLog;
import com.belvenix.order.vo.OrderDetailSumVo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.TktOrderLogVo;
import com.belvenix.order.vo.TktQueryOrderLogVo;
import com.belvenix.order.vo.esb.EsbCloseCountVo;
import com.belvenix.pwb.biz.TktBalanceInfoBiz;
import com.belvenix.pwb.biz.TktBalanceMainBiz;
import com.belvenix.pwb.biz.TktParkZoneBiz;
import com.belvenix.pwb.biz.TktPosBiz;
import com.belvenix.pwb.biz.TktPrintGuiderBiz;
import com.belvenix.pwb.biz.TktSellerSignBiz;
import com.belvenix.pwb.biz.TktStoBillDtlBiz;
import com.belvenix.pwb.dto.SettlementPO;
import com.belvenix.pwb.entity.TktBalanceInfo;
import com.belvenix.pwb.entity.TktBalanceMain;
import com.belvenix.pwb.entity.TktParkZone;
import com.belvenix.pwb.entity.TktPos;
import com.belvenix.pwb.entity.TktSellerSign;
import com.belvenix.pwb.entity.TktStoBillDtl;
import com.belvenix.pwb.entity.TktStoInvald;
import com.belvenix.pwb.vo.TktStoInvaldVo;
import com.belvenix.pwb.vo.WinTransInfoVo;
import com.belvenix.sys.param.biz.SysParamBiz;
import com.xiaoleilu.hutool.date.DateUtil;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

/**
 * Service bean extending BaseBiz, so the `mapper` field, selectPage, selectByExample, get and
 * update used below come from the base class bound to TktOrderLogMapper and TktOrderLog with Long
 * ids.
 */
@Service
public class TktOrderLogBiz extends BaseBiz<TktOrderLogMapper, TktOrderLog, Long> {
	private static final Logger log = LoggerFactory.getLogger(TktOrderLogBiz.class);
	@Autowired
	private SysParamBiz sysParamBiz;
	@Autowired
	private TktBalanceMainBiz tktBalanceMainBiz;
	@Autowired
	private TktBalanceInfoBiz tktBalanceInfoBiz;
	@Autowired
	private TktOrderLogBiz tktOrderLogBiz;
	/**
	 * Void-stock records: read for the regType counts on the header, and linked to the saved
	 * header once it is saved.
	 */
	@Autowired
	private TktStoInvaldBiz tktStoInvaldBiz;
	/**
	 * Sign-in records: looked up by seller, POS code and status by both sign-out paths, then
	 * updated with the sold range and the sign-out time.
	 */
	@Autowired
	private TktSellerSignBiz tktSellerSignBiz;
	/**
	 * Stock rows: barcode checks in signZzjOut, the sold range and count, the remaining blank
	 * count, and the use-status reset after settling.
	 */
	@Autowired
	private TktStoBillDtlBiz tktStoBillDtlBiz;
	@Autowired
	private UserInfoBiz userInfoBiz;
	@Autowired
	private TktPosBiz tktPosBiz;
	@Autowired
	private TktParkZoneBiz parkZoneBiz;
	@Autowired
	private OrderInfoBiz orderInfoBiz;
	@Autowired
	private TktPrintGuiderBiz	 tktPrintGuiderBiz;
	/**
	 * Used only by saveBalance, for the guide settlement that runs after the balance rows are
	 * written.
	 */
	@Autowired
	private LecturerOrderBiz lecturerOrderBiz;

	/**
	 * Pages the "listApiOrderLogs" statement for one operator between two date strings. The
	 * parameter key is spelled "starDate", so the mapper statement must read it under that exact
	 * name.
	 */
	public DataGrid<Map<String, Object>> listApiOrderLogs(String operatorId, String starDate, String endDate,
			Page page) {
		Params params = Params.create();
		params.add("operatorId", operatorId);
		params.add("starDate", starDate);
		params.add("endDate", endDate);
		return getMapDataGrid(page, params);
	}

	/**
	 * Runs the page query and rewraps each row as a one-entry map under the key "info", copying
	 * the total and the page count from the query grid. A null or empty row list yields an empty
	 * row list with the query's totals still copied. Example: a page of 3 rows becomes 3 maps,
	 * each holding {"info": row}.
	 */
	private DataGrid<Map<String, Object>> getMapDataGrid(Page page, Params params) {
		DataGrid<TktQueryOrderLogVo> infoContentGrid = this.selectPage("listApiOrderLogs", params, page);
		List<TktQueryOrderLogVo> icvList = infoContentGrid.getRows();
		List<Map<String, Object>> maplist = new ArrayList<Map<String, Object>>();
		if (icvList != null && icvList.size() > 0) {
			for (TktQueryOrderLogVo infoContentVo : icvList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("info", infoContentVo);
				maplist.add(map);
			}
		}
		DataGrid<Map<String, Object>> mapGrid = new DataGrid<>();
		mapGrid.setRows(maplist);
		mapGrid.setTotal(infoContentGrid.getTotal());
		mapGrid.setPages(infoContentGrid.getPages());
		return mapGrid;
	}

	public List<Map<String, Object>> listTTktSalesStatistics(String startDate, String endDate, String corpCode) {

		return mapper.listTTktSalesStatistics(startDate, endDate, corpCode);
	}

	public List<Map<String, Object>> listPTktSalesStatistics(String begDate, String endDate, String corpCode) {

		return mapper.listPTktSalesStatistics(begDate, endDate, corpCode);
	}

	/*
	 * 生成Excel表格
	 */
	public void excelForms(List<Map<String, Object>> tktSalesStatisticsList, int psize, int tsize, String begDate,
			String endDate, HttpServletResponse response, String name) {
		// Writes an .xls sales sheet straight into the response. Row 0 is the merged title, row 1
		// holds the headers, and data rows start at row 2. A totals row follows at size+2 and a
		// footer row at size+3. psize and tsize are the lengths of two consecutive row groups
		// whose column 0 is merged into one cell each, so those merges line up with the data only
		// when psize plus tsize equals the list size. Example: 8 rows with psize 3 give data rows
		// 2-9, column 0 merged over rows 2-4, totals on row 10 and the footer on row 11.
		try {
			String fileName = "售票统计" + DateUtil.format(new Date(), "yyyy-MM-dd") + ".xls";
			// The GBK bytes of the name are reread as ISO-8859-1, so each byte becomes one header
			// character and reaches the client unchanged. A client that decodes the header as GBK
			// then shows the Chinese file name.
			fileName = new String(fileName.getBytes("GBK"), "ISO-8859-1");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
			response.setContentType("application/x-excel");
			OutputStream out = response.getOutputStream();
			// The workbook is bound to the response stream; jxl holds the cells in memory and
			// sends nothing until wwb.write() at the end.
			WritableWorkbook wwb = Workbook.createWorkbook(out);
			WritableSheet sheet = wwb.createSheet("售票统计", 0);
			// 设置字体样式
			WritableFont BoldFont = new jxl.write.WritableFont(WritableFont.ARIAL, 22, WritableFont.BOLD);
			WritableFont BoldFont1 = new jxl.write.WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
			WritableFont BoldFont2 = new jxl.write.WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
			WritableFont BoldFont3 = new jxl.write.WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
			WritableFont BoldFont4 = new jxl.write.WritableFont(WritableFont.ARIAL, 12, WritableFont.NO_BOLD);
			// 设置导出Excel格式
			WritableCellFormat wcf_title = new WritableCellFormat(BoldFont);
			WritableCellFormat title = new WritableCellFormat(BoldFont1);
			WritableCellFormat title2 = new WritableCellFormat(BoldFont2);
			WritableCellFormat title3 = new WritableCellFormat(BoldFont3);
			WritableCellFormat title4 = new WritableCellFormat(BoldFont4);
			// 设置边框
			wcf_title.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			title.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			title2.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			title3.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			title4.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			// 设置字体居中
			wcf_title.setVerticalAlignment(VerticalAlignment.CENTRE);
			wcf_title.setAlignment(Alignment.CENTRE);
			title4.setAlignment(Alignment.CENTRE);
			title3.setAlignment(Alignment.CENTRE);
			title2.setAlignment(Alignment.CENTRE);
			// 设置各列的列宽
			sheet.setColumnView(0, 40);
			sheet.setColumnView(1, 15);
			sheet.setColumnView(2, 15);
			sheet.setColumnView(3, 15);
			sheet.setColumnView(4, 15);
			// ------------------------------------------------------------------------第一行--------
			sheet.mergeCells(0, 0, 4, 0);
			// --------------------------第二行----------------------------------------------------------
			sheet.mergeCells(0, 2, 0, 1 + psize);
			// With psize 3 and tsize 5, this merges column 0 over rows 5 to 9.
			sheet.mergeCells(0, 2 + psize, 0, 1 + psize + tsize);
			// --------------------------合计----------------------------------------------------------
			sheet.mergeCells(0, tktSalesStatisticsList.size() + 2, 1, tktSalesStatisticsList.size() + 2);
			// --------------------------最后一行------------------------------------------------------
			sheet.mergeCells(0, tktSalesStatisticsList.size() + 3, 1, tktSalesStatisticsList.size() + 3);
			// Footer row: columns 0-1 carry the sale time range and columns 2-4 the name of the
			// person who made the table. These merges and the labels written below use the same
			// size-based row numbers, so changing one requires changing the other.
			sheet.mergeCells(2, tktSalesStatisticsList.size() + 3, 4, tktSalesStatisticsList.size() + 3);
			// 第一行标题
			sheet.addCell(new Label(0, 0, "售票统计", wcf_title));
			// jxl places each cell by its column and row, so writing the totals and footer labels
			// before the data does not change the layout.
			sheet.addCell(new Label(0, tktSalesStatisticsList.size() + 2, "合计", title2));
			sheet.addCell(new Label(0, tktSalesStatisticsList.size() + 3, "售票时间：" + begDate + "-" + endDate, title2));
			sheet.addCell(new Label(2, tktSalesStatisticsList.size() + 3, "制表人：" + name, title2));
			sheet.addCell(new Label(0, 1, "游客类型", title2));
			sheet.addCell(new Label(1, 1, "票型", title2));
			sheet.addCell(new Label(2, 1, "票价", title2));
			sheet.addCell(new Label(3, 1, "人数", title2));
			sheet.addCell(new Label(4, 1, "金额", title2));
			// 数据从第三行开始
			// 数据样式设置
			WritableCellFormat data_title = new WritableCellFormat(BoldFont4);
			// 设置边框
			data_title.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			// 设置内容居中
			data_title.setVerticalAlignment(VerticalAlignment.CENTRE);
			data_title.setAlignment(Alignment.CENTRE);

			WritableCellFormat numCell = new WritableCellFormat(BoldFont4);
			// 设置边框
			numCell.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			// 设置内容垂直居中、右对齐
			numCell.setVerticalAlignment(VerticalAlignment.CENTRE);
			numCell.setAlignment(Alignment.RIGHT);
			// Row cursor. It starts at 2, below the title and header rows, and advances once per
			// list entry, so the last data row is size+1, just above the totals row.
			int i = 2;
			// With an empty list the totals row is size+2 = 2, so the else branch's three zeros
			// land on the totals row beside 合计 and no data row exists.
			if (null != tktSalesStatisticsList && tktSalesStatisticsList.size() > 0) {
				sysParamBiz.changeMap(SysParamEnum.ORDER_STATUS.getKey());
				sysParamBiz.changeMap(SysParamEnum.PAY_TYPE.getKey());
				sysParamBiz.changeMap(SysParamEnum.BUSINESS_TYPE.getKey());
				// Running totals over all rows. Unit prices are summed as they are, not multiplied
				// by the count. Example: rows priced 50 and 80 with counts 2 and 3 give 130 in the
				// price total, 5 in the count total, and the sum of the two paySum values in the
				// amount total.
				BigDecimal ticketModelPrice = new BigDecimal("0");
				BigDecimal paySum = new BigDecimal("0");
				Long certCount = 0l;
				for (Map<String, Object> tktSales : tktSalesStatisticsList) {
					if (tktSales.get("clientName") != null) {
						sheet.addCell(new Label(0, i, tktSales.get("clientName").toString(), data_title));
					} else {
						sheet.addCell(new Label(0, i, "", data_title));
					}
					if (tktSales.get("modelName") != null) {
						sheet.addCell(new Label(1, i, tktSales.get("modelName").toString(), data_title));
					} else {
						sheet.addCell(new Label(1, i, "", data_title));
					}
					// A missing price writes "0" to the cell but adds nothing to the total. A
					// present value is parsed through its toString into a BigDecimal, so a
					// non-numeric value makes the constructor throw, and the catch turns that into
					// a BusinessException.
					if (tktSales.get("ticketModelPrice") != null) {
						sheet.addCell(new Label(2, i, tktSales.get("ticketModelPrice").toString(), data_title));
						ticketModelPrice = ticketModelPrice
								.add(new BigDecimal(tktSales.get("ticketModelPrice").toString()));
					} else {
						sheet.addCell(new Label(2, i, "0", data_title));
					}
					if (tktSales.get("certCount") != null) {
						sheet.addCell(new Label(3, i, tktSales.get("certCount").toString(), data_title));
						// certCount must arrive as a Long object. Another numeric type, such as
						// Integer, fails the cast and ends up in the catch as a BusinessException.
						certCount = certCount + (Long) tktSales.get("certCount");
					} else {
						sheet.addCell(new Label(3, i, "0", data_title));
					}
					if (tktSales.get("paySum") != null) {
						sheet.addCell(new Label(4, i, tktSales.get("paySum").toString(), data_title));
						paySum = paySum.add(new BigDecimal(tktSales.get("paySum").toString()));
					} else {
						sheet.addCell(new Label(4, i, "0", data_title));
					}
					i++;
				}
				// Totals go on row size+2, the row labelled 合计, in columns 2-4. BigDecimal and
				// Long values become text through string concatenation.
				sheet.addCell(new Label(2, tktSalesStatisticsList.size() + 2, ticketModelPrice + "", data_title));
				sheet.addCell(new Label(3, tktSalesStatisticsList.size() + 2, certCount + "", data_title));
				sheet.addCell(new Label(4, tktSalesStatisticsList.size() + 2, paySum + "", data_title));
			} else {
				sheet.addCell(new Label(2, 2, "0", data_title));
				sheet.addCell(new Label(3, 2, "0", data_title));
				sheet.addCell(new Label(4, 2, "0", data_title));
			}
			// write() sends the whole workbook to the response stream and close() finishes it.
			// Both must run, in this order, for the client to receive a readable file.
			wwb.write();
			wwb.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("售票统计报表导出执行出现异常, 原因：" + e.toString());
		}
	}

	public void batchUpdateTktOrderLog(Map<String, Object> map) {
		mapper.batchUpdateTktOrderLog(map);
	}

	public List<WinTransInfoVo> getTicketTransInfos(String tradeType, String parkCode, String seller, String startDate, String endDate) {
		return mapper.getTicketTransInfos(tradeType, parkCode, seller, startDate, endDate);
	}

	/**
	 *
	 * 结算报表查询
	 *
	 */
	public RefundBalanceDto getRefundDto(Long sellerId, String signInTime, String signOutTime) {

		// Refund totals for a seller between two time strings. The settlement builders pass
		// "yyyy-MM-dd HH:mm:ss" strings and treat a null result as leaving the refund fields
		// unset.
		return mapper.getRefundDto(sellerId, signInTime, signOutTime);
	}

	public PayBalanceDto getPayCashDto(Long sellerId, String signInDate, String signOutDate) {

		// Cash, POS and bar gun channel totals for the window. These become the base that the
		// price-difference loop in saveSale, doSaveSale and doSettlement adds to.
		return mapper.getPayCashDto(sellerId, signInDate, signOutDate);
	}

	/**
	 * @Description 保存结算
	 * @param tktBalanceMain
	 * @param tktBalanceInfoList
	 * @return void
	 * @Exception
	 */
	@Transactional
	public void saveBalance(TktBalanceMain tktBalanceMain, List<TktBalanceInfo> tktBalanceInfoList, Long sellerId) {
		// Saves the header first so that it has an id; the void-stock records and every detail row
		// below are linked to that id. The whole method runs in one transaction.
		TktBalanceMain balanceMain = tktBalanceMainBiz.save(tktBalanceMain);
		// 修改库房作废项
		if (balanceMain != null) {
			// The saved header's own work window bounds the void-stock lookup. Records for this
			// seller's storage code (sellerId as text) that are still unbalanced in that window
			// get the header id and are flagged balanced, so they no longer match the FALSE-flag
			// filter used here.
			String startWork = DateUtil.format(balanceMain.getStartWork(), "yyyy-MM-dd HH:mm:ss");
			String endWork = DateUtil.format(balanceMain.getEntWork(), "yyyy-MM-dd HH:mm:ss");
			TktStoInvald tktStoInvald = new TktStoInvald();
			tktStoInvald.setStorageCode(String.valueOf(sellerId));
			tktStoInvald.setBalanceFlag(EnumBool.FALSE.value);
			List<TktStoInvald> tktStoInvaldList = tktStoInvaldBiz.listStoInvald(tktStoInvald, startWork, endWork);
			if (tktStoInvaldList.size() > 0) {
				for (TktStoInvald stoInvald : tktStoInvaldList) {
					stoInvald.setBalanceMainId(balanceMain.getId());
					stoInvald.setBalanceFlag(EnumBool.TRUE.value);
					tktStoInvaldBiz.update(stoInvald);
				}
			}
		}
		// Each detail row gets the header id and the order number of its order before it is saved.
		// The order log it came from (tktId) is flagged balanced with the current time. Example:
		// three unbalanced logs produce three detail rows, three order lookups and three log
		// updates.
		if (tktBalanceMain != null && tktBalanceInfoList.size() > 0) {
			for (TktBalanceInfo tktBalanceInfo : tktBalanceInfoList) {
				tktBalanceInfo.setBalanceId(balanceMain.getId());
				OrderInfo orderInfo = this.orderInfoBiz.get(tktBalanceInfo.getOrderId());
				tktBalanceInfo.setOrderNo(orderInfo.getOrderNo());
				tktBalanceInfoBiz.save(tktBalanceInfo);
				TktOrderLog tktOrderLog = this.tktOrderLogBiz.get(tktBalanceInfo.getTktId());
				if (tktOrderLog != null) {
					tktOrderLog.setBalanceFlag(EnumBool.TRUE.value);
					tktOrderLog.setBalanceTime(new Date());
					tktOrderLogBiz.update(tktOrderLog);
				}
			}
		} else {
			// 没有售票记录也保存结算
			TktBalanceInfo tktBalanceInfo = new TktBalanceInfo();
			// With no detail rows, a single placeholder row carrying the passed header's id and
			// the seller id is still saved, so the settlement always has at least one detail row.
			tktBalanceInfo.setBalanceId(tktBalanceMain.getId());
			tktBalanceInfo.setSellerId(sellerId);
			tktBalanceInfoBiz.save(tktBalanceInfo);
		}
		//计算结算讲解员的数量
		int lectureCount = lecturerOrderBiz.settlement(sellerId);
		// The guide settlement runs last, inside the same transaction, so an unchecked exception
		// from it also rolls back the header, the detail rows and the flags written above. The
		// count it returns is only logged.
		log.info("结算讲解员数量:{}",lectureCount);
	}

	@Transactional
	public void saveSale(Long operatorId, TktSellerSign tktSellerSign) {
		// Builds one TktBalanceMain for the seller's window from sign-in to sign-out and saves it
		// with its detail rows. It throws when the sign record has no sign-out date, so callers
		// must set that date first, as signOut and signZzjOut do.
		log.info("开始结算{},状态{}", operatorId, tktSellerSign.getSignStatus());
		if (tktSellerSign == null) {
			log.info("未找到签到信息！");
			throw new BusinessException("未找到签到信息！");
		}
		String signInTime = DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss");
		String signOutTime = DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss");
		TktBalanceMain tktBalanceMain = new TktBalanceMain();
		tktBalanceMain.setCorpCode(tktSellerSign.getCorpCode());
		tktBalanceMain.setStartWork(tktSellerSign.getSignInDate());
		if (tktSellerSign.getSignOutDate() != null) {
			tktBalanceMain.setEntWork(tktSellerSign.getSignOutDate());
			tktBalanceMain.setClassNo(tktSellerSign.getClassNo());
			// Both the POS and its park must exist, or the settlement aborts. The park's id and
			// name are copied onto the header.
			TktPos pos = this.tktPosBiz.getPosByCode(tktSellerSign.getPosCode());
			if (null == pos) {
				throw new BusinessException("售票窗口不存在");
			}
			TktParkZone parkZone = this.parkZoneBiz.get(pos.getParkId());
			if (null == parkZone) {
				throw new BusinessException("售票景点不存在");
			}
			tktBalanceMain.setParkId(parkZone.getId());
			tktBalanceMain.setParkName(parkZone.getParkName());
			// Void-stock counts by regType: "0" fills missPrintNum, "1" blankScrapNum and "2"
			// errorCanceNum. If two rows share a regType, the later one overwrites the earlier,
			// and a type with no row leaves its field unset.
			List<TktStoInvaldVo> tktStoInvaldList = tktStoInvaldBiz.listVo(signInTime, signOutTime, operatorId);
			for (TktStoInvaldVo stoInvald : tktStoInvaldList) {
				if ("0".equals(stoInvald.getRegType())) {
					tktBalanceMain.setMissPrintNum(stoInvald.getTicketAmount());
				}
				if ("1".equals(stoInvald.getRegType())) {
					tktBalanceMain.setBlankScrapNum(stoInvald.getTicketAmount());
				}
				if ("2".equals(stoInvald.getRegType())) {
					tktBalanceMain.setErrorCanceNum(stoInvald.getTicketAmount());
				}

			}

			// A second lookup by the same POS code. This tktPos is the one used for the stock
			// source and for the final stock reset.
			TktPos tktPos = this.tktPosBiz.getPosByCode(tktSellerSign.getPosCode());

			// 点窗流程根据签到信息取售票点

			String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
			// The STO_SOURCE system parameter decides who holds the stock. It is the POS id, the
			// operator id or the POS's park id, each paired with its own object type; any other
			// value aborts the settlement.
			Long stoSourceId = null;
			String objectType="";
			if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
				stoSourceId = tktPos.getId();
				objectType=SysParamEnum.OBJECT_TYPE_3.getKey();
			} else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
				stoSourceId = operatorId;
				objectType=SysParamEnum.OBJECT_TYPE_4.getKey();
			} else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
				stoSourceId = tktPos.getParkId();
				objectType=SysParamEnum.OBJECT_TYPE_2.getKey();
			} else {
				throw new BusinessException("发票操作失败，未找到发票归属");
			}
			TktStoBillDtl tktStoBillDtl = new TktStoBillDtl();
			tktStoBillDtl.setHandleMan(stoSourceId);
			// The stock count uses the object type paired with the chosen source.
			tktStoBillDtl.setObjectType(objectType);
			// Counts stock held by that owner whose ticket status equals the
			// ENDORSE_STATUS_SUCCESS key and whose use status equals the ENDORSE_STATUS_FAIL key.
			tktStoBillDtl.setTicketStatus(Long.valueOf(SysParamEnum.ENDORSE_STATUS_SUCCESS.getKey()));

			tktStoBillDtl.setUseStatus(SysParamEnum.ENDORSE_STATUS_FAIL.getKey());

			// 查询剩余库房空白数量
			long stoBillDtls = tktStoBillDtlBiz.queryStoDtlByEntity(tktStoBillDtl);
			// A zero or negative count is stored as 0, so remainBlankNum is never negative.
			if (stoBillDtls > 0) {
				tktBalanceMain.setRemainBlankNum(stoBillDtls);
			} else {
				tktBalanceMain.setRemainBlankNum(0l);
			}

			// The pre-order count uses the sign record's seller id, while the other window queries
			// use operatorId.
			int preOrderNum = orderInfoBiz.getPreOrderNum(tktSellerSign.getSellerId(),
					DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			tktBalanceMain.setTaxStartNum(tktSellerSign.getStartCodenum());
			tktBalanceMain.setTaxEndNum(tktSellerSign.getEndCodenum());
			// Used stock is the sold-ticket count from sign-out minus the pre-orders in the
			// window. Example: endTicketNum 20 and preOrderNum 3 give 17. endTicketNum is unboxed
			// here, so it must be non-null; both sign-out paths set it, to 0 when nothing was
			// sold.
			tktBalanceMain.setUseStockNum(tktSellerSign.getEndTicketNum() - preOrderNum);

			// A null refund result leaves refundMoneyNum, returnTicketNum and refundMoneySum unset
			// rather than zero.
			RefundBalanceDto refundBalanceDto = getRefundDto(operatorId, signInTime, signOutTime);
			/** 退票相关金额计算 **/
			if (refundBalanceDto != null) {
				tktBalanceMain.setRefundMoneyNum(refundBalanceDto.getRefundMoneyNum());
				tktBalanceMain.setReturnTicketNum(refundBalanceDto.getReturnTicketNum());
				tktBalanceMain.setRefundMoneySum(refundBalanceDto.getRefundMoneySum());
			}
			PayBalanceDto payBalanceDto = getPayCashDto(operatorId,
					DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			// A null payment result leaves posSum, cashSum and barGunSum unset on the header.
			if (payBalanceDto != null) {
				tktBalanceMain.setPosSum(payBalanceDto.getPosSum());
				tktBalanceMain.setCashSum(payBalanceDto.getCashSum());
				tktBalanceMain.setBarGunSum(payBalanceDto.getBarGunSum());
			}

			// Prepaid sum for the same window, copied only when a row comes back.
			PayBalanceDto prePayDto = getPreSum(operatorId,
					DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			if(null!=prePayDto){
				tktBalanceMain.setPrePaySum(prePayDto.getPrePaySum());

			}
			// Price-difference rows for the window, each carrying an amount and a pay type that
			// the loop below reads.
			List<PayBalanceDto> bxPayDtos = getBxSum(operatorId,
					DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			//计算差额换票的结算
			if(null!=bxPayDtos&&bxPayDtos.size()>0){
				BigDecimal bxSum=new BigDecimal(0);
				for(PayBalanceDto bxPayDto:bxPayDtos){
					// bxSum adds up every补差 amount whatever its pay type. Only cash, CCB POS and CCB
					// window payments are also added to their own channel total. Example: cash 10,
					// POS 5 and another type 3 give a bx sum of 18, with cash +10 and POS +5.
					// Adding to a channel needs that channel's sum to be non-null, which happens
					// only if payBalanceDto supplied it.
					bxSum=bxPayDto.getBxPaySum().add(bxSum);
					//差额换票结算
					log.info("补差换票支付类型:{}",PayTypeEnum.getValue(bxPayDto.getOperateType()));
					log.info("补差换票支付金额:{}",bxPayDto.getBxPaySum());
					if(PayTypeEnum.CASH.getKey().equals(bxPayDto.getOperateType())){
						tktBalanceMain.setCashSum(tktBalanceMain.getCashSum().add(bxPayDto.getBxPaySum()));
					}
					if(PayTypeEnum.CCB_POS_PAY.getKey().equals(bxPayDto.getOperateType())){
						tktBalanceMain.setPosSum(tktBalanceMain.getPosSum().add(bxPayDto.getBxPaySum()));
					}
					if(PayTypeEnum.CCB_WINDOWS_PAY.getKey().equals(bxPayDto.getOperateType())){
						tktBalanceMain.setBarGunSum(tktBalanceMain.getBarGunSum().add(bxPayDto.getBxPaySum()));
					}
				}
				log.info("----------结算补差金额:{}",bxSum);
				tktBalanceMain.setBxSum(bxSum);
			}


			// createBy holds the operator id as text here, while doSettlement stores the seller's
			// real name instead.
			tktBalanceMain.setCreateBy(operatorId.toString());

			// Probe for listSell: this seller's logs inside the window that are still flagged
			// unbalanced become the detail rows.
			TktOrderLog tktOrderLog = new TktOrderLog();
			tktOrderLog.setSellerId(operatorId);

			tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);
			List<TktOrderLog> tktOrderLogList = listSell(tktOrderLog,
					DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			List<TktBalanceInfo> tktBalanceInfoList = new ArrayList<>();
			// Each log is copied field by field into a detail row, with tktId pointing back at the
			// log so that saveBalance can flag it. The seller's account number is fetched once per
			// log. Example: 4 logs lead to 4 user lookups, all returning the same workCode.
			for (TktOrderLog orderLog : tktOrderLogList) {
				TktBalanceInfo tktBalanceInfo = EntityUtils.copyData(orderLog, TktBalanceInfo.class);
				tktBalanceInfo.setTktId(orderLog.getId());
				tktBalanceInfo.setTicketTypeFlag(orderLog.getTicketTypeFlag());
				tktBalanceInfo.setWorkCode(userInfoBiz.get(tktSellerSign.getSellerId()).getAccNo());
				tktBalanceInfo.setCorpCode(orderLog.getServiceCode());
				tktBalanceInfoList.add(tktBalanceInfo);
			}
			// 保存数据
			saveBalance(tktBalanceMain, tktBalanceInfoList, operatorId);
			// After saving, stock held by the POS id has its use status set to "0". This runs
			// whatever STO_SOURCE chose above; signZzjOut also resets stock held by the seller id.
			TktStoBillDtl tktStoReset = new TktStoBillDtl();
			tktStoReset.setHandleMan(tktPos.getId());
			tktStoReset.setUseStatus("0");
			tktStoBillDtlBiz.updateStatusFByEntity(tktStoReset);
			log.info("结算成功");
		} else {
			log.info("没有签退不允许结算！");
			throw new BusinessException("没有签退不允许结算！");
		}
	}

	/**
	 * 查询可用讲解单数量
	 * @param signInDate
	 * @param signOutDate
	 * @param sellerId
	 * @return
	 */
	private int queryGuiderAmount(String signInDate, String signOutDate, Long sellerId) {

		// Count of guide tickets for the seller in the window, which doSaveSale stores as
		// printGuiderNum. The mapper takes the seller id first, unlike this method's argument
		// order.
		log.info("签到时间:{}",signInDate);
		log.info("签退时间:{}",signOutDate);
		log.info("售票员:{}",sellerId);
		return mapper.queryGuiderAmount(sellerId,signInDate,signOutDate);
	}


	private List<TktOrderLog> listSell(TktOrderLog tktOrderLog, String signInDate, String signOutDate) {
		return mapper.listSell(tktOrderLog,signInDate,signOutDate);
	}


	private PayBalanceDto getVipSum(Long sellerId, String signInDate, String signOutDate) {
		return mapper.getVipSum(sellerId,signInDate,signOutDate);
	}
	private List<PayBalanceDto> getBxSum(Long sellerId, String signInDate, String signOutDate) {
		// Price-difference data comes back as a list of rows, unlike the single-row prepay and VIP
		// sums beside it.
		return mapper.getBxSum(sellerId,signInDate,signOutDate);
	}

	private PayBalanceDto getPreSum(Long sellerId, String signInDate, String signOutDate) {

		return mapper.getPreSum(sellerId,signInDate,signOutDate);
	}
	/**
	 * 签退方法
	 *
	 * @param mac
	 * @param sellerId
	 * @return
	 */
	@Transactional
	public Map signOut(String mac, Long sellerId) {
		// Ends the seller's shift at the POS bound to the MAC. It finds the open sign-in
		// (SIGNSTATUS_YES) there, records the sold barcode range, closes the sign-in and settles
		// it in one transaction. Every failure throws a BusinessException, an unchecked type,
		// which rolls back the sign-out update together with any settlement writes. Success
		// returns status "200" with the sign-out time.
		log.info("售票员{}开始签退{}mac地址{}", sellerId, mac);
		Map map = new HashMap<>();
		TktPos posByMac = tktPosBiz.getPosByMac(mac);
		if (posByMac != null && !posByMac.equals("")) {
			// Only the first open sign-in returned is used. The query already filters by this POS
			// code, so the equality check below repeats that condition.
			List<TktSellerSign> tktSellerSigns = tktSellerSignBiz.getBySignStatus(sellerId, posByMac.getPosCode(),
					SysParamEnum.SIGNSTATUS_YES.getKey());
			if (tktSellerSigns.size() > 0) {
				TktSellerSign tktSellerSign = tktSellerSigns.get(0);
				if (tktSellerSign.getPosCode().equals(posByMac.getPosCode())) {
					// 根据我的签到时间与签退时间开始计算窗口张数
					Date signOutDate = new Date();
					// Stock rows matching status argument "0" between sign-in and now: the first
					// and last rows' barcodes become the start and end numbers, and the row count
					// becomes the ticket count, so the range depends on the order the query
					// returns. Example: barcodes 101, 102 and 105 give start 101, end 105 and 3
					// tickets. With no rows, both numbers are null and the count is 0.
					List<TktStoBillDtl> sellNum = tktStoBillDtlBiz.getSellNum(tktSellerSign.getSignInDate(),
							signOutDate, tktSellerSign.getSellerId(), "0");
					if (sellNum.size() > 0) {
						tktSellerSign.setStartCodenum(sellNum.get(0).getBarcode());
						tktSellerSign.setEndCodenum(sellNum.get(sellNum.size() - 1).getBarcode());
						tktSellerSign.setEndTicketNum(new Long(sellNum.size()));
					} else {
						tktSellerSign.setStartCodenum(null);
						tktSellerSign.setEndCodenum(null);
						tktSellerSign.setEndTicketNum(0L);
					}
					// The date and status must be set and saved before saveSale, which rejects a
					// sign record without a sign-out date and derives used stock from
					// endTicketNum.
					tktSellerSign.setSignOutDate(signOutDate);
					tktSellerSign.setSignStatus(SysParamEnum.SIGNSTATUS_NO.getKey());
					tktSellerSignBiz.update(tktSellerSign);
					log.info("签退成功，开始结算");

					// 保存结算信息
					saveSale(sellerId, tktSellerSign);
					map.put("message", "签退成功");
					map.put("status", "200");
					map.put("date", tktSellerSign.getSignOutDate());
					return map;
				} else {
					log.info("与上次签到窗口不匹配,无法签退");
					throw new BusinessException("与上次签到窗口不匹配,无法签退");
				}
			} else {
				throw new BusinessException("售票员还未签到");
			}
		} else {
			throw new BusinessException("mac:" + mac + "无绑定窗口,请先绑定窗口");
		}

	}

	/**
	 * 签退方法
	 *
	 * @param zzjCode
	 * @param sellerId
	 * @return
	 */
	@Transactional
	public Map signZzjOut(String zzjCode, Long sellerId, String signStatus, String stratCodeNum, String endCodeNum,
			String endTicketNum) {
		// Sign-out keyed by a terminal code in place of a MAC. Unlike signOut, problems are
		// reported as status "402" maps rather than exceptions, and those paths return before any
		// write. The passed status becomes the sign record's status. The passed code numbers are
		// only checked against the seller's stock; the stored range comes from the sold-stock
		// query.
		log.info("售票员{}开始签退{}mac地址，开始编号{}结束编号{}票数{}", sellerId, signStatus, zzjCode, stratCodeNum,
				endCodeNum, endTicketNum);
		Map map = new HashMap<>();

		List<TktSellerSign> tktSellerSigns = tktSellerSignBiz.getBySignStatus(sellerId, zzjCode,
				SysParamEnum.SIGNSTATUS_YES.getKey());
		if (tktSellerSigns.size() > 0) {
			// 校验开始、结束发票是否在库存中
			TktStoBillDtl tktStoBillDtlStrat = new TktStoBillDtl();
			// The barcode lookup filters on barcode within the seller's stock.
			tktStoBillDtlStrat.setHandleMan(sellerId);
			tktStoBillDtlStrat.setBarcode(stratCodeNum);
			List<TktStoBillDtl> tktStoBillDtlSellerStratCodeNum = tktStoBillDtlBiz.list(tktStoBillDtlStrat);
			// The start barcode must match at least one stock row held by the seller, or the
			// method returns a "402" map. The end barcode is checked the same way next.
			if (!(tktStoBillDtlSellerStratCodeNum.size() > 0)) {
				log.info("开始发票" + ":" + stratCodeNum + "不在售票员库存中");
				map.put("message", "开始发票" + ":" + stratCodeNum + "不在售票员库存中");
				map.put("status", "402");
				return map;
			}
			TktStoBillDtl tktStoBillDtlEnd = new TktStoBillDtl();
			tktStoBillDtlEnd.setHandleMan(sellerId);
			tktStoBillDtlEnd.setBarcode(endCodeNum);
			List<TktStoBillDtl> tktStoBillDtlSellerEndCodeNum = tktStoBillDtlBiz.list(tktStoBillDtlEnd);

			if (!(tktStoBillDtlSellerEndCodeNum.size() > 0)) {
				log.info("结束发票" + ":" + endCodeNum + "不在售票员库存中");
				map.put("message", "结束发票" + ":" + endCodeNum + "不在售票员库存中");
				map.put("status", "402");
				return map;
			}

			TktSellerSign tktSellerSign = tktSellerSigns.get(0);
			// The sign record's POS code must equal the terminal code, mirroring the query filter.
			if (tktSellerSign.getPosCode().equals(zzjCode)) {
				// 根据我的签到时间与签退时间开始计算窗口张数
				Date signOutDate = new Date();
				List<TktStoBillDtl> sellNum = tktStoBillDtlBiz.getSellNum(tktSellerSign.getSignInDate(), signOutDate,
						tktSellerSign.getSellerId(), "0");
				if (sellNum.size() > 0) {
					tktSellerSign.setStartCodenum(sellNum.get(0).getBarcode());
					tktSellerSign.setEndCodenum(sellNum.get(sellNum.size() - 1).getBarcode());
					tktSellerSign.setEndTicketNum(new Long(sellNum.size()));
				} else {
					tktSellerSign.setStartCodenum(null);
					tktSellerSign.setEndCodenum(null);
					tktSellerSign.setEndTicketNum(0L);
				}
				tktSellerSign.setSignOutDate(signOutDate);
				// Unlike signOut, which always writes SIGNSTATUS_NO, the status here comes from
				// the caller.
				tktSellerSign.setSignStatus(signStatus);
				tktSellerSignBiz.update(tktSellerSign);

				log.info("签退成功，开始结算");

				// 保存结算信息
				saveSale(sellerId, tktSellerSign);

				// 重置库存使用状态
				TktStoBillDtl tktStoBillDtl = new TktStoBillDtl();
				// saveSale has already reset stock held by the POS id; this second reset covers
				// stock held by the seller id.
				tktStoBillDtl.setHandleMan(sellerId);
				tktStoBillDtl.setUseStatus("0");
				tktStoBillDtlBiz.updateStatusFByEntity(tktStoBillDtl);

				map.put("message", "签退成功");
				map.put("status", "200");
				map.put("date", tktSellerSign.getSignOutDate());

				return map;
			} else {
				log.info("与上次签到窗口不匹配,无法签退");
				map.put("message", "与上次签到窗口不匹配,无法签退");
				map.put("status", "402");
				return map;
			}

		} else {
			log.info("售票员还未签到");
			map.put("message", "售票员还未签到");
			map.put("status", "402");
			return map;
		}
	}

	/**
	 * Logs of one order and rate code whose trade type is either TRADE_TYPE2_1 or TRADE_TYPE2_3.
	 * They are built as a tk.mybatis Example with three ANDed conditions.
	 */
	public List<TktOrderLog> getSellInfos(Long orderId, String rateCode) {
		List<String> tradeType = new ArrayList<>();
		tradeType.add(SysParamEnum.TRADE_TYPE2_1.getKey());
		tradeType.add(SysParamEnum.TRADE_TYPE2_3.getKey());
		Example example = new Example(TktOrderLog.class);
		Example.Criteria c = example.createCriteria();
		c.andEqualTo("orderId", orderId);
		c.andEqualTo("rateCode", rateCode);
		c.andIn("tradeType", tradeType);
		return selectByExample(example);
	}

	public List<TktOrderLogVo> selectModelAndCount(Long id) {
		// The id is passed as text, so a null id becomes the string "null" through concatenation.
		return mapper.selectModelAndCount(id + "");
	}

	/**
	 * 根据条件查询日志
	 * @param tktOrderLog
	 * @return
	 */
	public List<TktOrderLog> listByEntity(TktOrderLog tktOrderLog) {
		return mapper.listByEntity(tktOrderLog);
	}


	public OrderDetailSumVo getBalance(OrderDetailVo orderDetailVo){
		return mapper.getBalance(orderDetailVo);
	}


	public OrderDetailSumVo getOrderChcekSum(Long orderId){
		return mapper.getOrderChcekSum(orderId);
	}

	public OrderDetailSumVo getOrderGuideAmount(OrderDetailVo orderDetailVo){
		return mapper.getOrderGuideAmount(orderDetailVo);
	}
	public OrderDetailSumVo getOrderGuideNum(OrderDetailVo orderDetailVo){
		return mapper.getOrderGuideNum(orderDetailVo);
	}

	public Map<String,Object> getOrderFeeSum(OrderDetailVo orderDetailVo){
		return mapper.getOrderFeeSum(orderDetailVo);
	}

	/**
	 * Overload of the private window-based getPreSum. This one takes an order filter and returns
	 * the map from getOrderPreSum.
	 */
	public Map<String,Object> getPreSum(OrderDetailVo orderDetailVo){
		return mapper.getOrderPreSum(orderDetailVo);
	}

	public Map<String,Object> getOrderDetailNum(OrderDetailVo orderDetailVo){
		return mapper.getOrderDetailNum(orderDetailVo);
	}

	/**
	 * 新结算报表结算服务
	 *
	 * @param tktSellerSign
	 */
	@Transactional
	public void doSaveSale(TktSellerSign tktSellerSign ) {
		// Variant of saveSale driven wholly by the sign record. The seller id comes from the sign
		// record, and the header also gets sellerId, printGuiderNum and vipMoneySum. The barcode
		// range and used stock come from a fresh sold-stock query rather than from the sign
		// record. Saving goes to doSaveBalance, which makes no guide settlement call, and no stock
		// use status is reset afterwards.
		Long operatorId=tktSellerSign.getSellerId();
		log.info("开始结算{},状态{}", operatorId, tktSellerSign.getSignStatus());
		if (tktSellerSign == null) {
			log.info("未找到签到信息！");
			throw new BusinessException("未找到签到信息！");
		}
		String signInTime = DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss");
		String signOutTime = DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss");
		TktBalanceMain tktBalanceMain = new TktBalanceMain();
		tktBalanceMain.setCorpCode(tktSellerSign.getCorpCode());
		tktBalanceMain.setStartWork(tktSellerSign.getSignInDate());
		tktBalanceMain.setSellerId(operatorId);
		if (tktSellerSign.getSignOutDate() != null) {
			tktBalanceMain.setEntWork(tktSellerSign.getSignOutDate());
			tktBalanceMain.setClassNo(tktSellerSign.getClassNo());

			// Guide ticket count for the window, stored on the header as a Long.
			int guiderAmount=queryGuiderAmount(DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"),tktSellerSign.getSellerId());

			tktBalanceMain.setPrintGuiderNum(new Long(guiderAmount));


			TktPos pos = this.tktPosBiz.getPosByCode(tktSellerSign.getPosCode());
			if (null == pos) {
				throw new BusinessException("售票窗口不存在");
			}
			TktParkZone parkZone = this.parkZoneBiz.get(pos.getParkId());
			if (null == parkZone) {
				throw new BusinessException("售票景点不存在");
			}
			tktBalanceMain.setParkId(parkZone.getId());
			tktBalanceMain.setParkName(parkZone.getParkName());
			// Void-stock counts come from listInVo with an empty fourth argument; the regType
			// mapping is the same as in saveSale.
			List<TktStoInvaldVo> tktStoInvaldList = tktStoInvaldBiz.listInVo(signInTime, signOutTime, operatorId,"");
			for (TktStoInvaldVo stoInvald : tktStoInvaldList) {
				if ("0".equals(stoInvald.getRegType())) {
					tktBalanceMain.setMissPrintNum(stoInvald.getTicketAmount());
				}
				if ("1".equals(stoInvald.getRegType())) {
					tktBalanceMain.setBlankScrapNum(stoInvald.getTicketAmount());
				}
				if ("2".equals(stoInvald.getRegType())) {
					tktBalanceMain.setErrorCanceNum(stoInvald.getTicketAmount());
				}

			}

			// 本次签退库房的起止票号
			List<TktStoBillDtl> sellNum = tktStoBillDtlBiz.getSellNum(tktSellerSign.getSignInDate(),
					tktSellerSign.getSignOutDate(), tktSellerSign.getSellerId(), "0");
			// Used stock is the raw count of sold rows, with no pre-order subtraction. Example: 12
			// rows give useStockNum 12. With no rows, the tax numbers are empty strings here,
			// whereas doSettlement stores null.
			if (sellNum.size() > 0) {
				tktBalanceMain.setTaxStartNum(sellNum.get(0).getBarcode());
				tktBalanceMain.setTaxEndNum(sellNum.get(sellNum.size() - 1).getBarcode());
				tktBalanceMain.setUseStockNum(new Long(sellNum.size()));
			} else {
				tktBalanceMain.setTaxStartNum("");
				tktBalanceMain.setTaxEndNum("");
				tktBalanceMain.setUseStockNum(0L);
			}
			// Same stock-holder choice as saveSale, using the POS found above for the POS and park
			// cases.
			String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
			Long stoSourceId = null;
			String objectType="";
			if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
				stoSourceId = pos.getId();
				objectType=SysParamEnum.OBJECT_TYPE_3.getKey();
			} else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
				stoSourceId = operatorId;
				objectType=SysParamEnum.OBJECT_TYPE_4.getKey();
			} else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
				stoSourceId = pos.getParkId();
				objectType=SysParamEnum.OBJECT_TYPE_2.getKey();
			} else {
				throw new BusinessException("发票操作失败，未找到发票归属");
			}
			TktStoBillDtl tktStoBillDtl = new TktStoBillDtl();
			tktStoBillDtl.setHandleMan(stoSourceId);
			// The stock count uses the object type paired with the chosen source.
			tktStoBillDtl.setObjectType(objectType);
			tktStoBillDtl.setTicketStatus(Long.valueOf(SysParamEnum.ENDORSE_STATUS_SUCCESS.getKey()));
			tktStoBillDtl.setUseStatus(SysParamEnum.ENDORSE_STATUS_FAIL.getKey());

			// 查询剩余库房空白数量
			long stoBillDtls = tktStoBillDtlBiz.queryStoDtlByEntity(tktStoBillDtl);
			if (stoBillDtls > 0) {
				tktBalanceMain.setRemainBlankNum(stoBillDtls);
			} else {
				tktBalanceMain.setRemainBlankNum(0l);
			}



			RefundBalanceDto refundBalanceDto = getRefundDto(operatorId, signInTime, signOutTime);
			/** 退票相关金额计算 **/
			if (refundBalanceDto != null) {
				tktBalanceMain.setRefundMoneyNum(refundBalanceDto.getRefundMoneyNum());
				tktBalanceMain.setReturnTicketNum(refundBalanceDto.getReturnTicketNum());
				tktBalanceMain.setRefundMoneySum(refundBalanceDto.getRefundMoneySum());
			}
			PayBalanceDto payBalanceDto = getPayCashDto(operatorId,
                    DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			if (payBalanceDto != null) {
				tktBalanceMain.setPosSum(payBalanceDto.getPosSum());
				tktBalanceMain.setCashSum(payBalanceDto.getCashSum());
				tktBalanceMain.setBarGunSum(payBalanceDto.getBarGunSum());
			}

			PayBalanceDto prePayDto = getPreSum(operatorId,
                    DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			if(null!=prePayDto){
				tktBalanceMain.setPrePaySum(prePayDto.getPrePaySum());

			}

			List<PayBalanceDto> bxPayDtos = getBxSum(operatorId,
                    DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			//计算差额换票的结算
			if(null!=bxPayDtos&&bxPayDtos.size()>0){
				// Same price-difference loop as saveSale: every amount goes into bxSum, and cash,
				// CCB POS and CCB window amounts are also added to their channel sums.
				BigDecimal bxSum=new BigDecimal(0);
				for(PayBalanceDto bxPayDto:bxPayDtos){
					bxSum=bxPayDto.getBxPaySum().add(bxSum);
					//差额换票结算
					log.info("补差换票支付类型:{}",PayTypeEnum.getValue(bxPayDto.getOperateType()));
					log.info("补差换票支付金额:{}",bxPayDto.getBxPaySum());
					if(PayTypeEnum.CASH.getKey().equals(bxPayDto.getOperateType())){
						tktBalanceMain.setCashSum(tktBalanceMain.getCashSum().add(bxPayDto.getBxPaySum()));
					}
					if(PayTypeEnum.CCB_POS_PAY.getKey().equals(bxPayDto.getOperateType())){
						tktBalanceMain.setPosSum(tktBalanceMain.getPosSum().add(bxPayDto.getBxPaySum()));
					}
					if(PayTypeEnum.CCB_WINDOWS_PAY.getKey().equals(bxPayDto.getOperateType())){
						tktBalanceMain.setBarGunSum(tktBalanceMain.getBarGunSum().add(bxPayDto.getBxPaySum()));
					}
				}
				log.info("----------结算补差金额:{}",bxSum);
				tktBalanceMain.setBxSum(bxSum);
			}


			// Member card sum for the window, copied only when a row comes back.
			PayBalanceDto vipPayDto = getVipSum(operatorId,
                    DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			//会员卡
			if(null!=vipPayDto){
				tktBalanceMain.setVipMoneySum(vipPayDto.getVipMoneySum());

			}
			tktBalanceMain.setCreateBy(operatorId.toString());

			TktOrderLog tktOrderLog = new TktOrderLog();
			tktOrderLog.setSellerId(operatorId);

			// Only logs still flagged unbalanced are collected; doSaveBalance then flags them
			// balanced.
			tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);
			// This seller's unbalanced logs in the window become the detail rows, one per log,
			// each with workCode from the seller's account.
			List<TktOrderLog> tktOrderLogList = listSell(tktOrderLog,
                    DateUtil.format(tktSellerSign.getSignInDate(), "yyyy-MM-dd HH:mm:ss"),
					DateUtil.format(tktSellerSign.getSignOutDate(), "yyyy-MM-dd HH:mm:ss"));

			List<TktBalanceInfo> tktBalanceInfoList = new ArrayList<>();
			for (TktOrderLog orderLog : tktOrderLogList) {
				TktBalanceInfo tktBalanceInfo = EntityUtils.copyData(orderLog, TktBalanceInfo.class);
				tktBalanceInfo.setTktId(orderLog.getId());
				tktBalanceInfo.setTicketTypeFlag(orderLog.getTicketTypeFlag());
				tktBalanceInfo.setWorkCode(userInfoBiz.get(tktSellerSign.getSellerId()).getAccNo());
				tktBalanceInfo.setCorpCode(orderLog.getServiceCode());
				tktBalanceInfoList.add(tktBalanceInfo);
			}
			// 保存数据
            doSaveBalance(tktBalanceMain, tktBalanceInfoList, operatorId);
			log.info("结算成功");
		} else {
			log.info("没有签退不允许结算！");
			throw new BusinessException("没有签退不允许结算！");
		}

	}


	/**
	 * @Description 保存结算
	 * @param tktBalanceMain
	 * @param tktBalanceInfoList
	 * @return void
	 * @Exception
	 */
	@Transactional
	public void doSaveBalance(TktBalanceMain tktBalanceMain, List<TktBalanceInfo> tktBalanceInfoList, Long sellerId) {
		// Same persistence as saveBalance: header first, then void-stock linking, then detail rows
		// with their order logs flagged balanced. It makes no guide settlement call at the end.
		TktBalanceMain balanceMain = tktBalanceMainBiz.save(tktBalanceMain);
		// 修改库房作废项
		if (balanceMain != null) {
			String startWork = DateUtil.format(balanceMain.getStartWork(), "yyyy-MM-dd HH:mm:ss");
			String endWork = DateUtil.format(balanceMain.getEntWork(), "yyyy-MM-dd HH:mm:ss");
			TktStoInvald tktStoInvald = new TktStoInvald();
			tktStoInvald.setStorageCode(String.valueOf(sellerId));
			// As in saveBalance, only void-stock records still unbalanced in the window are
			// linked to this balance.
			tktStoInvald.setBalanceFlag(EnumBool.FALSE.value);
			List<TktStoInvald> tktStoInvaldList = tktStoInvaldBiz.listStoInvald(tktStoInvald, startWork, endWork);
			if (tktStoInvaldList.size() > 0) {
				for (TktStoInvald stoInvald : tktStoInvaldList) {
					stoInvald.setBalanceMainId(balanceMain.getId());
					stoInvald.setBalanceFlag(EnumBool.TRUE.value);
					tktStoInvaldBiz.update(stoInvald);
				}
			}
		}
		// Each detail row takes the saved header's id and its order's number, and its source log
		// is marked balanced with the current time.
		if (tktBalanceMain != null && tktBalanceInfoList.size() > 0) {
			for (TktBalanceInfo tktBalanceInfo : tktBalanceInfoList) {
				tktBalanceInfo.setBalanceId(balanceMain.getId());
                OrderInfo orderInfo = this.orderInfoBiz.get(tktBalanceInfo.getOrderId());
                tktBalanceInfo.setOrderNo(orderInfo.getOrderNo());
				tktBalanceInfoBiz.save(tktBalanceInfo);
				TktOrderLog tktOrderLog = this.tktOrderLogBiz.get(tktBalanceInfo.getTktId());
				if (tktOrderLog != null) {
					tktOrderLog.setBalanceFlag(EnumBool.TRUE.value);
					tktOrderLog.setBalanceTime(new Date());
					tktOrderLogBiz.update(tktOrderLog);
				}
			}
		} else {
            // 没有售票记录也保存结算
			TktBalanceInfo tktBalanceInfo = new TktBalanceInfo();
			// Placeholder detail row with only the header id and seller id, saved when there are
			// no logs to settle.
			tktBalanceInfo.setBalanceId(tktBalanceMain.getId());
			tktBalanceInfo.setSellerId(sellerId);
			tktBalanceInfoBiz.save(tktBalanceInfo);
		}
	}
	public Integer getCloseCount(BaseReq baseReq) {

		return mapper.getCloseCount(baseReq);
	}

	public List<EsbCloseCountVo> getCloseData(BaseReq baseReq) {

		return mapper.getCloseData(baseReq);
	}
	/**
	 * esb结算
	 * @param sellerId
	 * @param macCode
	 * @param startTime
	 * @param endTime
	 */
	public void doSettlement(Long sellerId,String macCode,String startTime,String endTime){
		// Settlement for explicit start and end time strings without a sign record. The seller
		// must exist, and the POS is found by MAC code. The strings are parsed with
		// DateUtil.parseDateTime for the header and the sold-stock query, and passed as text to
		// the other queries. The saveBalance call at the end goes through the injected bean, so
		// its @Transactional applies to the writes it makes.
		UserInfo userInfo= this.userInfoBiz.get(sellerId);
		if(null==userInfo){
			throw new BusinessException("售票员不存在");
		}
		TktBalanceMain tktBalanceMain = new TktBalanceMain();
		tktBalanceMain.setCorpCode(userInfo.getCorpCode());
		tktBalanceMain.setStartWork(DateUtil.parseDateTime(startTime));
		tktBalanceMain.setEntWork(DateUtil.parseDateTime(endTime));
		TktPos pos = this.tktPosBiz.getPosByMac(macCode);
		if (null == pos) {
			throw new BusinessException("售票窗口不存在");
		}
		TktParkZone parkZone = this.parkZoneBiz.get(pos.getParkId());
		if (null == parkZone) {
			throw new BusinessException("售票景点不存在");
		}
		tktBalanceMain.setParkId(parkZone.getId());
		tktBalanceMain.setParkName(parkZone.getParkName());
		// Void-stock counts by regType, mapped as in saveSale.
		List<TktStoInvaldVo> tktStoInvaldList = tktStoInvaldBiz.listVo(startTime, endTime, sellerId);
		for (TktStoInvaldVo stoInvald : tktStoInvaldList) {
			if ("0".equals(stoInvald.getRegType())) {
				tktBalanceMain.setMissPrintNum(stoInvald.getTicketAmount());
			}
			if ("1".equals(stoInvald.getRegType())) {
				tktBalanceMain.setBlankScrapNum(stoInvald.getTicketAmount());
			}
			if ("2".equals(stoInvald.getRegType())) {
				tktBalanceMain.setErrorCanceNum(stoInvald.getTicketAmount());
			}
		}

		// Stock-holder choice as in saveSale, using sellerId for the seller case.
		String param = sysParamBiz.getParamValue(SysParamEnum.STO_SOURCE.getKey());
		Long stoSourceId = null;
		String objectType="";
		if (param.equals(SysParamEnum.STO_COURCE_POS.getKey())) {
			stoSourceId = pos.getId();
			objectType=SysParamEnum.OBJECT_TYPE_3.getKey();
		} else if (param.equals(SysParamEnum.STO_COURCE_SELLER.getKey())) {
			stoSourceId = sellerId;
			objectType=SysParamEnum.OBJECT_TYPE_4.getKey();
		} else if (param.equals(SysParamEnum.STO_COURCE_PARK.getKey())) {
			stoSourceId = pos.getParkId();
			objectType=SysParamEnum.OBJECT_TYPE_2.getKey();
		} else {
			throw new BusinessException("发票操作失败，未找到发票归属");
		}
		TktStoBillDtl tktStoBillDtl = new TktStoBillDtl();
		tktStoBillDtl.setHandleMan(stoSourceId);
		tktStoBillDtl.setObjectType(objectType);
		tktStoBillDtl.setTicketStatus(Long.valueOf(SysParamEnum.ENDORSE_STATUS_SUCCESS.getKey()));
		tktStoBillDtl.setUseStatus(SysParamEnum.ENDORSE_STATUS_FAIL.getKey());

		// 查询剩余库房空白数量
		long stoBillDtls = tktStoBillDtlBiz.queryStoDtlByEntity(tktStoBillDtl);
		if (stoBillDtls > 0) {
			tktBalanceMain.setRemainBlankNum(stoBillDtls);
		} else {
			tktBalanceMain.setRemainBlankNum(0l);
		}
		orderInfoBiz.getPreOrderNum(sellerId,
                startTime,
                endTime);

		List<TktStoBillDtl> sellNum = tktStoBillDtlBiz.getSellNum(DateUtil.parseDateTime(startTime),
				DateUtil.parseDateTime(endTime), sellerId, "0");
		// Used stock is the raw count of sold rows. With no rows, the tax numbers are null and the
		// count is 0.
		if (null != sellNum && sellNum.size() > 0) {
			tktBalanceMain.setTaxStartNum(sellNum.get(0).getBarcode());
			tktBalanceMain.setTaxEndNum(sellNum.get(sellNum.size() - 1).getBarcode());
			tktBalanceMain.setUseStockNum(new Long(sellNum.size()));
		} else {
			tktBalanceMain.setTaxStartNum(null);
			tktBalanceMain.setTaxEndNum(null);
			tktBalanceMain.setUseStockNum(0L);
		}

		RefundBalanceDto refundBalanceDto = getRefundDto(sellerId, startTime, endTime);
		/** 退票相关金额计算 **/
		if (refundBalanceDto != null) {
			tktBalanceMain.setRefundMoneyNum(refundBalanceDto.getRefundMoneyNum());
			tktBalanceMain.setReturnTicketNum(refundBalanceDto.getReturnTicketNum());
			tktBalanceMain.setRefundMoneySum(refundBalanceDto.getRefundMoneySum());
		}
		PayBalanceDto payBalanceDto = getPayCashDto(sellerId,startTime, endTime);

		if (payBalanceDto != null) {
			tktBalanceMain.setPosSum(payBalanceDto.getPosSum());
			tktBalanceMain.setCashSum(payBalanceDto.getCashSum());
			tktBalanceMain.setBarGunSum(payBalanceDto.getBarGunSum());
		}

		PayBalanceDto prePayDto = getPreSum(sellerId, startTime, endTime);

		if(null!=prePayDto){
			tktBalanceMain.setPrePaySum(prePayDto.getPrePaySum());

		}
		// Price-difference loop as in saveSale, adding cash, CCB POS and CCB window amounts to the
		// channel sums set just above.
		List<PayBalanceDto> bxPayDtos = getBxSum(sellerId, startTime, endTime);

		//计算差额换票的结算
		if(null!=bxPayDtos&&bxPayDtos.size()>0){
			BigDecimal bxSum=new BigDecimal(0);
			for(PayBalanceDto bxPayDto:bxPayDtos){
				bxSum=bxPayDto.getBxPaySum().add(bxSum);
				//差额换票结算
				log.info("补差换票支付类型:{}",PayTypeEnum.getValue(bxPayDto.getOperateType()));
				log.info("补差换票支付金额:{}",bxPayDto.getBxPaySum());
				if(PayTypeEnum.CASH.getKey().equals(bxPayDto.getOperateType())){
					tktBalanceMain.setCashSum(tktBalanceMain.getCashSum().add(bxPayDto.getBxPaySum()));
				}
				if(PayTypeEnum.CCB_POS_PAY.getKey().equals(bxPayDto.getOperateType())){
					tktBalanceMain.setPosSum(tktBalanceMain.getPosSum().add(bxPayDto.getBxPaySum()));
				}
				if(PayTypeEnum.CCB_WINDOWS_PAY.getKey().equals(bxPayDto.getOperateType())){
					tktBalanceMain.setBarGunSum(tktBalanceMain.getBarGunSum().add(bxPayDto.getBxPaySum()));
				}
			}
			log.info("----------结算补差金额:{}",bxSum);
			tktBalanceMain.setBxSum(bxSum);
		}
		// sellerId is set on the header here, and createBy takes the user's real name rather than
		// an id.
		tktBalanceMain.setSellerId(sellerId);
		tktBalanceMain.setCreateBy(userInfo.getRealName());

		TktOrderLog tktOrderLog = new TktOrderLog();
		tktOrderLog.setSellerId(sellerId);

		tktOrderLog.setBalanceFlag(EnumBool.FALSE.value);
		List<TktOrderLog> tktOrderLogList = listSell(tktOrderLog,startTime, endTime);

		List<TktBalanceInfo> tktBalanceInfoList = new ArrayList<>();
		// Detail rows in this path carry no workCode; only the copied fields, tktId,
		// ticketTypeFlag and corpCode are set.
		for (TktOrderLog orderLog : tktOrderLogList) {
			TktBalanceInfo tktBalanceInfo = EntityUtils.copyData(orderLog, TktBalanceInfo.class);
			tktBalanceInfo.setTktId(orderLog.getId());
			tktBalanceInfo.setTicketTypeFlag(orderLog.getTicketTypeFlag());
			tktBalanceInfo.setCorpCode(orderLog.getServiceCode());
			tktBalanceInfoList.add(tktBalanceInfo);
		}
		// 保存数据
		this.tktOrderLogBiz.saveBalance(tktBalanceMain, tktBalanceInfoList, sellerId);
		log.info("结算成功");
	}

	public List<TktOrderLog> getLimitLog(TktOrderLog tktOrderLog, int pageNum) {
		return mapper.getLimitLog(tktOrderLog,pageNum);
	}


	public List<TktOrderLog> selectDaySale(String startTime,String endTime,String sellerId){
		return mapper.selectDaySale(startTime,endTime,sellerId);
	}

	public SettlementPO getMain(String startTime,String endTime,String sellerId){


		return mapper.getMain(startTime,endTime,sellerId);
	}
}

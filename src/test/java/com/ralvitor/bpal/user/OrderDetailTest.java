/*
 * Drives an order's detail screen for stub-server orders in each status, checking which parts
 * show, the read-only preview screens, the declaration and the accept, cancel, pay and call
 * actions. The order list comes from OrderListTest.openList, is cached in list for the rest of a
 * test, and detail finds an order's row on its first page, clicks it and builds the started screen
 * with OrderListTest.next. Actions that change an order are checked against server.orders, whose
 * status codes are strings: 1012 goes from 1 to 2 when accepted, 1013 ends at 5 when cancelled.
 */
package com.ralvitor.bpal.user;

import static com.ralvitor.bpal.user.OrderListTest.loaded;
import static com.ralvitor.bpal.user.OrderListTest.next;
import static com.ralvitor.bpal.user.OrderListTest.rows;
import static com.ralvitor.bpal.user.OrderListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.R;
import com.ralvitor.bpal.auto.PreviewBasicAct2;
import com.ralvitor.bpal.auto.PreviewCarAct2;
import com.ralvitor.bpal.auto.PreviewDeclare;
import com.ralvitor.bpal.auto.PreviewInsureInformationAct2;
import com.ralvitor.bpal.auto.PreviewInsureSettingAct2;
import com.ralvitor.server.StubServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An order's detail and what it lets the user do. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	private StubServer server;
	/**
	 * JUnit builds a new test object for each test, so this starts null and the first detail call
	 * opens the list.
	 */
	private UserCenterOrderListAct list;

	@Before
	public void setUp() {
		server = Backend.start();
		// Saves user 1's login before any screen is opened.
		MyApplication.appContext.saveLogin("1", "demo@example.com", "demo");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the row of order no (on the list's first page) and opens its detail. */
	private UserCenterOrderDetailAct detail(String no) {
		// openList(true) loads the list with its master data; the insurer-name test opens it with
		// false first.
		if (list == null) list = OrderListTest.openList(true);
		ListView lv = (ListView) list.findViewById(R.id.order_list);
		// Only the first ten rows, the first page, are searched.
		for (int i = 0; i < 10; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (("订单号：" + no).equals(text(row, R.id.order_num))) {
				// The row view itself is passed so the click carries the row that was matched.
				lv.performItemClick(row, i, i);
				return next(UserCenterOrderDetailAct.class);
			}
		}
		// Fails clearly when the order is not on the first page.
		throw new AssertionError("no row for " + no);
	}

	private static void assertShown(Activity a, boolean shown, int... ids) {
		// The message is the view's resource name, so a failure names the view; isShown is false
		// when the view or any ancestor is hidden.
		for (int id : ids) assertEquals(a.getResources().getResourceEntryName(id), shown, a.findViewById(id).isShown());
	}

	private static PreviewDeclare declaration(Intent i, String html) {
		// The declaration fills its WebView asynchronously, hence the wait for
		// loadDataWithBaseURL.
		PreviewDeclare d = Robolectric.buildActivity(PreviewDeclare.class, i).setup().get();
		WebView web = (WebView) d.findViewById(R.id.webViewId);
		Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// Checks that the loaded HTML contains the expected text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(html));
		return d;
	}

	@Test
	public void eachStatusShowsItsParts() {
		// In this status only cancel is offered: no prices, accept or pay.
		UserCenterOrderDetailAct d = detail("1013");
		assertEquals("待报价", text(d, R.id.order_status));
		assertShown(d, true, R.id.status_0_cancel);
		assertShown(d, false, R.id.money_detail_value, R.id.status_1_sure, R.id.status_info, R.id.pay_btn);

		d = detail("1012");
		assertEquals("此报价有效期至: 2025-06-05 09:10:00 请与此前支付订单", text(d, R.id.status_info));
		// The total is the sum of the three prices: 3470 + 950 + 360 = 4780.
		assertEquals(Arrays.asList("太平洋保险", "￥ 3470", "￥ 950", "￥ 360", "￥ 4780"), Arrays.asList(text(d, R.id.company_name),
				text(d, R.id.business_money_text), text(d, R.id.force_money_text), text(d, R.id.car_money_text), text(d, R.id.totle_money_text)));
		assertShown(d, true, R.id.preview_insure_declare, R.id.declare_checkbox, R.id.status_1_sure, R.id.status_0_cancel);
		assertShown(d, false, R.id.pay_btn, R.id.insurance_detail_value);

		d = detail("1011");
		// The remark line embeds the order number.
		assertEquals("(请在备注栏填写您的订单号: 1011 )", text(d, R.id.beizhu));
		assertShown(d, true, R.id.pay_btn, R.id.order_phone, R.id.preview_insure_declare234, R.id.money_detail_value, R.id.status_0_cancel);
		assertShown(d, false, R.id.status_1_sure, R.id.preview_insure_declare);

		d = detail("1009");
		assertEquals("支付完成，待出单", text(d, R.id.order_status));
		assertShown(d, true, R.id.money_detail_value, R.id.preview_insure_declare234);
		assertShown(d, false, R.id.status_0_cancel, R.id.pay_btn, R.id.insurance_detail_value);

		d = detail("1010");
		// Policy numbers and the insurer are shown while the price block is hidden.
		assertEquals(Arrays.asList("大地保险", "PDAA2025310100004567", "PDZA2025310100007890", "￥ 3150"), Arrays.asList(
				text(d, R.id.insurance_company_name), text(d, R.id.insurance_business_number_text),
				text(d, R.id.insurance_force_number_text), text(d, R.id.insurance_business_money_text)));
		assertShown(d, true, R.id.insurance_detail_value, R.id.search_again_btn, R.id.preview_insure_declare234);
		assertShown(d, false, R.id.money_detail_value, R.id.status_0_cancel);

		d = detail("1005");
		// A closed order shows its status in a second view and hides the first.
		assertEquals("交易关闭", text(d, R.id.order_status2));
		assertShown(d, true, R.id.order_close_lay, R.id.money_detail_value, R.id.search_again_btn);
		assertShown(d, false, R.id.order_status, R.id.status_0_cancel, R.id.preview_insure_declare234);
	}

	@Test
	public void insurerNameFollowsMasterDataThatArrivesLater() {
		list = OrderListTest.openList(false);
		// Without master data the insurer name is empty.
		assertEquals("", text(detail("1012"), R.id.company_name));
		// openList replaces the cached list, so detail now reads from the one with master data.
		list = OrderListTest.openList(true);
		assertEquals("太平洋保险", text(detail("1012"), R.id.company_name));
	}

	@Test
	public void readOnlyScreensShowTheOrder() {
		UserCenterOrderDetailAct d = detail("1010");
		d.findViewById(R.id.preview_base).performClick();
		// next builds whichever screen the detail started, checked against the class.
		PreviewBasicAct2 basic = next(PreviewBasicAct2.class);
		assertEquals(Arrays.asList("上海市", "大地保险", "2025-07-01", "投保"), Arrays.asList(text(basic, R.id.step1CityTV),
				text(basic, R.id.step1_compay_display), text(basic, R.id.step1_bussiness_start_display), text(basic, R.id.step1_insure_text)));

		d.findViewById(R.id.preview_car_infomation).performClick();
		PreviewCarAct2 car = next(PreviewCarAct2.class);
		// a used car with a plate (7 = "1") is not new
		assertEquals(Arrays.asList("C01234", "否", "2019-05"), Arrays.asList(text(car, R.id.step2_car_num),
				text(car, R.id.step2_new_text), text(car, R.id.step2_car_regist_start_tv)));

		d.findViewById(R.id.preview_insure_setting).performClick();
		PreviewInsureSettingAct2 setting = next(PreviewInsureSettingAct2.class);
		assertEquals(Arrays.asList("投保", "20万", "投保", "不投保"), Arrays.asList(text(setting, R.id.step3_carloss_insure_text),
				text(setting, R.id.step3_third_insure_text), text(setting, R.id.step3_carloss_insure_text2),
				text(setting, R.id.step3_carpeople_insure_text2)));
		// The preview shows this setting's section.
		assertShown(setting, true, R.id.step3_not_excess_control);

		d.findViewById(R.id.preview_insure_information).performClick();
		PreviewInsureInformationAct2 information = next(PreviewInsureInformationAct2.class);
		assertEquals("张三", text(information, R.id.step4_insured_name));
		// Fields are disabled and the change button is hidden.
		assertFalse(information.findViewById(R.id.step4_insured_name).isEnabled());
		assertShown(information, false, R.id.preview_change_sure);
	}

	@Test
	public void declarationOfAPaidOrderIsReadOnly() {
		UserCenterOrderDetailAct d = detail("1009");
		d.findViewById(R.id.preview_insure_declare234).performClick();
		// The declaration's HTML carries the order number and the insurer.
		PreviewDeclare declare = declaration(shadowOf(d).getNextStartedActivity(), "订单号：1009　保险公司：太平洋保险");
		// A paid order's declaration has no OK button.
		assertShown(declare, false, R.id.scr_delcare_ok);
	}

	@Test
	public void acceptNeedsTheDeclarationAndMovesTheOrderToUnpaid() {
		UserCenterOrderDetailAct d = detail("1012");
		d.findViewById(R.id.status_1_sure).performClick();
		// Accept is refused with a toast until the declaration box is ticked.
		assertEquals("请选择同意声明", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());

		// the declaration closed with no answer (no result intent) leaves the box as it was
		d.findViewById(R.id.preview_insure_declare).performClick();
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// ticked by hand, then confirmed again in the declaration: the box stays ticked
		CheckBox box = (CheckBox) d.findViewById(R.id.declare_checkbox);
		// The cancelled declaration left the box unticked.
		assertFalse(box.isChecked());
		box.performClick();
		d.findViewById(R.id.preview_insure_declare).performClick();
		ShadowActivity.IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
		PreviewDeclare declare = declaration(request.intent, "订单号：1012");
		// OK in the declaration sets its result, which is passed back by hand because the two
		// screens were built separately.
		declare.findViewById(R.id.scr_delcare_ok).performClick();
		shadowOf(d).receiveResult(request.intent, shadowOf(declare).getResultCode(), shadowOf(declare).getResultIntent());
		assertTrue(box.isChecked());
		// Ticking and confirming the declaration send nothing, so the order stays at 1.
		assertEquals("1", server.orders.orders.get("1012").status);

		d.findViewById(R.id.status_1_sure).performClick();
		// Waits until the server's reply closes the detail.
		Backend.waitFor(d::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.orders.orders.get("1012").status);
	}

	@Test
	public void cancelClosesTheOrderOrShowsWhyNot() {
		UserCenterOrderDetailAct d = detail("1011");
		// The server's copy changes after the detail has loaded, so the detail still offers
		// cancel.
		server.orders.orders.get("1011").status = "3"; // paid meanwhile
		d.findViewById(R.id.status_0_cancel).performClick();
		// The server's refusal is shown and the detail stays open.
		Backend.waitFor(() -> "订单待出单，不能取消订单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());

		d = detail("1013");
		d.findViewById(R.id.status_0_cancel).performClick();
		Backend.waitFor(d::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Cancelling moved the order to 5.
		assertEquals("5", server.orders.orders.get("1013").status);
	}

	@Test
	public void payOffersThePluginInstallAndItsResultOpensTheList() {
		UserCenterOrderDetailAct d = detail("1011");
		d.findViewById(R.id.pay_btn).performClick();
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请稍等正在获取订单交易信息!", shadowOf(waiting).getMessage());
		// the prompt comes only with the server's signed payment data
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != waiting);
		// The waiting dialog is dismissed once the prompt replaces it.
		assertFalse(waiting.isShowing());
		assertEquals("银联安全支付控件未被正确安装，检查并重新安装？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// 确定 copies the plugin's stand-in file and hands it to the package installer; nothing pays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the click queued on the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(d).getNextStartedActivity();
		// The file is written to the app's private files directory.
		File apk = new File(d.getFilesDir(), "UPPayPlugin.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file:" + apk.getAbsolutePath(), install.getDataString());
		assertTrue(apk.length() > 0);
		// Starting the install leaves the order at status 2, unpaid.
		assertEquals("2", server.orders.orders.get("1011").status);

		// The plugin's answer. Android hands a receiver the Activity that registered it (Robolectric
		// would hand it a ContextImpl), so the test delivers it so.
		Intent result = new Intent("com.unionpay.uppay.payResult").putExtra("PayResult", "success");
		// Exactly one receiver is registered for the payment-result action.
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(result);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(d, result);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A success opens the order list filtered to orders awaiting issue; loaded waits for its
		// rows.
		UserCenterOrderListAct paid = loaded(next(UserCenterOrderListAct.class));
		assertEquals("待出单", text(paid, R.id.title_filter));
		// Only orders 1009 and 1004 are in that state, in that order.
		assertEquals(Arrays.asList("订单号：1009 待出单 5490", "订单号：1004 待出单 5550"), rows(paid));
	}

	@Test
	public void callDialsTheServiceLine() {
		UserCenterOrderDetailAct d = detail("1011");
		d.findViewById(R.id.order_phone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		// ACTION_CALL dials the number directly instead of opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02100000000", call.getDataString());
	}
}

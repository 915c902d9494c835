/*
 * Drives the car-insurance quote wizard end to end under Robolectric against a stub server. Each
 * test builds the launch screen, opens the quote screen from its menu entry, and fills the four
 * steps through clicks, dialog picks, date pickers and field screens that return a result. Each
 * click, pick and date idles the main looper so posted work runs before the next assertion; lists
 * the server fills are awaited with Backend.waitFor. setUp resets static state on LaunchActivity
 * and AutoInsuranceQueryAct and stores a login, so each test starts like a fresh process with user
 * "1". The tests check the order the stub server records, the wizard's validation toasts, choices
 * kept while moving between steps, the save or discard dialog, and a re-quote from an existing
 * order.
 */
package com.ralvitor.bpal.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.Backend;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.bpal.user.UserCenterAct;
import com.ralvitor.bpal.user.UserCenterOrderDetailAct;
import com.ralvitor.bpal.user.UserCenterOrderListAct;
import com.ralvitor.db.Store;
import com.ralvitor.logic.CityManager;
import com.ralvitor.server.OrderEndpoints.Order;
import com.ralvitor.server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The four-step quote, editing the preview, save or discard, and a re-quote without master data. */
@RunWith(RobolectricTestRunner.class)
public class AutoQuoteTest {
	/**
	 * NOW is read once, when the class loads, and every date expectation in the tests is derived
	 * from it.
	 */
	private static final Calendar NOW = Calendar.getInstance();
	private static final int Y = NOW.get(Calendar.YEAR);
	/**
	 * Calendar months start at zero, so one is added before formatting; month index 2 with day 5
	 * gives "-03-05" after the year, padded by %02d to match the wizard's date display and the
	 * form values.
	 */
	private static final String TODAY = String.format("%s-%02d-%02d", Y, NOW.get(Calendar.MONTH) + 1, NOW.get(Calendar.DAY_OF_MONTH));
	private StubServer server;
	private LaunchActivity home;

	@Before
	public void setUp() throws Exception {
		// Backend.start hands back a running stub server, which tearDown stops after each test.
		server = Backend.start();
		// As in a fresh process: the statics outlive a test in the same sandbox.
		LaunchActivity.partiesId = null;
		LaunchActivity.partiesName = null;
		AutoInsuranceQueryAct.storeMap.clear();
		// province is a private static field, so it is cleared through reflection; otherwise a
		// province picked in an earlier test in the same sandbox would still be set, and the
		// re-quote test relies on none being picked.
		Field province = AutoInsuranceQueryAct.class.getDeclaredField("province");
		province.setAccessible(true);
		province.set(null, null);
		// The stored user id "1" is what submit later expects as the uid of every new order.
		MyApplication.appContext.saveLogin("1", "demo@example.com", "demo");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app, with the master data or (isFirst=false) without, and opens 车险. */
	private AutoInsuranceQueryAct wizard(boolean masterData) {
		// The isFirst extra tells the launch screen whether to load master data; with it, the
		// helper waits until partiesId is filled and then runs the clock 3100 ms, past the 3 s
		// splash, before the menu is clicked.
		home = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("isFirst", masterData))
				.setup().get();
		if (masterData) {
			Backend.waitFor(() -> LaunchActivity.partiesId != null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		}
		// home is kept in a field so a test can reopen the quote screen from the same launch
		// screen after leaving it.
		return open(home, R.id.auto_insure_id, AutoInsuranceQueryAct.class);
	}

	/** Clicks the view and builds the screen it starts, which must be a cls. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// The click idles the looper first, so the started intent is recorded before it is read;
		// building the screen from that intent keeps the extras the caller put on it.
		click(from, id);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Must follow the click that opened the dialog, since it acts on whichever alert dialog was
	 * shown last.
	 */
	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void date(int year, int month, int day) {
		// The cast assumes the last dialog is a date picker; month is zero-based as in Calendar,
		// so date(Y - 1, 11, 31) picks the last day of December of the previous year.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the province in the open province dialog and returns the city dialog the server's list fills. */
	private static ShadowAlertDialog province(int item) {
		// The province dialog is held so the wait can tell when the city dialog, filled from the
		// server's list, has replaced it as the latest one.
		AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择省", shadowOf(provinces).getTitle().toString());
		pick(item);
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != provinces);
		ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("请选择市", cities.getTitle().toString());
		return cities;
	}

	private static void toast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Fills a step-2 car field through its own screen and hands its result back to the wizard. */
	private static void carField(AutoInsuranceQueryAct w, int row, Class<? extends Activity> cls, int input, String value) {
		// The row starts its field screen for a result; the same intent also sits on the plain
		// started list, and reading it there keeps it from turning up in later
		// getNextStartedActivity calls.
		click(w, row);
		Intent i = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(i, shadowOf(w).getNextStartedActivity());
		assertEquals(cls.getName(), i.getComponent().getClassName());
		Activity field = Robolectric.buildActivity(cls, i).setup().get();
		type(field, input, value);
		// Confirming must finish the field screen; its result code and intent are then handed to
		// the wizard as onActivityResult would receive them.
		click(field, R.id.preview_change_sure);
		assertTrue(field.isFinishing());
		shadowOf(w).receiveResult(i, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
	}

	/** Steps 1 to 4 with valid data, excess on car damage and self-ignition; ends on step 4, not yet previewed. */
	private void fillSteps(AutoInsuranceQueryAct w) {
		click(w, R.id.step1_city);
		ShadowAlertDialog cities = province(0);
		// Province item 0 offers exactly one city.
		assertEquals(Arrays.asList("上海市"), Arrays.asList(cities.getItems()));
		pick(0);
		assertEquals("上海市", text(w, R.id.step1_city_name));
		// The chosen city is also persisted under "CityName" in Store, which the re-quote test
		// relies on.
		assertEquals("上海市", Store.gets(w, "CityName", ""));
		assertEquals("平安保险", text(w, R.id.step1_compay_display));
		click(w, R.id.step1_company);
		// pick(1) switches from the default insurer shown above to the second one, which the save
		// test expects to see restored.
		pick(1);
		// Dates before today become today, in both pickers.
		click(w, R.id.step1_bussiness_start);
		// Month index 11 is December, so both dates lie in the past and are expected to be
		// replaced by today.
		date(Y - 1, 11, 31);
		click(w, R.id.step1_insure_start);
		date(Y - 1, 11, 31);
		assertEquals(TODAY, text(w, R.id.step1_bussiness_start_display));
		assertEquals(TODAY, text(w, R.id.step1_insure_start_display));
		click(w, R.id.step1_next);

		// Step 2 starts as a car with a plate, prefixed by the province.
		assertEquals("沪: ", text(w, R.id.city_short));
		assertTrue(shown(w, R.id.step_carnum_lin));
		type(w, R.id.step2_car_num, "A88888");
		carField(w, R.id.step2_car_regist_date_lay, Step2CarTimeAct.class, R.id.cartime, "2019-05");
		carField(w, R.id.step2_car_type_lay, Step2CarTypeAct.class, R.id.cartype, "大众朗逸");
		carField(w, R.id.step2_car_engine_lay, Step2CarEngineAct.class, R.id.carengine, "EN123");
		carField(w, R.id.step2_car_frame_lay, Step2CarFrameAct.class, R.id.carframe, "LSV123");
		click(w, R.id.step2_down);

		// Step 3: scratch cover on and off again leaves the self-ignition excess (ignition is insured).
		click(w, R.id.step3_is_excess_insure);
		click(w, R.id.step3_is_carloss_insure2);
		click(w, R.id.step3_is_ignite_insure2);
		click(w, R.id.step3_carscratch_lay);
		pick(1);
		click(w, R.id.step3_carscratch_lay);
		pick(0);
		// The self-ignition excess row must still be visible after the scratch cover was chosen
		// and cleared.
		assertTrue(shown(w, R.id.step3_is_ignite_insure2_lay));
		click(w, R.id.step3_next);

		// Step 4, the ID type picked after the excess was on.
		type(w, R.id.step4_insured_name, "王五");
		click(w, R.id.step4_card_type_lay);
		// Item 1 of the ID type list is the type the submitted form later shows as its text.
		pick(1);
		type(w, R.id.step4_insured_card_num, "M123456");
		type(w, R.id.step4_insured_phone_num, "13900000000");
		type(w, R.id.step4_insured_mail_num, "wang@example.com");
		// Ticking insurecheck copies the insured person's details into the insurer fields, as the
		// next assertion shows for the name.
		click(w, R.id.insurecheck);
		assertEquals("王五", text(w, R.id.step4_insurer_name));
		type(w, R.id.step4_reciver_name, "赵六");
		type(w, R.id.step4_revicer_phone, "13700000000");
		type(w, R.id.step4_reciver_address, "天河路1号");
		click(w, R.id.step4_reciver_city_lay);
		// Province item 19 offers two cities; the first becomes the receiver city sent with the
		// order.
		cities = province(19);
		assertEquals(Arrays.asList("广州市", "深圳市"), Arrays.asList(cities.getItems()));
		pick(0);
	}

	/** Submits from the preview and returns the order the server made. */
	private Order submit(PreviewOrderAct preview) {
		// The size before and after shows that exactly one order was added by this submission.
		int before = server.orders.orders.size();
		click(preview, R.id.preview_sure);
		// Submission is asynchronous, so the wait polls the toast text until it starts with the
		// success message.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("询价已提交"));
		assertEquals(before + 1, server.orders.orders.size());
		// The stub server is expected to give the new order the number 1014, which the toast
		// repeats.
		Order o = server.orders.orders.get("1014");
		toast("询价已提交，订单号：1014");
		// uid comes from the login saved in setUp, and a new order is expected with status "0".
		assertEquals("1", o.uid);
		assertEquals("0", o.status);
		return o;
	}

	@Test
	public void fourStepsMakeAnOrderForTheUser() {
		AutoInsuranceQueryAct w = wizard(true);
		fillSteps(w);
		// An invoice is requested and titled, so the title row must survive the trip back to step
		// 3 checked below.
		click(w, R.id.step4_is_bill);
		type(w, R.id.step4_bill_title, "某某公司");
		// The preview is opened and finished at once, returning to the wizard still on step 4.
		open(w, R.id.step4_preview, PreviewOrderAct.class).finish();
		// Back from the preview to step 3 and on again: the invoice stays wanted.
		click(w, R.id.step4_up);
		click(w, R.id.step3_next);
		assertTrue(shown(w, R.id.step4_bill_title_lay));
		Map<String, String> form = submit(open(w, R.id.step4_preview, PreviewOrderAct.class)).form;
		// The stub records the request as a map of numbered keys; several values are joined with
		// spaces so one assertion covers a group.
		assertEquals("2", form.get("1"));
		assertEquals(TODAY, form.get("2"));
		assertEquals(TODAY, form.get("4"));
		assertEquals("310100", form.get("5"));
		assertEquals("A88888 1 2019-05 大众朗逸 EN123 LSV123", form.get("6") + " " + form.get("7") + " " + form.get("8") + " "
				+ form.get("9") + " " + form.get("10") + " " + form.get("11"));
		assertEquals("1 1 1 1", form.get("21") + " " + form.get("25") + " " + form.get("43") + " " + form.get("19"));
		// The insured name and card number appear a second time, after insurecheck copied them in
		// fillSteps; the ID type is sent as its text.
		assertEquals("王五 军官证 M123456 王五 M123456", form.get("26") + " " + form.get("27") + " " + form.get("28") + " "
				+ form.get("29") + " " + form.get("31"));
		assertEquals("赵六 13700000000 天河路1号 广州市", form.get("32") + " " + form.get("33") + " " + form.get("34") + " " + form.get("35"));
		assertEquals("某某公司 13900000000 wang@example.com", form.get("36") + " " + form.get("44") + " " + form.get("45"));
		// Plate prefixes of provinces the receiver dialog offers.
		assertEquals("粤青赣宁", CityManager.getCityShortName("广东") + CityManager.getCityShortName("青海")
				+ CityManager.getCityShortName("江西") + CityManager.getCityShortName("宁夏"));
	}

	@Test
	public void eachStepStopsAtItsFirstEmptyField() {
		// The count taken first lets the last assertion prove that no validation failure submitted
		// anything.
		int orders = server.orders.orders.size();
		AutoInsuranceQueryAct w = wizard(true);
		click(w, R.id.step1_next);
		toast("请选择车辆行驶城市");
		click(w, R.id.step1_city);
		province(0);
		pick(0);
		click(w, R.id.step1_next);
		toast("商业保险起期不能为空");
		click(w, R.id.step1_bussiness_start);
		// Month index 2 is March of next year; a future date is accepted.
		date(Y + 1, 2, 3);
		// Two taps leave the compulsory cover on, so its empty start date is the next error; the
		// third tap below turns it off and lets step 1 pass.
		click(w, R.id.step1_is_insure);
		click(w, R.id.step1_is_insure);
		click(w, R.id.step1_next);
		toast("交强险和车船税起期不能为空");
		click(w, R.id.step1_is_insure);
		click(w, R.id.step1_next);
		// An empty plate is the first error of step 2.
		click(w, R.id.step2_down);
		toast("车牌号不能为空");
		// Back on step 1 the compulsory cover still shows as off.
		click(w, R.id.step2_up);
		assertTrue(shown(w, R.id.step1_not_insure_text));
		click(w, R.id.step1_next);
		type(w, R.id.step2_car_num, "A88888");
		click(w, R.id.step2_down);
		// With the plate filled, the registration date is the next field checked.
		toast("车辆注册登记年月不能为空");
		carField(w, R.id.step2_car_regist_date_lay, Step2CarTimeAct.class, R.id.cartime, "2019-05");
		carField(w, R.id.step2_car_type_lay, Step2CarTypeAct.class, R.id.cartype, "大众朗逸");
		carField(w, R.id.step2_car_engine_lay, Step2CarEngineAct.class, R.id.carengine, "EN123");
		carField(w, R.id.step2_car_frame_lay, Step2CarFrameAct.class, R.id.carframe, "LSV123");
		click(w, R.id.step2_down);
		// The excess turned on still shows after step 2 and back.
		click(w, R.id.step3_is_excess_insure);
		click(w, R.id.step3_up);
		click(w, R.id.step2_down);
		assertTrue(shown(w, R.id.step3_not_excess_control));
		// Car damage turned off still shows as off after step 4 and back.
		click(w, R.id.step3_is_carloss_insure);
		click(w, R.id.step3_next);
		click(w, R.id.step4_up);
		assertTrue(shown(w, R.id.step3_not_carloss_insure_text));
		click(w, R.id.step3_next);
		click(w, R.id.step4_preview);
		toast("被保人姓名不能为空");
		type(w, R.id.step4_insured_name, "王五");
		type(w, R.id.step4_insured_card_num, "M123456");
		type(w, R.id.step4_insured_phone_num, "13900000000");
		// The address has no "@", so the email check stops the preview.
		type(w, R.id.step4_insured_mail_num, "wang.example.com");
		click(w, R.id.step4_preview);
		toast("邮箱为空或格式不对");
		// No screen was started, so the preview never opened.
		assertNull(shadowOf(w).getNextStartedActivity());
		assertEquals(orders, server.orders.orders.size());
	}

	@Test
	public void previewEditsReachTheOrder() {
		AutoInsuranceQueryAct w = wizard(true);
		fillSteps(w);
		PreviewOrderAct preview = open(w, R.id.step4_preview, PreviewOrderAct.class);
		// The car details are edited through the preview, not through step 2.
		PreviewCarAct car = open(preview, R.id.preview_car_infomation, PreviewCarAct.class);
		type(car, R.id.step2_car_num, "B66666");
		// A past year keeps its month, also one later in the year than this month.
		int month = (NOW.get(Calendar.MONTH) + 1) % 12;
		String registered = String.format("%s-%02d", Y - 2, month + 1);
		click(car, R.id.step2_car_regist_date_lay);
		date(Y - 2, month, 1);
		assertEquals(registered, text(car, R.id.step2_car_regist_start_tv));
		click(car, R.id.preview_change_sure);
		assertTrue(car.isFinishing());
		// Only looking at the cover screen keeps the excess.
		click(open(preview, R.id.preview_insure_setting, PreviewInsureSettingAct.class), R.id.back_id);
		assertEquals("1", AutoInsuranceQueryAct.storeMap.get("43"));
		// Theft off, then amounts chosen while the excess is on: the other choices stay.
		PreviewInsureSettingAct cover = open(preview, R.id.preview_insure_setting, PreviewInsureSettingAct.class);
		// Theft is turned off before the scratch amount is picked and cleared, so the assertions
		// below check that these picks leave it and both excess rows as they were.
		click(cover, R.id.step3_is_carstealed_insure);
		click(cover, R.id.step3_carscratch_lay);
		pick(1);
		click(cover, R.id.step3_carscratch_lay);
		pick(0);
		assertTrue(shown(cover, R.id.step3_not_carstealed_insure_text));
		assertTrue(shown(cover, R.id.step3_carloss_insure_text2));
		assertTrue(shown(cover, R.id.step3_ignite_insure_text2));
		// A cover off and on again, or none and an amount again, starts its excess over: tapped on, it holds.
		click(cover, R.id.step3_is_carloss_insure);
		click(cover, R.id.step3_is_carloss_insure);
		click(cover, R.id.step3_is_carloss_insure2);
		click(cover, R.id.step3_third_insure2);
		click(cover, R.id.step3_third_insure_lay);
		pick(0);
		click(cover, R.id.step3_third_insure_lay);
		pick(1);
		click(cover, R.id.step3_third_insure2);
		click(cover, R.id.step3_galssbroken_insure_lay);
		pick(1);
		// Item 1 of the glass list shows as "进口玻璃", the value the form carries at the end.
		assertEquals("进口玻璃", text(cover, R.id.step3_galssbroken_insure_text));
		// Self-ignition off with scratch cover, or the driver seat none with a passenger seat: their excess
		// stays, also on the next visit.
		click(cover, R.id.step3_carscratch_lay);
		pick(1);
		assertEquals("进口玻璃", text(cover, R.id.step3_galssbroken_insure_text));
		click(cover, R.id.step3_is_ignite_insure);
		click(cover, R.id.step3_passengerseat_insure_lay);
		pick(1);
		click(cover, R.id.step3_is_carpeople_insure2);
		// Confirming stores the cover choices; the screen is then reopened to check they were
		// kept.
		click(cover, R.id.preview_change_sure);
		cover = open(preview, R.id.preview_insure_setting, PreviewInsureSettingAct.class);
		assertTrue(shown(cover, R.id.step3_ignite_insure_text2));
		click(cover, R.id.step3_driverseat_insure_lay);
		pick(0);
		click(cover, R.id.preview_change_sure);
		// The same preview instance submits, so the car and cover edits made through its
		// sub-screens must reach the form.
		Map<String, String> form = submit(preview).form;
		assertEquals("B66666 " + registered, form.get("6") + " " + form.get("8"));
		assertEquals("0 1 1 1 1 1 0 进口玻璃", form.get("15") + " " + form.get("21") + " " + form.get("22") + " " + form.get("24") + " "
				+ form.get("25") + " " + form.get("43") + " " + form.get("19") + " " + form.get("18"));
	}

	@Test
	public void saveKeepsTheStepsAndDontSaveClearsThem() {
		AutoInsuranceQueryAct w = wizard(true);
		fillSteps(w);
		// Leaving through home asks whether to save the filled steps; the positive button saves
		// and returns to the launch screen.
		click(w, R.id.home_id);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存已填信息？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LaunchActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

		// Reopened from the same launch screen, each step must show the values saved above.
		w = open(home, R.id.auto_insure_id, AutoInsuranceQueryAct.class);
		assertEquals("上海市 太平洋保险 " + TODAY, text(w, R.id.step1_city_name) + " " + text(w, R.id.step1_compay_display) + " "
				+ text(w, R.id.step1_bussiness_start_display));
		click(w, R.id.step1_next);
		assertEquals("A88888 2019-05 LSV123", text(w, R.id.step2_car_num) + " " + text(w, R.id.step2_car_regist_start_tv) + " "
				+ text(w, R.id.step2_car_frame_tv));
		click(w, R.id.step2_down);
		// The excess stays on after the save and restore.
		assertTrue(shown(w, R.id.step3_not_excess_control));
		// The excess toggles stored on show as on.
		assertTrue(shown(w, R.id.step3_carloss_insure_text2) && shown(w, R.id.step3_ignite_insure_text2));
		assertTrue(shown(w, R.id.step3_not_third_insure_text2));
		click(w, R.id.step3_next);
		assertEquals("王五 军官证 广州市", text(w, R.id.step4_insured_name) + " " + text(w, R.id.step4_card_type_text) + " "
				+ text(w, R.id.step4_reciver_mail));

		// The negative button discards: storeMap is emptied and step 1 shows no city and no date,
		// only the default insurer.
		click(w, R.id.home_id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AutoInsuranceQueryAct.storeMap.isEmpty());
		w = open(home, R.id.auto_insure_id, AutoInsuranceQueryAct.class);
		assertEquals("  平安保险", text(w, R.id.step1_city_name) + " " + text(w, R.id.step1_bussiness_start_display) + " "
				+ text(w, R.id.step1_compay_display));
	}

	@Test
	public void requoteWithoutMasterDataKeepsTheOrder() {
		// The city name an earlier run kept; this run has no master data and no province picked.
		Store.puts(MyApplication.appContext, "CityName", "上海市");
		LaunchActivity h = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("isFirst", false))
				.setup().get();
		UserCenterOrderListAct list = open(open(h, R.id.user_center_btn, UserCenterAct.class), R.id.user_center_order,
				UserCenterOrderListAct.class);
		// The order list loads from the server; the progress view turning GONE marks the list as
		// filled.
		Backend.waitFor(() -> list.findViewById(R.id.progress_id).getVisibility() == View.GONE);
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.order_list);
		// Row 3 of the stub's order list is the order whose plate, C01234, and seat covers the
		// wizard must take over.
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		UserCenterOrderDetailAct detail = Robolectric.buildActivity(UserCenterOrderDetailAct.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		AutoInsuranceQueryAct w = open(detail, R.id.search_again_btn, AutoInsuranceQueryAct.class);
		assertEquals("上海市 ", text(w, R.id.step1_city_name) + " " + text(w, R.id.step1_compay_display));
		click(w, R.id.step1_next);
		// The plate prefix is derived from the stored city name, although no province was picked
		// in this run.
		assertEquals("沪: C01234", text(w, R.id.city_short) + text(w, R.id.step2_car_num));
		assertTrue(shown(w, R.id.step_carnum_lin));
		click(w, R.id.step2_down);
		// The order's seat covers keep their excess row.
		assertTrue(shown(w, R.id.step3_is_carpeople_insure2_lay));
		click(w, R.id.step3_next);
		PreviewOrderAct preview = open(w, R.id.step4_preview, PreviewOrderAct.class);
		PreviewBasicAct basic = open(preview, R.id.preview_base, PreviewBasicAct.class);
		// The preview's basic screen repeats step 1's city and empty insurer.
		assertEquals("上海市 ", text(basic, R.id.step1CityTV) + " " + text(basic, R.id.step1_compay_display));
		click(basic, R.id.step1_company); // no insurers to offer
		// The new inquiry has no policy numbers and no premium of the old order's.
		Map<String, String> form = submit(preview).form;
		// Each key is named in the failure message, so a leaked value from the old order shows
		// which one it was.
		for (String key : new String[] { "37", "39", "40", "41", "42" }) assertNull(key, form.get(key));
	}
}

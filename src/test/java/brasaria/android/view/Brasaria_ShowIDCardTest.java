/*
 * Exercises the real-name dialog and the static getIdCardInfo. The dialog test enters three name
 * and id pairs through views found by resource name. After each submit it checks the latest toast,
 * the callback list and what was kept in SharedPreferences. The age test swaps
 * Brasaria_Statics.mSpreadsCallBack for a recorder and reads the code and arguments each
 * getIdCardInfo call reports.
 */
package brasaria.android.view;

import static brasaria.android.ServiceSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.ServiceSdk;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/** GetIdCardInfo (the age from the server's date) and the real-name dialog of the login fallback. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_ShowIDCardTest {

	@Test
	public void badIdIsRefusedAndAGoodOneSaved() {
		Activity act = ServiceSdk.start();
		List<String> results = new ArrayList<>();
		// The callback only records success or fail; the two refusals below must leave this list
		// empty and the dialog open.
		Brasaria_ShowIDCard dialog = new Brasaria_ShowIDCard(act, 0, new Brasaria_ShowIDCard.ShowIDCard_Callback() {
			public void success() { results.add("success"); }
			public void fail() { results.add("fail"); }
		});
		dialog.show();
		EditText name = dialog.findViewById(Brasaria_GetResId.GetId(act, "brasaria_tipidcard_name", "id"));
		EditText id = dialog.findViewById(Brasaria_GetResId.GetId(act, "brasaria_tipidcard_idcard", "id"));
		int submit = Brasaria_GetResId.GetId(act, "brasaria_tip_btn_submit", "id");

		name.setText("张三");
		id.setText("110105194912310020"); // wrong check character
		dialog.findViewById(submit).performClick();
		await(() -> "请检查姓名或身份证号是否填写正确！".equals(ShadowToast.getTextOfLatestToast()));

		name.setText("Zhang"); // the server does not pass this name
		id.setText("11010519491231002X");
		dialog.findViewById(submit).performClick();
		await(() -> "身份信息验证失败，请输入正确的身份信息！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertTrue(results.isEmpty());

		name.setText("张三");
		dialog.findViewById(submit).performClick();
		// A good pair ends with one success, the dialog closed, both values kept in the preference
		// file and isNeedShow false.
		await(() -> !results.isEmpty());
		assertEquals(List.of("success"), results);
		assertFalse(dialog.isShowing());
		SharedPreferences saved = act.getSharedPreferences("brasaria_idcardinfo_console", Context.MODE_PRIVATE);
		assertEquals("11010519491231002X", saved.getString("id", null));
		assertEquals("张三", saved.getString("name", null));
		assertFalse(Brasaria_ShowIDCard.isNeedShow());
	}

	@Test
	public void ageAndAdulthoodComeFromTheServerDate() {
		ServiceSdk.start();
		List<String> spreads = new ArrayList<>();
		// Records each report as "code a,b,c", so the three calls can be compared as one list at
		// the end.
		Brasaria_Statics.mSpreadsCallBack = (code, args) -> spreads.add(code + " " + String.join(",", args));
		LocalDate today = LocalDate.now();
		DateTimeFormatter day = DateTimeFormatter.BASIC_ISO_DATE;

		// The birth date sits after the six leading characters, in yyyyMMdd. 30 years and 10 days
		// back gives age 30; the extra 10 days keep the birthday clear of today, so the whole-year
		// age does not shift.
		Brasaria_ShowIDCard.getIdCardInfo("110105" + today.minusYears(30).minusDays(10).format(day) + "0011", null);
		// Each call waits for its own report before the next one, so spreads keeps call order.
		await(() -> spreads.size() == 1);
		// With a null id, the second argument is read as the birth date. 10 years back yields
		// "1,0,10": its middle field is 0 where the 30-year-old had 1.
		Brasaria_ShowIDCard.getIdCardInfo(null, today.minusYears(10).minusDays(10).format(day));
		await(() -> spreads.size() == 2);
		// An empty id with no date reports all zeros.
		Brasaria_ShowIDCard.getIdCardInfo("", null);
		await(() -> spreads.size() == 3);
		assertEquals(List.of("10001 1,1,30", "10001 1,0,10", "10001 0,0,0"), spreads);
	}
}

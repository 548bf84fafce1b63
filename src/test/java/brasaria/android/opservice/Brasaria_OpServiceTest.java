/*
 * Exercises the customer-service screen through the page in its WebView. The page's calls to the
 * SDK are bridge URLs, which the test hands to the WebViewClient. The reply dialog's "评价" button
 * opens Brasaria_OpService_Question_Reply_Evaluate. Its submit posts an evaluation that lands in
 * ServiceHandlers.evaluations, then reloads the page at the given reloadUrl. A separate test
 * checks that a file picked through the WebChromeClient's chooser reaches the page's callback.
 */
package brasaria.android.opservice;

import static brasaria.android.ServiceSdk.await;
import static brasaria.android.ServiceSdk.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.ServiceSdk;
import brasaria.android.pay.Brasaria_GetResId;
import stubs.backend.ServiceHandlers;

/** The customer-service screen, its reply dialog and the evaluation dialog. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_OpServiceTest {
	/**
	 * Page the screen loads first; the reloadUrl given to the reply dialog adds "?r=1", so a
	 * reload can be told apart from the first load.
	 */
	private static final String PAGE = "http://localhost/service/question";
	private Activity screen;
	private WebView web;

	@Before
	public void openScreen() {
		ServiceSdk.start();
		screen = Robolectric.buildActivity(Brasaria_OpService_Activity.class).setup().get();
		web = ServiceSdk.webViewIn(screen.getWindow().getDecorView());
		// No test starts before the WebView's last load is PAGE.
		await(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
		// Cleared once the page is up so each test counts only its own evaluations; every access
		// here holds the list's lock.
		synchronized (ServiceHandlers.evaluations) {
			ServiceHandlers.evaluations.clear();
		}
	}

	/** The page asks for the reply dialog; its button opens the evaluation dialog. */
	private Dialog openEvaluation() throws Exception {
		// qid and childId come back unchanged in the submitted evaluation, and reloadUrl is the
		// page loaded after a submit.
		JSONObject data = new JSONObject().put("qid", "1").put("childId", "2").put("reply", "已补发").put("reloadUrl", PAGE + "?r=1");
		// bridge turns the method name and data into a URL; handing it to shouldOverrideUrlLoading
		// plays the part of the page making the call.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, bridge("invokeSdkQuestionReply", data));
		Dialog reply = ShadowDialog.getLatestDialog();
		assertTrue(reply.isShowing());
		button(reply.getWindow().getDecorView(), "评价").performClick();
		Dialog evaluate = ShadowDialog.getLatestDialog();
		assertTrue(evaluate instanceof Brasaria_OpService_Question_Reply_Evaluate);
		return evaluate;
	}

	/**
	 * Depth-first search for a Button whose text equals the label exactly; the first match wins
	 * and null means none. The loop condition rechecks instanceof ViewGroup, so leaf views skip
	 * the loop.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			Button b = button(((android.view.ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private View view(Dialog d, String id) {
		return d.findViewById(Brasaria_GetResId.GetId(screen, id, "id"));
	}

	/**
	 * Waits for exactly one evaluation; a second one would take the size past 1 and the wait would
	 * time out, so a double submit fails the test.
	 */
	private JSONObject awaitEvaluation() throws Exception {
		await(() -> {
			synchronized (ServiceHandlers.evaluations) {
				return ServiceHandlers.evaluations.size() == 1;
			}
		});
		return ServiceHandlers.evaluations.get(0);
	}

	@Test
	public void solvedIsSubmittedAndThePageReloaded() throws Exception {
		Dialog evaluate = openEvaluation();
		// Submitted untouched, the dialog sends type "1", the solved choice it starts with.
		view(evaluate, "brasaria_service_evaluate_submit_btn").performClick();
		JSONObject e = awaitEvaluation();
		assertEquals("1", e.getString("qid"));
		assertEquals("2", e.getString("childId"));
		assertEquals("1", e.getString("type"));
		await(() -> (PAGE + "?r=1").equals(shadowOf(web).getLastLoadedUrl()));
		assertFalse(evaluate.isShowing());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		assertEquals(Brasaria_GetResId.GetString(screen, "brasaria_service_close_evaluate_msg"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unsolvedNeedsAReasonAndOtherShowsTheTextBox() throws Exception {
		Dialog evaluate = openEvaluation();
		View reasons = view(evaluate, "brasaria_evaluate_unsolved_type_layout");
		View describe = view(evaluate, "brasaria_evaluate_unsolved_describe_layout");
		assertEquals(View.GONE, reasons.getVisibility());

		// neither ticked: nothing is sent
		view(evaluate, "brasaria_evaluate_solve_layout").performClick();
		view(evaluate, "brasaria_service_evaluate_submit_btn").performClick();
		await(() -> Brasaria_GetResId.GetString(screen, "brasaria_service_evaluate_submit_msg1").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(evaluate.isShowing());

		// Ticking unsolved shows the reason row, preset to the first reason, with the text box
		// still hidden.
		view(evaluate, "brasaria_evaluate_unsolved_layout").performClick();
		assertEquals(View.VISIBLE, reasons.getVisibility());
		TextView reason = (TextView) view(evaluate, "brasaria_evaluate_unsolved_type_text");
		assertEquals("回复没有解决我的问题", reason.getText().toString());
		assertEquals(View.GONE, describe.getVisibility());

		reasons.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView();
		assertEquals(3, list.getAdapter().getCount());
		// Position 2 is the last of the three reasons, "其他"; picking it closes the popup, puts its
		// text in the row and shows the text box.
		list.performItemClick(null, 2, 2);
		assertFalse(pop.isShowing());
		assertEquals("其他", reason.getText().toString());
		assertEquals(View.VISIBLE, describe.getVisibility());

		((EditText) view(evaluate, "brasaria_evaluate_unsolved_describe_edittext")).setText("too slow");
		view(evaluate, "brasaria_service_evaluate_submit_btn").performClick();
		JSONObject e = awaitEvaluation();
		// This reason is sent as type "-7", with the typed text as detail.
		assertEquals("-7", e.getString("type"));
		assertEquals("too slow", e.getString("detail"));
		await(() -> (PAGE + "?r=1").equals(shadowOf(web).getLastLoadedUrl()));
		assertFalse(evaluate.isShowing());
	}

	@Test
	public void aPickedFileReachesThePage() {
		List<Object> picked = new ArrayList<>();
		// Records the first Uri, or "none" if the page is given null.
		ValueCallback<Uri[]> input = value -> picked.add(value == null ? "none" : value[0].toString());
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {"image/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
		};
		// true means the client took over the callback; it then starts the intent from
		// createIntent for a result.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, input, params));
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

		// a result of another request is not the page's
		Brasaria_OpService_Entry.getInstance().serviceActivityResult(1, Activity.RESULT_OK, new Intent());
		assertTrue(picked.isEmpty());
		// receiveResult answers the chooser's own request, so its data Uri is passed on.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
		assertEquals(List.of("content://pics/1"), picked);
	}
}

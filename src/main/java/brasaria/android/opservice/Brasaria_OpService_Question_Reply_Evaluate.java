/*
 * Lets a user rate an answered support question as solved or unsolved, picking a reason from a
 * drop-down when unsolved and optionally adding a description, then sends the rating through the
 * op-service network helper. onCreate binds the views and loads the reasons from the entry
 * singleton's service item into two parallel lists. The pop window reports a pick back through
 * onItemClick. The isSolved and isUnsolved flags decide what submit sends. Whichever network
 * callback runs, the dialog closes, the reply dialog is hidden and the web view reloads
 * mReloadUrl.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

/**
 * Serves as the click handler for every clickable view and as the item listener of the reason pop
 * window.
 */
public class Brasaria_OpService_Question_Reply_Evaluate extends Dialog implements View.OnClickListener, Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener {
	
	private static final String Log_Tag = "Reply_Evaluate ==>";
	private Context mContext;

	private ImageView mCloseImg;
	private ImageView mSolvedImg, mUnsolvedImg;
	private Button mSubmit_btn;
	private EditText mDescribeText;
	private Brasaria_OpService_Question_PopWindow mSpinerPopWindow;
	private String mEvaluateDescribe;
	private String mEvaluateType;
	private String mQId, mChildId, mReloadUrl;
	
	private RelativeLayout mEvaluateTypeLayout, mDescribeLayout, mSolvedLayout, mUnsolvedLayout;
	private TextView mEvaluateTypeView;
	
	/**
	 * Parallel lists filled by showSpinWindow: index i holds the display text and the category id
	 * of the same reason, so one pop window position selects both.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> categoryIdList = new ArrayList<String>();
	/**
	 * Set in onCreate before any click; at most one is true, and when both are false submitting is
	 * blocked.
	 */
	private Boolean isSolved, isUnsolved;
	
	public Brasaria_OpService_Question_Reply_Evaluate(Context context, int theme, String qid, String childId, String reloadUrl) {
		super(context, theme);
		mContext = context;
		mQId = qid;
		mChildId = childId;
		mReloadUrl = reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_evaluate", "layout"));
		this.setCanceledOnTouchOutside(true);
		
		mCloseImg = (ImageView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_close", "id"));
		mSubmit_btn = (Button) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_submit_btn", "id"));
		
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_evaluate", "id"));
		mEvaluateTypeView = (TextView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_type_text", "id"));
		mSolvedImg = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_solve_remember_box", "id"));
		// Solved starts ticked, so a dialog left untouched submits type "1".
		this.isSolved = true;
		mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(isSolved ? Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable") : Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		mUnsolvedImg = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_remember_box", "id"));
		this.isUnsolved = false;
		mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(isUnsolved ? Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable") : Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		
		mSolvedLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_solve_layout", "id"));
		mUnsolvedLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_layout", "id"));
		mEvaluateTypeLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_type_layout", "id"));
		mDescribeLayout = (RelativeLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_describe_layout", "id"));
		mDescribeText = (EditText)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_evaluate_unsolved_describe_edittext", "id"));
		
		mSolvedLayout.setOnClickListener(this);
		mUnsolvedLayout.setOnClickListener(this);
		mEvaluateTypeLayout.setOnClickListener(this);
		mSubmit_btn.setOnClickListener(this);
		mCloseImg.setOnClickListener(this);
		
		// 查询回复评价列表
		showSpinWindow(Brasaria_OpService_Entry.getInstance().getServiceItem());
	}
	
	@Override
	public void onItemClick(int pos) {
		setEvaluateType(pos);
	}
	
	/**
	 * Shows the chosen reason's text and stores its category id; "-7" is the one id that opens the
	 * description field. Example: with ids ["2", "-7"], pos 1 reveals the field and pos 0 hides
	 * it.
	 */
	private void setEvaluateType(int pos) {
		if (pos >= 0 && pos <= nameList.size()) {
			String value = nameList.get(pos);
			mEvaluateType = categoryIdList.get(pos);
			
			mEvaluateTypeView.setText(value);
			
			if (mEvaluateType.equals("-7")) {
				mDescribeLayout.setVisibility(View.VISIBLE);
			} else {
				mDescribeLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Copies each "reasonList" entry's "comment" and "commentlevel" into the two lists, then
	 * builds the pop window and preselects entry 0, so an unsolved rating has a type even if the
	 * list is never opened. A null item or an empty array leaves the lists empty and the pop
	 * window null; JSON errors are only logged.
	 */
	private void showSpinWindow(JSONObject serviceItem) {
		Logs.i("info", "service showSpinWindow" );
		try {
			if(serviceItem != null){
				
				JSONArray reasonArray= serviceItem.getJSONArray("reasonList");
				int len = reasonArray.length();
				if(len > 0) {
					for (int i = 0; i < len; i++) {
						JSONObject reason = reasonArray.getJSONObject(i);
						nameList.add(reason.getString("comment"));
						categoryIdList.add(reason.getString("commentlevel"));
					}
					
					mSpinerPopWindow = new Brasaria_OpService_Question_PopWindow(mContext);
					mSpinerPopWindow.refreshData(nameList, 0);
					mSpinerPopWindow.setItemListener(Brasaria_OpService_Question_Reply_Evaluate.this);
					mEvaluateTypeView.setText(nameList.get(0));
					mEvaluateType = categoryIdList.get(0);
				}
			}
		} catch (Exception e) {
			Logs.i("info", "service showSpinWindow e =" + e);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mSubmit_btn) {
			submitReplyEvaluate();
			return;
		}
		
		if (v == mSolvedLayout) {
			// Tapping solved toggles it and always clears unsolved; when solved ends up ticked,
			// the reason picker and the description are hidden because a solved rating sends
			// neither.
			isSolved = isSolved ? false : true;
			isUnsolved = false;
			mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			if (isSolved) {
				mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.GONE);
				mDescribeLayout.setVisibility(View.GONE);
			} else {
				mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			}
		} else if (v == mUnsolvedLayout) {
			// Tapping unsolved toggles it and clears solved. Example: from the start state, one
			// tap turns unsolved on and shows the picker; a second tap leaves both off, and submit
			// then only shows a message.
			isUnsolved = isUnsolved ? false : true;
			isSolved = false;
			mSolvedImg.setImageDrawable(mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			
			if (isUnsolved) {
				mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.VISIBLE);
				mDescribeLayout.setVisibility(View.GONE);
			} else {
				mUnsolvedImg.setImageDrawable(mContext.getResources().getDrawable(Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
				mEvaluateTypeLayout.setVisibility(View.GONE);
				mDescribeLayout.setVisibility(View.GONE);
			}
		} else if (v == mEvaluateTypeLayout) {
			// An empty list means showSpinWindow built no pop window, so nothing is shown;
			// otherwise the pop window is sized to the row's current width and dropped below it.
			if (nameList.size() > 0) {
				int len = mEvaluateTypeLayout.getWidth();
				Logs.i("info", "showSpinWindow len=" + len);
				mSpinerPopWindow.setWidth(len);
				
				mSpinerPopWindow.showAsDropDown(mEvaluateTypeLayout);
				mSpinerPopWindow.update();
			}
		} else if (v == mCloseImg) {
			// Stops any running loading indicator before dismissing.
			this.CloseLoading();
			this.dismiss();
		}
	}
	
	private void submitReplyEvaluate(){
		// One of the two flags must be set; with both off, a toast asks for a choice and nothing
		// is sent.
		if (isSolved || isUnsolved) {
			doSubmitReplyEvaluate();
		} else {
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_service_evaluate_submit_msg1"),Toast.LENGTH_SHORT);
			return;
		}
	}
	
	private void doSubmitReplyEvaluate() {
       String type = "";
       String detail = "";
       
		// Solved sends type "1" with an empty detail. Unsolved sends the selected category id and
		// the description, Base64-encoded from the platform default charset with line breaks
		// removed; the text is read even when its field is hidden. Example: "ab" is sent as
		// "YWI=".
		if (isSolved) {
			type = "1";
			detail = "";
		} else {
			mEvaluateDescribe = new String(Base64.encodeBase64(mDescribeText.getText().toString().getBytes())).replaceAll("\r|\n", "");
			mEvaluateDescribe = mEvaluateDescribe == null || Brasaria_Statics.IsNull(mEvaluateDescribe) ? "" : mEvaluateDescribe;
			type = mEvaluateType;
			detail = mEvaluateDescribe;
		}
		
		// 评价
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).closeQuestionEvaluate(mQId, mChildId, type, detail, new Brasaria_OpServiceCallBack() {

			// Both outcomes tear down the same way through closeQuestionDialog; only the toast
			// message differs.
			@Override
			public void Brasaria_Success(JSONObject result) {
				Logs.i("info", "submitQuestionEvaluate Success");
				closeQuestionDialog();
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_close_evaluate_msg"), Toast.LENGTH_LONG);
			}

			@Override
			public void Brasaria_Fail(JSONObject result) {
				Logs.i("info", "submitQuestionEvaluate fail");
				closeQuestionDialog();
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(Brasaria_OpService_Activity.mOpService_Activity, "brasaria_service_evaluate_submit_fail"), Toast.LENGTH_LONG);
			}
		});

		// The loading indicator is shown after the request call returns; closeQuestionDialog,
		// reached from either callback, stops it.
		showLoading();
	}
	
	/**
	 * Stops the loading indicator and dismisses this dialog, then through the entry singleton
	 * hides the reply dialog and reloads the web view at mReloadUrl.
	 */
	private void closeQuestionDialog() {
		this.CloseLoading();
		this.dismiss();
		
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
	}

	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}
}

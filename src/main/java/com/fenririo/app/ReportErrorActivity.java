/*
 * Collects an error report about one item and posts it as a UTF-8 form to the feedback endpoint.
 * processIntent requires an itemUrl extra; without it, the screen hands over to RecommendActivity.
 * Typed text and six preset issue buttons both feed one content field, and a watcher enables
 * submit only while that field has non-blank text. A progress dialog covers the request:
 * cancelling it cancels the request, and the callbacks dismiss it and either close the screen or
 * show a failure toast.
 */
package com.fenririo.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenririo.ui.QTActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.kymjs.aframe.http.HttpCallBack;
import org.kymjs.aframe.http.KJHttp;

public class ReportErrorActivity extends QTActivity {
	private EditText editContent = null;
	private EditText editContact = null;
	private ProgressDialog dialog = null;
	private KJHttp kjhttp = null;
	private String itemUrl = null;
	private String itemId = null;

	@Override
	protected void setupContentView() {
		setContentView(R.layout.activity_report_error);

		editContent = (EditText) findViewById(R.id.aty_report_error_content);
		editContact = (EditText) findViewById(R.id.aty_report_error_contact);
	}

	@Override
	protected void setupTitleBar() {
		leftButton.show();
		titleText.setText(R.string.title_activity_report_error);
	}

	@Override
	protected void postCreate() {
		kjhttp = new KJHttp();

		final View submit = findViewById(R.id.aty_report_error_button_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reportError();
			}
		});

		View cancel = findViewById(R.id.aty_report_error_button_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check trims the text, so content made only of spaces keeps submit disabled,
				// matching the trim in reportError.
				if (TextUtils.isEmpty(editContent.getText().toString().trim())) {
					submit.setEnabled(false);
				} else {
					submit.setEnabled(true);
				}
			}
		});

		int[] issueViewIds = { R.id.aty_report_error_btn_1_1, R.id.aty_report_error_btn_1_2, R.id.aty_report_error_btn_1_3, R.id.aty_report_error_btn_2_1, R.id.aty_report_error_btn_2_2, R.id.aty_report_error_btn_2_3 };

		for (int i = 0; i < 6; i++) {
			View issue = findViewById(issueViewIds[i]);
			issue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each issue button must contain a child view tagged "text". Its label is
					// appended, with a space before it only when the field already holds text.
					CharSequence text = ((TextView) v.findViewWithTag("text")).getText();

					if (!TextUtils.isEmpty(editContent.getText()))
						editContent.append(" ");
					editContent.append(text);
				}
			});
		}
	}

	@Override
	protected boolean processIntent(Intent intent) {
		boolean valid = false;
		// A missing extras bundle is treated like an empty one, so both cases reach the redirect
		// below.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		itemUrl = extras.getString("itemUrl");
		itemId = extras.getString("itemId");
		if (itemUrl != null) {
			valid = true;
		} else {
			// Without an item URL there is nothing to report. The screen opens the recommendation
			// list with no transition and returns false to the base activity. itemId is not
			// checked and may be sent as null.
			startActivity(new Intent(this, RecommendActivity.class));
			finish();
			overridePendingTransition(0, 0);
		}
		return valid;
	}

	private void reportError() {
		String message = editContent.getText().toString().trim();
		String contact = editContact.getText().toString().trim();

		if (!TextUtils.isEmpty(message)) {
			UrlEncodedFormEntity entity = null;
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("contact", contact));
			list.add(new BasicNameValuePair("message", message));
			// feedback_type is always "1" for reports sent from this screen.
			list.add(new BasicNameValuePair("feedback_type", "1"));
			list.add(new BasicNameValuePair("item_url", itemUrl));
			list.add(new BasicNameValuePair("item_id", itemId));
			try {
				entity = new UrlEncodedFormEntity(list, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// If the form cannot be encoded, nothing is sent and no dialog appears.
				return;
			}
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.feedback_sending));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog, for example with the back key, cancels the requests
					// tied to this activity; touching outside it does not.
					kjhttp.cancelRequests(ReportErrorActivity.this, true);
				}
			});

			String url = "http://qtbb-api.example/index.php/Api/feedback/";

			kjhttp.post(this, url, entity, "application/x-www-form-urlencoded", new HttpCallBack() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Toast.makeText(ReportErrorActivity.this, "发送失败", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					dialog = null;
				}

				@Override
				public void onSuccess(Object obj) {
					finish();
					dialog.dismiss();
					dialog = null;
					Toast.makeText(ReportErrorActivity.this, "谢谢您的反馈", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onLoading(long count, long current) {

				}
			});

			// The dialog is shown only if no callback has already dismissed it and set the field
			// to null.
			if (dialog != null)
				dialog.show();
		}
	}

}

/*
 * Collects a feedback message and optional contact text and posts both as a UTF-8 form to a
 * feedback endpoint while a cancelable progress dialog is shown. The title bar's send image
 * changes with whether the trimmed message is blank. The kjhttp client created in postCreate and
 * the dialog field are shared between the send handler, the cancel listener and the request
 * callbacks.
 */
package com.fenririo.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.fenririo.ui.QTActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.kymjs.aframe.http.HttpCallBack;
import org.kymjs.aframe.http.KJHttp;

public class FeedbackActivity extends QTActivity {

    private EditText editContent = null;
    private EditText editContact = null;
    private ProgressDialog dialog = null;
    private KJHttp kjhttp = null;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_feedback);

        editContent = (EditText) findViewById(R.id.aty_feedback_content);
        editContact = (EditText) findViewById(R.id.aty_feedback_contact);
    }

    @Override
    protected void setupTitleBar() {
        titleImage.setImageResource(R.drawable.feedback_title);

        leftButton.show();

        // The send image starts in its disabled look because the message field starts empty; the
        // image is only visual, and onClickRightButton checks for a blank message itself.
        rightButton.image.setImageResource(R.drawable.send_disabled);
        rightButton.setImageSize(37, 18);
        rightButton.show();
    }

    @Override
    protected void postCreate() {
        kjhttp = new KJHttp();

        editContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again and trims it, so a message of only spaces still shows the
                // disabled image.
                String content = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    rightButton.image.setImageResource(R.drawable.send_disabled);
                } else {
                    rightButton.image.setImageResource(R.drawable.send);
                }
            }
        });
    }

    @Override
    protected void onClickRightButton() {
        String content = editContent.getText().toString().trim();
        String contact = editContact.getText().toString().trim();

        // A blank message is ignored with no request and no toast; the contact may be empty and is
        // then sent as an empty string.
        if (!TextUtils.isEmpty(content)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("contact", contact));
            params.add(new BasicNameValuePair("message", content));

            UrlEncodedFormEntity entity;
            try {
                // UTF-8 keeps non-ASCII text intact in the form body; if the charset were
                // rejected, the method returns before any dialog or request is made.
                entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

                return;
            }

            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.feedback_sending));
            dialog.setCanceledOnTouchOutside(false);
            // Touching outside cannot cancel, so this listener runs only on the back key; it
            // cancels the requests tied to this activity, passing true to cancelRequests.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    kjhttp.cancelRequests(FeedbackActivity.this, true);
                }
            });

            // The post is asynchronous, so the dialog is shown only after the request is queued,
            // and the callbacks below run later.
            kjhttp.post(this, "http://feedback-api.example/index.php/Api/feedback/",
                    entity, "application/x-www-form-urlencoded", new HttpCallBack() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On failure the screen stays open with the text still in the fields, so the
                    // user can press send again.
                    Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_LONG).show();

                    dialog.dismiss();
                    dialog = null;
                }

                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onSuccess(Object response) {
                    // On success the screen closes, the dialog is dismissed and the field is
                    // cleared, and the thank-you toast is made with the finishing activity as its
                    // context.
                    FeedbackActivity.this.finish();
                    dialog.dismiss();
                    dialog = null;
                    Toast.makeText(FeedbackActivity.this, "谢谢您的反馈", Toast.LENGTH_LONG).show();
                }
            });

            // The dialog was set just above; the check skips show if a callback has already
            // dismissed it and set the field to null.
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}

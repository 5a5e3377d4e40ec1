/*
 * Shows an exit confirmation screen with no title and reports the choice to the activity that
 * started it: OK finishes with RESULT_OK and Cancel finishes with RESULT_CANCELED.
 */
package com.fenririo.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ExitDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the framework throws when the feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_dialog);

        // A touch outside does not close the screen, so a result comes from one of the buttons or
        // from the back key, which by default gives RESULT_CANCELED.
        setFinishOnTouchOutside(false);

        Button btOK = (Button) findViewById(R.id.exit_dlg_button_ok);
        btOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        Button btCancel = (Button) findViewById(R.id.exit_dlg_button_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

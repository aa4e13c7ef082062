package com.lorreto.wear.chargingwidget.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreto.wear.chargingwidget.R;

import java.util.regex.Pattern;

/**
 * FeedBackActivity lets the user send feedback about the app by e-mail.
 * Fields shown: \n
 * 1. FROM - e-mail address of an account on the device. \n
 * 2. TO - developer's e-mail address. \n
 * 3. SUBJECT - feedback subject with the app name and version. \n
 * 4. MESSAGE - message the user wants to send to the developer. \n
 * Also shows the Android ID, app name, app version, device name and Android version.
**/

public class FeedBackActivity extends Activity {

    private Context context;
    private RelativeLayout rootView;
    private RelativeLayout titleBarView;
    private EditText toEdit;
    private EditText fromEdit;
    private EditText subjectEdit;
    private EditText messageEdit;
    private TextView appNameView;
    private TextView appVersionView;
    private TextView deviceNameView;
    private TextView androidVersionView;
    private RelativeLayout sendView;
    private RelativeLayout attachView;
    private String presetSubject;
    private String presetBody;
    private TextView registerIdView;

    /**
     * One static Toast is reused so a new message replaces the one on screen instead of queuing
     * behind it. It keeps the application context, so no activity is held past its destroy.
     */
    private static Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        context = this;
        getIntent().getExtras();
        bindViews();
        fillFields();
        setupTitleBar();

    }

    private void bindViews() {
        toEdit = (EditText)findViewById(R.id.to_edittext);
        fromEdit = (EditText)findViewById(R.id.from_edittext);
        subjectEdit = (EditText)findViewById(R.id.subject_edittext);
        appNameView = (TextView)findViewById(R.id.app_name_textview);
        appVersionView = (TextView)findViewById(R.id.app_version_textview);
        deviceNameView = (TextView)findViewById(R.id.device_name_textview);
        androidVersionView = (TextView)findViewById(R.id.android_version_textview);
        registerIdView = (TextView)findViewById(R.id.android_register_id_textview);
        messageEdit = (EditText)findViewById(R.id.message_edittext);
        sendView = (RelativeLayout)findViewById(R.id.send_view);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a message of only spaces counts as empty and shows the toast instead
                // of opening the mail app.
                String newText = messageEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(newText)) {
                    sendFeedbackEmail(newText);
                }else {
                    showToast(context, getString(R.string.compose_email_msg_empty));
                }
            }
        });
        attachView = (RelativeLayout)findViewById(R.id.attach_view);
        attachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public static void showToast(Context context, String msgStr) {
        if(toast==null) {
            toast = Toast.makeText(context.getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        }
        toast.setText(msgStr);
        toast.show();
    }

    /**fillFields fills the recipient, sender, subject and device information programmatically.
     * Called from onCreate.
    **/
    private void fillFields() {
        String appNameStr = getString(R.string.app_name_feedback)+" "+getString(R.string.app_name);
        String deviceModel = Build.MODEL;
        String deviceMessage = getString(R.string.device_name_feedback)+" "+deviceModel;
        String osVersion = Build.VERSION.RELEASE;
        String androidVersion = getString(R.string.os_version)+" "+osVersion;
        String androidId = getString(R.string.register_id)+": "+getAndroidId(context);
        // If the package lookup throws, none of the fields below are filled, including the
        // recipient and sender.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            String version = getString(R.string.app_version) + " " + pInfo.versionName;
            String defaultSubject = getString(R.string.feedback_about)+" "+getString(R.string.app_name)+" "+version;
            // Subject precedence is presetSubject, then presetBody, then the default, e.g.
            // "<feedback_about> <app_name> <app_version> 1.2".
            if(!TextUtils.isEmpty(presetSubject)) {
                subjectEdit.setText(presetSubject);
            }else if(!TextUtils.isEmpty(presetBody)) {
                subjectEdit.setText(presetBody);
            }else {
                subjectEdit.setText(defaultSubject);
            }
            registerIdView.setText(androidId);
            appNameView.setText(appNameStr);
            appVersionView.setText(version);
            deviceNameView.setText(deviceMessage);
            androidVersionView.setText(androidVersion);
            toEdit.setText("feedback@developer.example");
            fromEdit.setText(getAccountEmail(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Get the account mail ID of the user from the phone.
    public static String getAccountEmail(final Context context) {
        // Keeps the last account whose name matches the e-mail pattern. Returns "" when no account
        // matches.
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        String returnStr = "";
        for (Account account: accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                returnStr = account.name;
            }
        }
        return returnStr;
    }

    public static final String getAndroidId(final Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(),Settings.Secure.ANDROID_ID
        );
    }

    //Initiate to send the message. Before that fetch all information and fill default message body.
    @SuppressWarnings("deprecation")
    private void sendFeedbackEmail(final String editTextTxt) {
        try {
            String about = "";
            String bodyText = "";
            String appVersion = "";
            String deviceMessage = "";
            String osVersion = "";
            String osMessage = "";
            String androidId = "";
            // If anything here throws, the mail still opens with the values set so far. The body
            // may be empty.
            try {
                androidId = getString(R.string.register_id)+": "+getAndroidId(context);
                String deviceModel = Build.MODEL;
                deviceMessage = deviceModel;
                osVersion = Build.VERSION.RELEASE;
                osMessage = osVersion;
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                appVersion = getString(R.string.app_version) + " " + pInfo.versionName;
                about = getString(R.string.app_name_feedback)+" "+getString(R.string.app_name)+" \n\n";
                // The body is blank-line separated: app name, version, device model, OS release,
                // Android ID, then the user's message.
                bodyText = about+appVersion+"\n\n"+getString(R.string.device_name_feedback)+" "+deviceMessage+" \n\n"+getString(R.string.os_version)+" "+osMessage+"\n\n"+androidId+"\n\n"+getString(R.string.your_message)+" "+editTextTxt;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ACTION_SENDTO with a mailto: URI limits the choice to mail apps. If no app handles
            // it, the outer catch takes the exception and the screen stays open with the message.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:feedback@developer.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectEdit.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            startActivity(emailIntent);
            // The screen closes as soon as the mail intent is started, whether or not the mail is
            // actually sent.
            finish();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Colors the title bar with the primary color.
    private void setupTitleBar() {
        // Views are looked up only on the first call and reused afterwards.
        if(rootView==null) {
            rootView = (RelativeLayout) findViewById(R.id.rootview);
        }
        if(titleBarView==null) {
            titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
        }
        titleBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public void viewClickHandler(final View view) {
        if (view.getId()==R.id.back_view){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if(context!=null) {
            rootView = null;
            toEdit = null;
            fromEdit = null;
            messageEdit = null;
            subjectEdit = null;
            appNameView = null;
            appVersionView = null;
            deviceNameView = null;
            androidVersionView = null;
            sendView = null;
            messageEdit = null;
            context = null;
            super.onDestroy();
        }
    }
}

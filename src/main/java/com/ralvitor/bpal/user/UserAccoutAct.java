/*
 * Shows the logged-in account's name and mail, taken from the app-wide MyApplication.appContext,
 * and opens the screens for changing the mail or the password. The home button closes only this
 * screen.
 */
package com.ralvitor.bpal.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

public class UserAccoutAct extends BaseActivity {
    private TextView accout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_accout); 
        
        // The account name is read once, at creation; the mail is read in onResume, so a mail
        // changed on the mail screen shows on coming back.
        accout=(TextView) findViewById(R.id.accout_name);
        
        accout.setText("账号：" + MyApplication.appContext.userName);
        
        // The mail and password screens are opened on top of this one, so coming back runs
        // onResume and shows the current mail.
        findViewById(R.id.accout_mail_lay).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserAccoutAct.this, UserCorrectmailAct.class));
            }
        });
        
        findViewById(R.id.accout_password_lay).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserAccoutAct.this, UserCorrectpasswordAct.class));
            }
        });
        
        // Finishing returns to whichever screen opened this one.
        findViewById(R.id.accout_home_id).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }  

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.accout_mail)).setText("邮箱：" + MyApplication.appContext.userMail);
    }
}

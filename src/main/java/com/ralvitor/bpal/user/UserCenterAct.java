/*
 * Menu screen for the user area: one listener routes each tapped row to the account screen or the
 * order list. It also closes the screen from the home button and logs the user out. The score row
 * is registered, but its case does nothing.
 */
package com.ralvitor.bpal.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

/**
 * 个人中心页面
 */
public class UserCenterAct extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_center_main);
        
        findViewById(R.id.user_center_order).setOnClickListener(this);
        findViewById(R.id.user_center_personal_data).setOnClickListener(this);
        findViewById(R.id.user_center_score).setOnClickListener(this);
        findViewById(R.id.home_id).setOnClickListener(this);
        findViewById(R.id.overLogin).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.user_center_personal_data:
                startActivity(new Intent(this, UserAccoutAct.class));
                break;
            case R.id.user_center_order:
                startActivity(new Intent(this, UserCenterOrderListAct.class));
                break;
            // Tapping the score row has no effect.
            case R.id.user_center_score:
                break;
                
            case R.id.home_id:
                finish();
                break;
            case R.id.overLogin:
                // The login flag is cleared before logout is called. finish then closes only this
                // screen, so any screens beneath it in the back stack stay open.
                MyApplication.appContext.isLogin = false;
                MyApplication.appContext.logout();
                finish();
                break;
        }
    }
}

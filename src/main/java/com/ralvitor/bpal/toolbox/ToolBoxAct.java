/*
 * Tool menu screen. Each tile's click lands in onClick, which closes the screen, opens one of
 * three tool activities, or builds a SearchCondistion for a nearby search and hands it with a
 * title to goAround.
 */
package com.ralvitor.bpal.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.SearchCondistion;

public class ToolBoxAct extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_main);
        // The activity itself is the listener for all seven views, so every id registered here
        // needs a case in onClick; an unmatched id does nothing.
        findViewById(R.id.tools_around_hospital_id).setOnClickListener(this);
        findViewById(R.id.tools_around_oil_id).setOnClickListener(this);
        findViewById(R.id.tools_around_stop_id).setOnClickListener(this);
        findViewById(R.id.tools_break_rule_id).setOnClickListener(this);
        findViewById(R.id.tools_oil_manage_id).setOnClickListener(this);
        findViewById(R.id.tools_social_search_id).setOnClickListener(this);
        findViewById(R.id.home_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_id:
                finish();
                break;
            case R.id.tools_oil_manage_id:// 加油管理
                startActivity(new Intent(this, ToolsOilManagerAct.class));
                break;
            case R.id.tools_break_rule_id:// 交通违章
                startActivity(new Intent(this, ToolsBreakRuleAct.class));
                break;
            case R.id.tools_social_search_id:// 日常社保查询
                startActivity(new Intent(this, ToolsSocialSearchAct.class));
                break;
            case R.id.tools_around_stop_id:// 周边停车
                // The three nearby searches differ only in their two category ids and their title.
                // All of them start with no keywords, distance "0" and sorting by distance.
                SearchCondistion sc = new SearchCondistion();
                sc.keywords = "";
                sc.distance = "0";
                sc.cateId1 = "1";
                sc.cateId2 = "16";
                sc.sortid = "distance";
                goAround(sc, "周边停车");
                break;
            case R.id.tools_around_oil_id:// 周边加油
                SearchCondistion sc2 = new SearchCondistion();
                sc2.keywords = "";
                sc2.distance = "0";
                sc2.cateId1 = "1";
                sc2.cateId2 = "14";
                sc2.sortid = "distance";
                goAround(sc2, "周边加油");
                break;
            case R.id.tools_around_hospital_id:// 周边医院
                SearchCondistion sc3 = new SearchCondistion();
                sc3.keywords = "";
                sc3.distance = "0";
                sc3.cateId1 = "7";
                sc3.cateId2 = "0";
                sc3.sortid = "distance";
                goAround(sc3, "周边医院");
                break;
        }
    }

    /**
     * Passes the condition under "SEARCHCONDISTION" and the title under "TITLE". ToolsAroundAct
     * reads these exact keys, so renaming a key on one side breaks the other. The condition is
     * read back there as a Serializable extra.
     */
    private void goAround(SearchCondistion sc, String title) {
        Intent i = new Intent(this, ToolsAroundAct.class);
        i.putExtra("SEARCHCONDISTION", sc);
        i.putExtra("TITLE", title);
        startActivity(i);
    }

}

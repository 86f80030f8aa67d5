/*
 * Builds a two-row zone settings menu and opens a different settings screen for each row tapped.
 * The first row always opens SettingZoneAreaActivity. The label and target of the second row both
 * depend on SharedPreferencesUtil.getLoginDevType(). When it returns 2, the row shows the
 * keyboard-area label and opens SettingZoneKeyboardActivity. Otherwise it shows the relation-zone
 * label and opens SettingZoneGroupActivity.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.cyrevik.R;
import com.tech.struct.StructEditItem;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述			: 防区设置菜单
 */
public class SettingZoneActivity extends MaBaseActivity{
    private ListView m_lvSettingCenter;
    private MaSimpleEditAdapter  m_simpleTextAdapter;
    private List<StructEditItem> m_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setting_zone));
        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructEditItem>();
        // Every row is built with no value and item type 7, and MaSimpleEditAdapter receives that
        // type for each row.
        m_list.add(new StructEditItem(getString(R.string.setting_zone), null, 7));
        // The device type is read once here to choose the label, and read again in the click
        // handler to choose the screen, so both checks must test the same value.
        if(SharedPreferencesUtil.getLoginDevType() == 2){
            m_list.add(new StructEditItem(getString(R.string.setting_keyboard_area), null, 7));
        } else {
            m_list.add(new StructEditItem(getString(R.string.setting_relation_zone), null, 7));
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(this,m_list);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions follow the order in which rows were added above, so adding or
                // reordering rows means changing these branches to match.
                if(position == 0){
                    startActivity(new Intent(SettingZoneActivity.this,SettingZoneAreaActivity.class));
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);

                } else if(position == 1){
                    // This check is repeated on each click rather than cached, so if the stored
                    // device type changes while the menu is open, the label and the opened screen
                    // can disagree.
                    if(SharedPreferencesUtil.getLoginDevType() == 2){
                        startActivity(new Intent(SettingZoneActivity.this,SettingZoneKeyboardActivity.class));
                        overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    } else {
                        startActivity(new Intent(SettingZoneActivity.this,SettingZoneGroupActivity.class));
                        overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                }

            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit transition reverses the slide-in used when entering the sub-screens.
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        });
    }
}

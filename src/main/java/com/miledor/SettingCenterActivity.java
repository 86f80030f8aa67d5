/*
 * Shows a three-row menu and opens a separate settings screen for whichever row is tapped, sliding
 * in from the right. The back button closes the menu with the opposite slide. The rows are built
 * once in onCreate, and their order is the only link between the list and the click handler's
 * switch.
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

import java.util.ArrayList;
import java.util.List;

public class SettingCenterActivity extends MaBaseActivity {
    /**
     * Backing data for the adapter; an item's index in this list is the position that the click
     * listener switches on.
     */
    private List<StructEditItem> m_list;
    private ListView m_lvSettingCenter;
    MaSimpleEditAdapter m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_center));
        this.m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        this.m_list = new ArrayList<>();
        // Row order here must match the cases in onItemClick: index 0 opens
        // SettingCenterTelActivity, 1 the net screen and 2 the relay screen. Inserting a row in
        // the middle would shift every later case onto the wrong screen.
        this.m_list.add(new StructEditItem(getString(R.string.setting_center_tel_platform), null, 7));
        this.m_list.add(new StructEditItem(getString(R.string.setting_center_net_platform), null, 7));
        this.m_list.add(new StructEditItem(getString(R.string.setting_center_net_relay_platform), null, 7));
        this.m_simpleTextAdapter = new MaSimpleEditAdapter(this, this.m_list);
        this.m_lvSettingCenter.setAdapter(this.m_simpleTextAdapter);
        this.m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // Any position outside 0..2 falls to default and does nothing. Each case starts
                // its screen and only then overrides the transition, because the override applies
                // to the activity change that was just requested.
                switch (position) {
                    case 0:
                        intent.setClass(SettingCenterActivity.this, SettingCenterTelActivity.class);
                        SettingCenterActivity.this.startActivity(intent);
                        SettingCenterActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    case 1:
                        intent.setClass(SettingCenterActivity.this, SettingCenterNetActivity.class);
                        SettingCenterActivity.this.startActivity(intent);
                        SettingCenterActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    case 2:
                        intent.setClass(SettingCenterActivity.this, SettingCenterNetRelayActivity.class);
                        SettingCenterActivity.this.startActivity(intent);
                        SettingCenterActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        return;
                    default:
                        return;
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes first so that the reverse slide set on the next line applies to
                // leaving this screen.
                SettingCenterActivity.this.finish();
                SettingCenterActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}

/*
 * Shows a small menu of alarm settings and opens the matching screen when an item is tapped. The
 * first row is always present. A second, fault display row is added only when the stored login
 * device type is 2. The click switch works by row position, so position 1 can only be tapped when
 * that second row exists.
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

public class SettingAlarmActivity extends MaBaseActivity
{
    /** 成员-ListView */
    private ListView m_lvSettingCenter;
    /** 成员-适配器 */
    private MaSimpleEditAdapter m_simpleTextAdapter;
    
    /** 成员-列表数据 */
    private List<StructEditItem> m_list;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setting_alarm_system));
        
        m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructEditItem>();
        m_list.add(new StructEditItem(getString(R.string.setting_alarm_system), null, 7));
        if (SharedPreferencesUtil.getLoginDevType() == 2)
        {
            m_list.add(new StructEditItem(getString(R.string.setting_fault_display), null, 7));
        }
        m_simpleTextAdapter = new MaSimpleEditAdapter(SettingAlarmActivity.this, m_list);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions follow the order in which rows were added to m_list. Inserting a row
                // before the fault display row would need these cases renumbered.
                switch (position)
                {
                case 0:
                    startActivity(new Intent(SettingAlarmActivity.this, SettingAlarmInfoActivity.class));
                    // Slides the new screen in from the right while this one leaves to the left.
                    // The back button runs the reverse pair.
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                case 1:
                    startActivity(new Intent(SettingAlarmActivity.this, SettingFaultDisplayActivity.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    break;
                default:
                    break;
                }
            }
        });
        
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish runs first, then overridePendingTransition sets the closing animation for
                // that finish.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}

/*
 * Shows a single-choice list built from the STRING_LIST extra, with the row at SEL_ITEM_POS marked
 * selected. Tapping a row returns RESULT_OK with a PARA string holding the tapped index, plus the
 * caller's POSITION echoed back. The back button returns RESULT_CANCELED with no data. onResume
 * scrolls the list to the preselected row.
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

public class SettingSimpleListActivity extends MaBaseActivity
{
    private List<StructEditItem>        m_list;
    private ListView                    m_lvSimpleList;
    private MaSimpleEditAdapter         m_simpleTextAdapter;
    private String                      m_tile;
    private String[]                    m_selectors;
    private int                         m_s32Position;
    private int                         m_selectedPos;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
        
        Intent intent = getIntent();
        m_tile = intent.getStringExtra("TITLE");
        // Echoed unchanged in the result so the caller can tell which of its own entries the
        // choice belongs to.
        m_s32Position = intent.getIntExtra("POSITION", 0);
        tvTitle.setText(m_tile);
        m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
        m_list = new ArrayList<StructEditItem>();
        m_selectors = intent.getStringArrayExtra("STRING_LIST");
        
        // A missing STRING_LIST leaves the list empty.
        if (null != m_selectors)
        {
            for (int i = 0; i < m_selectors.length; i++)
            {
                StructEditItem stItem = new StructEditItem(m_selectors[i], "", 8);
                m_list.add(stItem);
            }
        }

        // The preselection is applied only when its index falls inside the array.
        if (null != m_selectors && m_selectedPos < m_selectors.length)
        {
            m_list.get(m_selectedPos).setSelected(true);
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);
        
        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The tapped index is appended after the fixed prefix; e.g. tapping the third row
                // returns "TYP,0|2".
                intent.putExtra("PARA", "TYP,0|" + position);
                intent.putExtra("POSITION", m_s32Position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        // This uses the same bounds check as onCreate, and the list scrolls to the preselected row
        // each time the screen resumes.
        if (null != m_selectors && m_selectedPos < m_selectors.length)
        {
            m_lvSimpleList.requestFocus();
            m_lvSimpleList.setSelection(m_selectedPos);
        }
        super.onResume();
    }
}

/*
 * Lists the choices from STRING_LIST, marks one as selected and returns the index the user taps.
 * With a PARA extra shaped "TYP,...|n", n picks the preselected row, and the answer is PARA
 * rebuilt from the prefix and the tapped index. Without PARA, the answer carries POSITION,
 * SEL_ITEM_POS, EDIT_TYPE 3 and the tapped choice's text. Back closes without a result.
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

/*
 * 选择框
 */
public class SimpleListActivity extends MaBaseActivity
{
	private String		m_tile;
	private int			m_position;
	private int			m_selectedPos;
	private ListView	m_lvSimpleList;
	private List<StructEditItem> m_list;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private String[] m_selectors;
	private String mStrPara = null;
	private String[] strArrayPara;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		m_lvSimpleList = (ListView) findViewById(R.id.lv_setting_system);

		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		tvTitle.setText(m_tile);
		
		m_position = intent.getIntExtra("POSITION", 0);
		m_selectedPos = intent.getIntExtra("SEL_ITEM_POS", 0);
		m_selectors = intent.getStringArrayExtra("STRING_LIST");
		
		mStrPara = intent.getStringExtra("PARA");
		// PARA is parsed only when choices were also passed; it overrides SEL_ITEM_POS.
		if (mStrPara != null && m_selectors != null)
		{
			strArrayPara = mStrPara.split("\\|");
			// A PARA without exactly one "|" is ignored, and SEL_ITEM_POS stays in force.
			if (strArrayPara.length == 2)
			{
				String[] strArraySingePara = strArrayPara[0].split(",");
				if (strArraySingePara.length > 0)
				{
					String strType = strArraySingePara[0];
					// A prefix other than "TYP", or an index that is not a number, closes the
					// screen at once with no result.
					if (strType.equals("TYP"))
					{
						try
						{
							m_selectedPos = Integer.parseInt(strArrayPara[1]);
						}
						catch(NumberFormatException e)
						{
							finish();
							return ;
						}
						
					}
					else
					{
						finish();
						return ;
					}
				}
			}
			
		}
		
		m_list = new ArrayList<StructEditItem>();

		if (m_selectors != null)
		{
			for (int i = 0; i < m_selectors.length; i++)
			{
				StructEditItem item = new StructEditItem(m_selectors[i], "", 8);
				m_list.add(item);
			}
			// Only the upper bound is checked; an index past the list marks nothing.
			if (m_selectedPos < m_selectors.length)
			{
				m_list.get(m_selectedPos).setSelected(true);
			}
		}

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);

		m_lvSimpleList.setAdapter(m_simpleTextAdapter);

		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				if (mStrPara != null)
				{
					// The prefix is kept and only the index is replaced, e.g. "TYP,A|2" becomes
					// "TYP,A|4" when row 4 is tapped.
					intent.putExtra("PARA", strArrayPara[0] + "|" + position);
				} 
				else
				{
					intent.putExtra("POSITION", m_position);
					intent.putExtra("SEL_ITEM_POS", position);
					intent.putExtra("EDIT_TYPE", 3);
					// EDIT_TYPE 3 marks the result as a list choice.
					intent.putExtra("CONTENT", m_list.get(position).getTitle());
				}
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	protected void onResume()
	{
		// Scrolls to the preselected row each time the screen resumes, using the same bound as in
		// onCreate.
		if (m_selectors != null && m_selectedPos < m_selectors.length)
		{
			m_lvSimpleList.requestFocus();
			m_lvSimpleList.setSelection(m_selectedPos);
		}
		super.onResume();
	}
}

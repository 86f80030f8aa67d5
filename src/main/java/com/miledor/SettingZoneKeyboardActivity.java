/*
 * Shows a paged list of keyboard zone entries read from the host device and lets the user edit
 * each entry's area parameter. A pull on the list (onLoad) sends a "GetKeyboard" list request that
 * starts at the number of entries already held. m_handler takes each reply, adds one editable row
 * per returned entry, and chains further requests while fewer than the reported total are held.
 * Tapping a row opens SettingEditParaActivity with that entry's "Area" string, and the edited
 * value is stored locally and sent back as a "SetKeyboard" request. changeState shows a loading
 * animation and arms a 15-second timer that posts a timeout to the same handler.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class SettingZoneKeyboardActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener
{
	private PullableLoadMoreListView			m_lvKeyboard;
	private List<StructEditItem>				m_list;
	private MaSimpleEditAdapter					m_simpleTextAdapter;
	/**
	 * Number of follow-up page requests chained from the handler since the last pull; onLoad
	 * resets it to 0 and the handler stops chaining once it reaches 5.
	 */
	private int									m_s32ReqCnt;
	/**
	 * 1 while a request is outstanding and the loading animation runs, 0 otherwise; the timer task
	 * reads it from the timer thread.
	 */
	private int									m_s32State;
	private ImageView							m_loadingView;
	private AnimationDrawable					m_loadAnim;
	private Timer								m_timer;
	private TimerTask							m_task;
	private String								m_thirdLabelGet = "GetKeyboard";
	private String								m_thirdLabelSet = "SetKeyboard";
	/**
	 * Raw entries received so far, with the offset and total from the last reply; row i of m_list
	 * matches entry i here, which the click handler and onActivityResult rely on.
	 */
	private StructMutilList						m_stSettingZoneKeyboard;
	private boolean								m_bIsLoading;
	/**
	 * Stays false until onLoad first sends a request; while it is false, onLoad always requests,
	 * whatever the held total says.
	 */
	private boolean								m_isFirstLoad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pullable_list);

		setTitle(R.string.setting_keyboard_area);
		setBackButton();
		m_lvKeyboard = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_loadingView = (ImageView) findViewById(R.id.iv_more);
		m_loadingView.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
		m_list = new ArrayList<StructEditItem>();

		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_list);
		m_lvKeyboard.setAdapter(m_simpleTextAdapter);
		m_lvKeyboard.setOnLoadListener(this);

		m_lvKeyboard.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
			{
				// Only type 9 rows, the keyboard rows added by the handler, are editable; the row
				// position doubles as the request code so onActivityResult knows which entry to
				// update.
				if (m_list.get(position).getType() == 9)
				{
					Intent intent = new Intent(SettingZoneKeyboardActivity.this, SettingEditParaActivity.class);
					intent.putExtra("TITLE", m_list.get(position).getTitle());
					intent.putExtra("PARA", (String) m_stSettingZoneKeyboard.getList().get(position).get("Area"));
					startActivityForResult(intent, position);
				}
			}
		});

		m_stSettingZoneKeyboard = new StructMutilList();

	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			String para = data.getExtras().getString("PARA");
			// The local copy is updated at once, so reopening the row shows the new value without
			// a refetch.
			m_stSettingZoneKeyboard.getList().get(requestCode).put("Area", para);

			HashMap<String, String> map = new HashMap<String, String>();
			// The entry index follows the descriptor prefix, e.g. requestCode 3 gives
			// "S32,0,255|3".
			map.put("Pos", "S32,0,255|" + requestCode);
			map.put("Area", para);
			// ids fixes the order in which the fields are written into the request XML.
			String[] ids = { "Pos", "Area" };
			byte[] cXmlSnd = XmlDevice.setSimpleParaOrderly("Host", m_thirdLabelSet, map, ids);
			CtrlManage.getSingleton().reqSimpleSet(m_handler, cXmlSnd);

			// Arms the timeout until the SetKeyboard reply arrives; if a page request is already
			// pending, the running timer is kept and not restarted.
			changeState(1);
		}
	}

	/**
	 * Created together with the activity, so timer timeouts and CtrlManage replies are both
	 * handled on the UI thread.
	 */
	private Handler	m_handler	= new Handler(new Handler.Callback()
								{
									public boolean handleMessage(Message msg)
									{
										switch (msg.what)
										{
											// request timed out
											case MsgDef.CMD_TIME_OUT:
												Toast.makeText(SettingZoneKeyboardActivity.this, "" + getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
												changeState(0);
												// Only a timed-out page request reopens paging; with nothing held yet,
												// the next pull asks for the first page again.
												if (m_bIsLoading)
												{
													m_lvKeyboard.finishLoading();
													m_bIsLoading = false;
													m_isFirstLoad = !m_stSettingZoneKeyboard.getList().isEmpty();
												}
												break;
											// response received
											case 41222:
											{
												StructDocument doc = (StructDocument) msg.obj;
												Document document = doc.getDocument();
												String[] arrayStrLabel = doc.getArrayLabels();
												// The last label tells a list reply from a set
												// reply.
												String strThirdLabel = arrayStrLabel[arrayStrLabel.length - 1];

												if (m_thirdLabelGet.equals(strThirdLabel))
												{
													changeState(0);
													StructMutilList stQue = XmlDevice.parseMultilList(document, m_thirdLabelGet);
													// An unparsable reply ends paging for good.
													if (stQue == null)
														m_lvKeyboard.finishAllLoading();
													else
													{
														for (int i = 0; i < stQue.getList().size(); i++)
														{
															// Rows are added before addAll, so size() is still
															// the old count; with 8 entries held, the first new
															// row is numbered 9.
															StructEditItem item = new StructEditItem(getString(R.string.setting_keyboard_address) + (m_stSettingZoneKeyboard.getList().size() + 1 + i) + ":", "", 9);
															m_list.add(item);
														}
														m_simpleTextAdapter.notifyDataSetChanged();

														m_stSettingZoneKeyboard.getList().addAll(stQue.getList());
														m_stSettingZoneKeyboard.setOffset(stQue.getOffset());
														m_stSettingZoneKeyboard.setTotal(stQue.getTotal());

														// With, for example, 16 entries held and a total of
														// 40, another request is sent from offset 16, for at
														// most five chained requests per pull.
														if (m_s32ReqCnt < 5 && m_stSettingZoneKeyboard.getList().size() < m_stSettingZoneKeyboard.getTotal())
														{
															CtrlManage.getSingleton().reqListbyName(m_handler, m_stSettingZoneKeyboard.getList().size(), m_thirdLabelGet);
															// changeState(0) ran above, so this restarts the
															// 15-second timer for the new request.
															changeState(1);
															m_s32ReqCnt++;
															m_bIsLoading = true;
														}
														else
														{
															m_simpleTextAdapter.notifyDataSetChanged();
															m_lvKeyboard.finishLoading();
															m_bIsLoading = false;

															// Paging is closed only on an exact match; otherwise
															// a later pull asks for more.
															if (m_stSettingZoneKeyboard.getTotal() == m_stSettingZoneKeyboard.getList().size())
															{
																m_lvKeyboard.finishAllLoading();
															}
														}
													}
												}
												else if (m_thirdLabelSet.equals(strThirdLabel))
												{
													changeState(0);

													MaApplication.setIsSetPara(true);
													XmlDevice.showXmlResultToastTips(document);
												}

												break;
											}
										}
										// Returning false lets the Handler's own handleMessage run
										// as well.
										return false;
									}
								});

	@Override
	public void onLoad(PullableLoadMoreListView pullableLoadMoreListView)
	{

		// After the first request, a pull sends nothing while a request is in flight or once all
		// entries are held.
		if (m_isFirstLoad && (m_bIsLoading || m_stSettingZoneKeyboard.getList().size() >= m_stSettingZoneKeyboard.getTotal()))
		{
			if (m_bIsLoading)
				m_lvKeyboard.changeState(1);
			else
			{
				m_lvKeyboard.finishLoading();
				m_bIsLoading = false;
			}
		}
		else
		{
			CtrlManage.getSingleton().reqListbyName(m_handler, m_stSettingZoneKeyboard.getList().size(), m_thirdLabelGet);
			changeState(1);
			m_bIsLoading = true;
			// A fresh pull gets a new budget of chained requests.
			m_s32ReqCnt = 0;
			m_isFirstLoad = true;
		}
	}

	private void changeState(int state)
	{
		switch (state)
		{
			case 0:
			{

				m_s32State = 0;
				m_loadAnim.stop();
				m_loadingView.setVisibility(View.INVISIBLE);
				stopTimer();
				break;
			}
			case 1:
			{
				// Ignored when already loading, so overlapping requests share one timer instead of
				// scheduling a second one.
				if (m_s32State == 1)
					break;

				m_s32State = 1;
				m_loadingView.setVisibility(View.VISIBLE);
				m_loadAnim.start();
				startTimer();
				break;
			}
		}
	}

	private void stopTimer()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}

		if (m_task != null)
		{
			m_task.cancel();
			m_task = null;
		}
	}

	private void startTimer()
	{
		m_timer = new Timer();

		m_task = new TimerTask()
		{
			public void run()
			{
				// Rechecked on the timer thread, so a reply that arrived first keeps the timeout
				// from being reported.
				if (m_s32State == 1)
				{
					m_handler.sendEmptyMessage(MsgDef.CMD_TIME_OUT);
				}
			}
		};

		// One-shot: fires once after 15000 ms and is not repeated.
		m_timer.schedule(m_task, 15000);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any pending timeout so it cannot post to the handler after the screen is gone.
		stopTimer();
		super.onDestroy();

	}
}

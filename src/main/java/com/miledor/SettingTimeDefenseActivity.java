/*
 * Lets the user view and edit the scheduled arm times of the logged-in host. onCreate requests the
 * schedule rows. Replies arrive through m_handler, whose GetDefense branch turns each row into a
 * StructXmlParam for the list adapter and keeps requesting pages until the reported total is
 * reached. Tapping a row starts a chain of dialogs: an hour-and-minute wheel, then either a second
 * wheel for the disarm time or, for the host type flagged by m_bIsMaxHost, an arm-type choice
 * followed by an area choice, and finally a weekday choice when rows carry a week string. The
 * chain fills m_hmReqLabel step by step and sends a SetDefense request at its last step, while
 * changeState shows a loading indicator and arms a 15-second timeout until a reply or the timeout
 * message arrives.
 */
package com.miledor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.MaBaseActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.seldeto.manage.CtrlManage;
import com.cyrevik.R;
import com.tech.define.MsgDef;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilHashMapList;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SettingTimeDefenseActivity extends MaBaseActivity
{
    /**
     * Spinning indicator shown while a request is outstanding; m_loadAnim is its background
     * animation.
     */
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * 1 while waiting for a reply, 0 otherwise; the timeout task reads it from the timer thread to
     * decide whether to post a timeout.
     */
    private int m_s32State;

    /**
     * Matched against the last label of each reply to tell a schedule list reply from a save
     * reply.
     */
    static private String m_thirdLabelGet = "GetDefense";
    static private String m_thirdLabelSet = "SetDefense";

    private ListView m_lvSettingTimeDefense;
    /**
     * Accumulates the raw key/value rows of every received page, together with the latest total
     * and offset.
     */
    private StructMutilHashMapList m_mutlHashMapList;
    private AdapterXmlParam m_simpleTextAdapter;

    /**
     * One entry per schedule row, shared with the adapter; the dialogs edit entries in place
     * before the save request is sent.
     */
    private List<StructXmlParam> m_list;

    /**
     * Index of the row being edited; it is also sent as the Pos value of the save request.
     */
    private int m_s32SelectPosition;

    /**
     * Area flags indexed from area 1 to area 4, the reverse of the character order in the area
     * string.
     */
    private boolean[] m_arraySelectArea;
    private String[] m_arraySendLabel;
    /**
     * Seven weekday flags, index 0 for Sunday through 6 for Saturday, matching the check boxes in
     * showWeekDialog.
     */
    private boolean[] m_arrayWeek;

    // 区域/星期选中标志
    private final char CHAR_UNSELECTED_AREA = '0';
    /**
     * Also used as the selected mark for weekdays.
     */
    private final char CHAR_SELECTED_AREA = '1';

    /**
     * Each value is both the index of a choice in showTypeDialog and the Status number sent to the
     * host.
     */
    private final int CMD_ARM = 0x00;
    private final int CMD_DISARM = 0x01;
    private final int CMD_STAY = 0x02;
    private int m_s32SelectType;
    /**
     * Set once any row arrives with a seven-character week string and never cleared, so every
     * later save goes through the weekday dialog.
     */
    private boolean m_bIsHasWeek;
    /**
     * Set only in onCreate, from the login device type, whereas processGetDefenseTime chooses its
     * parsing from the Mode in each reply.
     */
    private boolean m_bIsMaxHost;

    private Dialog m_winDialog;
    private WheelUtil m_wheelUtil;
    /**
     * Fields of the pending save request, built by the time or area dialog and completed with Week
     * by the weekday dialog.
     */
    private HashMap<String, String> m_hmReqLabel;
    private Timer m_timer;
    private TimerTask m_task;

    /**
     * Built in a field initializer, so it is bound to the thread that creates the activity; the
     * timer posts timeouts here so that UI changes happen on that thread.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 41222:
                {
                    // Replies with this code carry a StructDocument holding the parsed XML and the
                    // label path of the request.
                    StructDocument structDoc = (StructDocument) msg.obj;
                    Document document = structDoc.getDocument();

                    String[] arrayLabels = structDoc.getArrayLabels();
                    // The last label names the command, for example GetDefense for a list page.
                    String thirdLabel = arrayLabels[arrayLabels.length - 1];

                    if (m_thirdLabelGet.equals(thirdLabel))
                    {
                        processGetDefenseTime(document);
                    }
                    else if (m_thirdLabelSet.equals(thirdLabel))
                    {
                        // Hides loading and cancels the timeout before judging the result, so even
                        // a failed save ends the waiting state.
                        changeState(0);

                        boolean bResult = XmlDevice.parseReqIsSuccess(
                                document, arrayLabels);

                        if (bResult)
                        {
                            ToastUtil.showToastTips(R.string.all_ctrl_success);
                            // The row already holds the edited values, so redrawing shows them.
                            m_simpleTextAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            ToastUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }

                    break;
                }
                case MsgDef.CMD_TIME_OUT:
                {
                    changeState(0);
                    ToastUtil.showToastTips(R.string.all_network_timeout);
                    break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.setting_time_defensing);
        setBackButton();

        m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
        m_list = new ArrayList<StructXmlParam>();
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        // Key order for the save request of the non-max-host path, read from resources.
        m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
        m_mutlHashMapList = new StructMutilHashMapList();
        m_simpleTextAdapter = new AdapterXmlParam(this, m_list);
        m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);
        m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Stored so that the dialog callbacks know which row they edit.
                m_s32SelectPosition = position;
                // Index 1 means the first time wheel, which edits the Def value.
                showUserDialog(m_list.get(position).getTitle(), 1);
            }
        });

        // Device type 0x02 uses a Host GetDefense request with an explicit Offset and expects
        // Total, Offset, Mode and Ln back; other types use the named list request starting at
        // offset 0.
        if (SharedPreferencesUtil.getLoginDevType() == 0x02)
        {
            m_bIsMaxHost = true;
            // Placeholder; showAreaDialog rebuilds it from the row before use.
            m_arraySelectArea = new boolean[]{false, false, false, false};
            HashMap<String, String> hmList = new HashMap<String, String>();
            hmList.put("Offset", XmlDevice.setS32Value(0));
            CtrlManage.getSingleton().reqSimpleSet(
                    m_handler, "Host", m_thirdLabelGet, hmList,
                    new String[]{"Total", "Offset", "Mode", "Ln"});
        }
        else
        {
            CtrlManage.getSingleton().reqListbyName(m_handler, 0, "GetDefense");
        }


        // Shows loading and starts the timeout for the first page request.
        changeState(1);
    }

    private void processGetDefenseTime(Document doc)
    {
        // A null result means the reply had no parsable list, so nothing is added.
        StructMutilList mutlList = XmlDevice.parseMultilList(doc, m_thirdLabelGet);
        if (mutlList == null)
        {
            return;
        }
        
        // Mode 1 rows carry an arm type in Status and an area mask instead of an Undef time.
        if (isMaxHost(doc))
        {
            for (int i = 0; i < mutlList.getList().size(); i++)
            {
                HashMap<String, String> hmList = mutlList.getList().get(i);
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setType(20);
                structXmlParam.setTitle(getString(R.string.setting_time_defense));

                if (hmList.containsKey("Def") && hmList.get("Def") != null)
                {
                    structXmlParam.setContent(hmList.get("Def"));
                    // setLabel is called again below when Status is present, so the row ends up
                    // labelled Status in that case and Def otherwise.
                    structXmlParam.setLabel("Def");
                }

                structXmlParam.setTitle2(getString(R.string.all_status_tip));
                if (hmList.containsKey("Status") && hmList.get("Status") != null)
                {
                    // Status is a number and is shown as the matching arm-type text; unknown
                    // numbers show as arm.
                    structXmlParam.setContent2(getXmlType(XmlDevice.getS32Value(hmList.get("Status"))));
                    structXmlParam.setLabel("Status");
                }

                if (hmList.containsKey("Area") && hmList.get("Area") != null)
                {
                    String devArea = XmlDevice.getStrResult(hmList.get("Area"));
                    // Only a four-character mask is kept, one character per area.
                    if (devArea.length() == 4)
                    {
                        structXmlParam.setDevArea(devArea);
                    }
                }

                if (hmList.containsKey(("Week")) && hmList.get("Week") != null)
                {
                    String strWeek = XmlDevice.getStrResult(hmList.get("Week"));
                    // Only a seven-character string is kept, one character per weekday.
                    if (strWeek.length() == 7)
                    {
                        structXmlParam.setWeek(strWeek);
                        m_bIsHasWeek = true;
                    }
                }

                m_list.add(structXmlParam);
            }
        }
        else
        {
            for (int i = 0; i < mutlList.getList().size(); i++)
            {
                HashMap<String, String> hmList = mutlList.getList().get(i);
                StructXmlParam structXmlParam = new StructXmlParam();
                structXmlParam.setType(20);
                structXmlParam.setTitle(getString(R.string.setting_time_defense));

                if (hmList.containsKey("Def") && hmList.get("Def") != null)
                {
                    structXmlParam.setContent(hmList.get("Def"));
                    structXmlParam.setLabel("Def");
                }

                structXmlParam.setTitle2(getString(R.string.setting_time_undefense));
                if (hmList.containsKey("Undef") && hmList.get("Undef") != null)
                {
                    structXmlParam.setContent2(hmList.get("Undef"));
                    structXmlParam.setLabel("Undef");
                }

                if (hmList.containsKey(("Week")) && hmList.get("Week") != null)
                {
                    String strWeek = XmlDevice.getStrResult(hmList.get("Week"));
                    if (strWeek.length() == 7)
                    {
                        structXmlParam.setWeek(strWeek);
                        m_bIsHasWeek = true;
                    }
                }

                m_list.add(structXmlParam);
            }
        }

        m_mutlHashMapList.getList().addAll(mutlList.getList());
        m_mutlHashMapList.setTotal(mutlList.getTotal());
        m_mutlHashMapList.setOffset(mutlList.getOffset());

        // Paging: with a total of 10, a page at offset 0 with 4 rows gives 4, so the next page is
        // requested at offset 4, then at 8. A page at offset 8 with 2 rows gives 10, which is not
        // below 10, so the list is redrawn once after the last page, with rows from every page
        // appended to m_list.
        int s32NewPostion = mutlList.getList().size() + mutlList.getOffset();
        if (s32NewPostion < mutlList.getTotal())
        {
            if (m_bIsMaxHost)
            {
                HashMap<String, String> hmList = new HashMap<String, String>();
                hmList.put("Offset", XmlDevice.setS32Value(s32NewPostion));
                CtrlManage.getSingleton().reqSimpleSet(
                        m_handler, "Host", m_thirdLabelGet, hmList,
                        new String[]{"Total", "Offset", "Mode", "Ln"});
            }
            else
            {
                CtrlManage.getSingleton().reqListbyName(m_handler, s32NewPostion, m_thirdLabelGet);
            }

        }
        else
        {
            m_simpleTextAdapter.notifyDataSetChanged();
        }

        // Runs after every page, so loading is hidden and the timeout cancelled even while later
        // pages are still being requested.
        changeState(0);
    }

    /**
     * Returns true only when /Root/Host/GetDefense/Mode exists and holds 1; a missing node or a
     * bad expression gives false.
     */
    private boolean isMaxHost(Document doc)
    {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try
        {
            String expression = "/Root/Host/GetDefense/Mode";
            Node nodeResult = (Node) xPath.evaluate(expression, doc,
                    XPathConstants.NODE);
            if (null != nodeResult)
            {
                int s32Mode = XmlDevice.getResultValue(nodeResult);
                if (s32Mode == 1)
                {
                    return true;
                }
            }

        }
        catch (XPathExpressionException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows the hour-and-minute wheel; index 1 edits the Def time of the selected row and index 2
     * edits its Undef time, after which the save request is built.
     */
    private void showUserDialog(String title, final int index)
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_hour_minute, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
        tvTitle.setText(title);
        m_wheelUtil = new WheelUtil(view);

        // The wheel always starts at 00:00 rather than at the row's current time.
        m_wheelUtil.setCurrentHour(0);
        m_wheelUtil.setCurrentMinute(0);
        m_wheelUtil.initHourMinute();
        Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed first because the next step may open another dialog.
                m_winDialog.dismiss();
                int s32Hours = m_wheelUtil.gethours();
                int s32Min = m_wheelUtil.getmins();
                // For 7 hours and 5 minutes this gives HMA,5|07:05.
                String strValue = String.format("HMA,5|%02d:%02d", s32Hours, s32Min);
                if (index == 1)
                {
                    // Written to the row now, so the following dialogs and the request read it
                    // back from the row.
                    m_list.get(m_s32SelectPosition).setContent(strValue);
                    if (m_bIsMaxHost)
                    {
                        showTypeDialog();
                    }
                    else
                    {
                        // Opens the same dialog again for the second time, titled with the row's
                        // Undef title.
                        showUserDialog(m_list.get(m_s32SelectPosition).getTitle2(), 2);
                    }

                }
                else if (index == 2)
                {
                    m_list.get(m_s32SelectPosition).setContent2(strValue);

                    // A new map each time, so fields from an earlier edit never carry into this
                    // request.
                    m_hmReqLabel = new HashMap<String, String>();
                    m_hmReqLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
                    m_hmReqLabel.put("Def", m_list.get(m_s32SelectPosition).getContent());
                    m_hmReqLabel.put("Undef", m_list.get(m_s32SelectPosition).getContent2());

                    if (m_bIsHasWeek)
                    {
                        showWeekDialog();
                    }
                    else
                    {

                        CtrlManage.getSingleton().reqSimpleSet(
                                m_handler, "Host",
                                m_thirdLabelSet, m_hmReqLabel, m_arraySendLabel);

                        // Shows loading and starts the 15-second timeout until the SetDefense
                        // reply arrives.
                        changeState(1);
                        MaApplication.setIsSetPara(true);
                    }


                }
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_winDialog.dismiss();
            }
        });

        // Kept in a field so that the button listeners can dismiss it.
        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }

    /**
     * m_s32SelectType is reset to arm when the dialog opens, matching the highlighted choice, so
     * if the user makes no choice, arm is used.
     */
    private void showTypeDialog()
    {
        m_s32SelectType = CMD_ARM;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_info_alarm_type);

        // Index 0, arm, starts checked; the which value from the listener equals CMD_ARM,
        // CMD_DISARM or CMD_STAY because the items are listed in that order.
        builder.setSingleChoiceItems(
                new String[]{getString(R.string.all_system_arm),
                        getString(R.string.all_system_disarm),
                        getString(R.string.all_system_stay)}, 0,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        m_s32SelectType = which;
                    }
                });

        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        // Moves on to the area choice.
                        showAreaDialog();
                    }
                });
        // Cancel sends nothing, though the row keeps the Def time set by the wheel.
        builder.setNegativeButton(R.string.all_cancel, null);
        builder.show();
    }

    private void showAreaDialog()
    {
        // Starts from the row's stored mask, and the listener below edits this same array so that
        // getAreaString reads the user's choice; for example, a stored 0101 checks areas 1 and 3.
        m_arraySelectArea = getAreaBooleanArray(m_list.get(m_s32SelectPosition).getDevArea());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_info_alarm_type);

        builder.setMultiChoiceItems(
                new String[]{getString(R.string.max_area_belong_1),
                        getString(R.string.max_area_belong_2),
                        getString(R.string.max_area_belong_3),
                        getString(R.string.max_area_belong_4),
                }, m_arraySelectArea, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        m_arraySelectArea[which] = isChecked;
                    }
                });

        builder.setPositiveButton(R.string.all_sure,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Updates the row's display from the chosen type and area before the
                        // request is sent.
                        m_list.get(m_s32SelectPosition).setContent2(getXmlType(m_s32SelectType));
                        m_list.get(m_s32SelectPosition).setDevArea(getAreaString());

                        m_hmReqLabel = new HashMap<String, String>();
                        m_hmReqLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectPosition));
                        m_hmReqLabel.put("Def", m_list.get(m_s32SelectPosition).getContent());

                        // The mask string is sent wrapped as a bit value and the type as a number.
                        m_hmReqLabel.put("Area", XmlDevice.setBitValue(getAreaString()));
                        m_hmReqLabel.put("Status", XmlDevice.setS32Value(m_s32SelectType));
                        dialog.cancel();

                        if (m_bIsHasWeek)
                        {
                            showWeekDialog();
                        }
                        else
                        {
                            // Key order of the max-host save when no weekday step follows.
                            CtrlManage.getSingleton().reqSimpleSet(
                                    m_handler, "Host",
                                    m_thirdLabelSet, m_hmReqLabel,
                                    new String[]{"Pos", "Def", "Area", "Status"});

                            changeState(1);
                            MaApplication.setIsSetPara(true);
                        }

                    }
                });
        builder.setNegativeButton(R.string.all_cancel, null);
        builder.show();
    }

    /**
     * Maps the rightmost character to area 1, so 0011 gives {true, true, false, false}; for
     * shorter strings the higher areas stay false.
     */
    private boolean[] getAreaBooleanArray(String strArea)
    {
        boolean[] array = new boolean[]{false, false, false, false};

        char[] arrayChar = strArea.toCharArray();

        for (int i = 0; i < arrayChar.length; i++)
        {
            array[arrayChar.length - i - 1] = (CHAR_SELECTED_AREA == arrayChar[i]);
        }

        return array;
    }

    /**
     * Inverse of getAreaBooleanArray: area 1 becomes the last character, so {true, false, false,
     * false} gives 0001.
     */
    private String getAreaString()
    {
        char[] arrayChar = new char[4];

        for (int i = 0; i < arrayChar.length; i++)
        {
            arrayChar[i] = m_arraySelectArea[arrayChar.length - i - 1] ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
        }

        return String.valueOf(arrayChar);
    }

    /**
     * Maps an arm-type number to its display text, falling back to arm for any other value, and
     * wraps it with XmlDevice.setStrValue.
     */
    private String getXmlType(int s32Index)
    {
        String strResult;
        switch (s32Index)
        {
            case CMD_ARM:
            {
                strResult = getString(R.string.all_system_arm);
                break;
            }
            case CMD_DISARM:
            {
                strResult = getString(R.string.all_system_disarm);
                break;
            }
            case CMD_STAY:
            {
                strResult = getString(R.string.all_system_stay);
                break;
            }
            default:
            {
                strResult = getString(R.string.all_system_arm);
                break;
            }
        }

        return XmlDevice.setStrValue(strResult);
    }

    /**
     * 0 ends waiting by stopping the animation, hiding the indicator and cancelling the timeout; 1
     * starts waiting; other values are ignored.
     */
    private void changeState(int s32State)
    {
        switch (s32State)
        {
            case 0:
            {
                m_s32State = s32State;
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                stopTimer();
                break;
            }
            case 1:
            {
                // Repeated requests to wait keep the first timer instead of starting a second one.
                if (m_s32State == s32State)
                {
                    return;
                }

                m_s32State = s32State;
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();

                startTimer();
                break;
            }
        }
    }

    /**
     * Both are cancelled and cleared, because a cancelled Timer cannot schedule again and
     * startTimer needs fresh objects.
     */
    private void stopTimer()
    {
        if (null != m_timer)
        {
            m_timer.cancel();
            m_timer = null;
        }

        if (null != m_task)
        {
            m_task.cancel();
            m_task = null;
        }
    }

    /**
     * Schedules a single run after 15000 ms on the timer's own thread; from there it only posts a
     * message.
     */
    private void startTimer()
    {
        m_timer = new Timer();
        m_task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Skips the timeout if a reply has already ended waiting in the meantime.
                if (m_s32State == 1)
                {
                    m_handler.sendEmptyMessage(MsgDef.CMD_TIME_OUT);
                }
            }
        };

        m_timer.schedule(m_task, 15000);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the pending timeout so that no message is posted after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Last step of either edit chain: shows the row's weekdays as check boxes and sends the save
     * request with Week added to m_hmReqLabel, which the preceding step must already have built.
     */
    private void showWeekDialog()
    {
        View weekView = View.inflate(this, R.layout.dialog_week, null);

        final CheckBox[] arrayCheckBox = new CheckBox[7];
        arrayCheckBox[0] = (CheckBox) weekView.findViewById(R.id.cb_sun);
        arrayCheckBox[1] = (CheckBox) weekView.findViewById(R.id.cb_mon);
        arrayCheckBox[2] = (CheckBox) weekView.findViewById(R.id.cb_tues);
        arrayCheckBox[3] = (CheckBox) weekView.findViewById(R.id.cb_wed);
        arrayCheckBox[4] = (CheckBox) weekView.findViewById(R.id.cb_thur);
        arrayCheckBox[5] = (CheckBox) weekView.findViewById(R.id.cb_fri);
        arrayCheckBox[6] = (CheckBox) weekView.findViewById(R.id.cb_sat);

        // Fills m_arrayWeek from the row's week string.
        getWeekBooleanArray(m_list.get(m_s32SelectPosition).getWeek());

        for (int i = 0; i < m_arrayWeek.length; i++)
        {
            arrayCheckBox[i].setChecked(m_arrayWeek[i]);
        }


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(weekView);
        adb.setTitle(R.string.setting_select_week);
        adb.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                for (int i = 0; i < m_arrayWeek.length; i++)
                {
                    m_arrayWeek[i] = arrayCheckBox[i].isChecked();
                }

                m_list.get(m_s32SelectPosition).setWeek(getWeekString());
                // The seven-character string is sent as a bit value, like the area mask.
                m_hmReqLabel.put("Week", XmlDevice.setBitValue(m_list.get(m_s32SelectPosition).getWeek()));

                // The key list depends on which chain built m_hmReqLabel: Area and Status for the
                // max host, Undef otherwise.
                CtrlManage.getSingleton().reqSimpleSet(
                        m_handler, "Host",
                        m_thirdLabelSet, m_hmReqLabel,
                        (m_bIsMaxHost) ?
                                new String[]{"Pos", "Def", "Area", "Status", "Week"} :
                                new String[]{"Pos", "Def", "Undef", "Week"});

                changeState(1);

                dialog.dismiss();
            }
        });
        adb.setNegativeButton(R.string.all_cancel, null);
        AlertDialog dialog = adb.create();
        // Tapping outside does not close it, so only the two buttons end this step.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Maps the rightmost character to Sunday, so 0000011 checks Sunday and Monday and leaves the
     * other days unchecked.
     */
    private void getWeekBooleanArray(String strWeek)
    {
        char[] array = strWeek.toCharArray();
        m_arrayWeek = new boolean[]{false, false, false, false, false, false, false};

        for (int i = 0; i < array.length; i++)
        {
            m_arrayWeek[array.length - i - 1] = (array[i] == CHAR_SELECTED_AREA);
        }
    }

    /**
     * Inverse of getWeekBooleanArray: Sunday becomes the last character, so checking only Saturday
     * gives 1000000.
     */
    private String getWeekString()
    {
        char[] array = new char[7];

        for (int i = 0; i < array.length; i++)
        {
            array[i] = m_arrayWeek[array.length - i - 1] ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
        }

        return String.valueOf(array);
    }

}

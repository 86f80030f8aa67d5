/*
 * Turns a list of StructXmlParam entries into rows for an Android adapter view, choosing a layout
 * and binding data for each entry. getView first checks the entry's XML value. An empty value is
 * routed by the entry's numeric type to displayXmlValueEmptyType. A "FLAG|value" string is routed
 * by display type to displayTwoParaOneRow or displayTwoParaTwoRow, which pick a layout from the
 * flag. Rendering also writes a type code back into entries through setType, so the list is
 * mutable state shared with the caller. Taps and toggles are reported through the optional
 * CallBackListener with a command code and the row position.
 */
package com.miledor.adapter;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevik.R;
import com.tech.custom.CallBackListener;
import com.tech.define.AlarmDef;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;
import com.util.StringUtil;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the entry list by reference, so the caller and this adapter both see changes to it,
 * including the setType calls made during rendering; getCount follows its current size.
 */
public class AdapterXmlParam extends BaseAdapter {

    /**
     * Created once from the context in the constructor and used for every row inflation.
     */
    private LayoutInflater m_inflater;
    private Context m_context;
    /**
     * Rows are built by index into this list, so positions passed to callbacks are indices into
     * it.
     */
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Optional: every call site checks it for null, so rows still render and report nothing when
     * it is unset.
     */
    private CallBackListener m_callBackListener;

    /**
     * Maps a character index in the area string to an area number in reverse order: index 0 is
     * area 4 and index 3 is area 1. The type 20 tip uses this mapping.
     */
    private final int AREA_4_INDEX = 0;
    private final int AREA_3_INDEX = 1;
    private final int AREA_2_INDEX = 2;
    private final int AREA_1_INDEX = 3;

    /**
     * An area character equal to this marks that area as selected; any other character leaves the
     * area out of the tip.
     */
    private final char CHAR_SELECTED_AREA = '1';

    /**
     * Passed as the first argument of onVideoCallBack. Toggle rows send CMD_SLBUTTON, and type 26
     * rows send CMD_CLICK_INFO from both their button and their info layout.
     */
    public static final int CMD_SLBUTTON = 0;
    public static final int CMD_CLICK_ADD = 1;
    public static final int CMD_CLICK_INFO = 2;

    /**
     * When true, a STR flag in one-row mode uses the full-display text layout instead of falling
     * through to later branches.
     */
    private boolean m_bIsDisplayFull;
    /**
     * When true, an S32 flag is treated like NUM; otherwise S32 falls through to the generic row
     * that shows the raw value.
     */
    private boolean m_bIsNumberPage;
    /**
     * Starts true. When false, editable rows hide their next arrow; NEA and HMA rows hide it in
     * either mode.
     */
    private boolean m_bIsEditMode=true;

    /**
     * Stores the list reference as given rather than a copy.
     */
    public AdapterXmlParam(Context context, List<StructXmlParam> listXmlParam) {
        this.m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        this.m_listXmlParam = listXmlParam;
    }

    /**
     * Read only by the S32 checks in the two display builders, so it takes effect on the next
     * render.
     */
    public void setIsNumberPage(boolean bIsNumberPage) {
        this.m_bIsNumberPage = bIsNumberPage;
    }

    public void setContentEditMode(boolean mode){
        this.m_bIsEditMode=mode;
    }

    /**
     * Follows the live list size each time it is called.
     */
    @Override
    public int getCount() {
        return m_listXmlParam.size();
    }

    /**
     * Returns the position itself as a boxed Integer, not the StructXmlParam; callers that need
     * the entry must index the list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids are the positions, so an id follows the slot rather than the entry if the list is
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    /**
     * Sets the flag checked by the STR branch of displayTwoParaOneRow; the two-row path never
     * reads it.
     */
    public void setTextDisplayFull(boolean bIsDisplayDull) {
        this.m_bIsDisplayFull = bIsDisplayDull;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The type is read before any builder calls setType, so on a later render it sees the code
        // written during the previous one.
        final int type = m_listXmlParam.get(position).getType();
        final String strName = m_listXmlParam.get(position).getLabel();
        String strXmlValue = m_listXmlParam.get(position).getXmlVal();

        // TextUtils.isEmpty treats null and "" alike, so entries with no value are laid out by
        // type alone.
        if (TextUtils.isEmpty(strXmlValue)) {
            return displayXmlValueEmptyType(type, convertView, position, strName);
        }

        // String.split drops trailing empty strings. "STR|" therefore yields one part and leaves
        // the content unset, while "MAC|aa.bb" yields two parts.
        String[] typeAndValue = strXmlValue.split("\\|");

        if (typeAndValue.length == 2 || typeAndValue.length == 1) {
            int nDisplayType = m_listXmlParam.get(position).getDisplayType();
            // Display type 101 selects the two-row text layout; every other value uses the one-row
            // layouts.
            if (nDisplayType == 101) {
                return displayTwoParaTwoRow(typeAndValue, type, position, convertView, strName);
            } else {
                return displayTwoParaOneRow(typeAndValue, type, position, convertView, strName);
            }
        } else {
            // With three or more '|' parts the value is not shown at all. Only the option name
            // appears, and the entry is marked type 1.
            m_listXmlParam.get(position).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_listXmlParam.get(position).getOptionName());
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Reformats a full "FLAG|value" string for display, and only when it splits into exactly two
     * parts. For HMA, a two-part dotted value such as "10.20" becomes "10:20". For MAC, a six-part
     * dotted value becomes "aa-bb-cc-dd-ee-ff". If no format applied, the bare right part is
     * returned, so "STR|abc" gives "abc". Strings with any other part count come back unchanged,
     * and null returns null.
     */
    private String DataFormatConvert(String strContent) {

        if (strContent == null) {
            return null;
        }
        String strFormatContent = strContent;
        String[] tempStrings = strContent.split("\\|");
        if (2 == tempStrings.length) {
            //matched sample：MAC|aa.bb.cc.dd.ee.ff
            String strTempContent = tempStrings[1];
            // Only the first comma field names the type, so "MAC,6|..." still counts as MAC.
            String strType = tempStrings[0].split(",")[0];
            if (strType.equals("HMA")) {
                tempStrings = tempStrings[1].split("\\.");
                //format sample：10:20
                if (tempStrings.length == 2) {
                    strFormatContent = tempStrings[0] + ":" + tempStrings[1];
                }
            } else if (strType.equals("MAC")) {
                tempStrings = tempStrings[1].split("\\.");
                //format sample：AA-BB-CC-DD-EE-FF
                if (tempStrings.length == 6) {
                    strFormatContent = tempStrings[0] + "-" + tempStrings[1] + "-" + tempStrings[2] +
                            "-" + tempStrings[3] + "-" + tempStrings[4] + "-" + tempStrings[5];
                }
            }
            // Equality with the input means no format matched, for example MAC with five dotted
            // parts. In that case the raw value after '|' replaces the whole string.
            if (strFormatContent.equals(strContent)) {
                strFormatContent = strTempContent;
            }
        }
        return strFormatContent;
    }


    /**
     * Builds rows for entries with an empty XML value, chosen only by numeric type. Types 4 and 27
     * use fixed layouts, 16 is a tap row, 17 a header, 12 and 14 toggle rows, 19, 26 and 20 rows
     * read label maps or paired fields, and any other type gets a plain title row marked type 1.
     * Only types 14 and 19 can reuse convertView; all other branches inflate a new view.
     */
    private View displayXmlValueEmptyType(int type, View convertView, int position, final String strName) {

        // Types 4 and 27 inflate fixed layouts and bind nothing from the entry.
        if (type == 4) {

            convertView = m_inflater.inflate(R.layout.item_ma_empty, null);

        } else if (type == 27) {

            convertView = m_inflater.inflate(R.layout.item_ma_empty_with_para, null);

        } else if (type == 16) {

            // Tapping the button area sends command 16 with position 0 and the option name, so the
            // listener tells these rows apart by name rather than by position.
            convertView = m_inflater.inflate(R.layout.item_simple_text_button, null);
            TextView btnName = (TextView) convertView.findViewById(R.id.tv_title);
            final String strName2 = m_listXmlParam.get(position).getOptionName();
            btnName.setText(strName2);

            LinearLayout linearLayoutButton = (LinearLayout) convertView.findViewById(R.id.layout_button);
            linearLayoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(16, 0, strName2);
                    }
                }
            });

        } else if (type == 17) {

            // Header rows show only the option name.
            convertView = m_inflater.inflate(R.layout.item_simple_tips_head, null);
            TextView textview = (TextView) convertView.findViewById(R.id.tv_name);
            textview.setText(m_listXmlParam.get(position).getOptionName());

        } else if (type == 12 || type == 14) {

            // Type 12 always inflates a fresh row and hides the title. Type 14 reuses convertView
            // only when its tag is a SwitchViewCache, so a recycled view from a different row kind
            // is never bound as a switch row.
            SwitchViewCache holder = null;
            if (type == 12 || convertView == null || !(convertView.getTag() instanceof SwitchViewCache)) {
                String typeName = m_listXmlParam.get(position).getOptionName();
                convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
                TextView text = (TextView) convertView.findViewById(R.id.tv_name);
                text.setText(typeName);
                holder = new SwitchViewCache(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SwitchViewCache) convertView.getTag();
            }

            TextView tv = holder.getTitleView();
            // The title is rebound even on reuse, because a recycled row may still show another
            // entry's name.
            tv.setText(m_listXmlParam.get(position).getOptionName());
            if (type == 12) {
                tv.setVisibility(View.GONE);
            }

            // Any failure to read or parse the status, including a non-numeric result, leaves it
            // at 0. That draws the off image and an unchecked switch.
            String xmlSwitchStatus = m_listXmlParam.get(position).getSwitchStatusXmlVal();
            int lightSwitchStatus = 0;
            try {
                lightSwitchStatus = Integer.parseInt(XmlDevice.getLabelResult(xmlSwitchStatus));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageView ivLightStatus = holder.getStatusView();

            // 0 off, 1 on, 2 unknown, 3 unregistered
            switch (lightSwitchStatus) {
                case 0:
                case 3:
                    ivLightStatus.setImageResource(R.drawable.device_colorlight_off);
                    break;
                case 1:
                    ivLightStatus.setImageResource(R.drawable.device_colorlight_on);
                    break;
                case 2:
                    ivLightStatus.setImageResource(R.drawable.device_colorlight_unknown);
                    break;
                default:
                    ivLightStatus.setImageResource(R.drawable.device_colorlight_off);
                    break;
            }

            // Only status 1 counts as on; status 2 and status 3 both start unchecked.
            SlipButton sbtnSwitch = holder.getButtonView();
            boolean bLightSwitch = lightSwitchStatus == 1;
            sbtnSwitch.setCheck(bLightSwitch);
            // The position is stored in the button's tag and read back inside the listener, so a
            // reused row reports the position it was last bound to.
            sbtnSwitch.setTag(position);

            sbtnSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int iPosition = (Integer) v.getTag();
                    // The new state is stored on the entry before the listener is told, so the
                    // entry already matches the switch when the callback runs. The callback
                    // receives "T" or "F" and the row index.
                    m_listXmlParam.get(iPosition).setBtnEnable(checkState);
                    if (checkState) {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, iPosition, "T");
                        }
                    } else {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, iPosition, "F");
                        }
                    }
                }
            });

            TextView tvTip = holder.getStatusTextView();
            // Status 3 shows a text label in place of the switch, so such a row cannot be toggled.
            if (lightSwitchStatus == 3) {
                tvTip.setText(m_context.getString(R.string.all_unregister));
                tvTip.setVisibility(View.VISIBLE);
                sbtnSwitch.setVisibility(View.GONE);
            } else {
                tvTip.setVisibility(View.GONE);
                sbtnSwitch.setVisibility(View.VISIBLE);
            }

        } else if (type == 19) {

            // These rows read all their fields from the entry's label map; the Time, Event, Area
            // and Zone keys are each optional and are bound only when present.
            ViewCacheLog holderLog = null;
            final HashMap<String, String> mapLabel = m_listXmlParam.get(position).getMapLabel();

            if (convertView == null || !(convertView.getTag() instanceof ViewCacheLog)) {
                // The login device type picks between two layouts; both must contain the ids
                // ViewCacheLog looks up.
                if (SharedPreferencesUtil.getLoginDevType() == 2) {
                    convertView = m_inflater.inflate(R.layout.item_system_logs_ex, null);
                } else {
                    convertView = m_inflater.inflate(R.layout.item_system_logs, null);
                }
                holderLog = new ViewCacheLog(convertView);
                convertView.setTag(holderLog);
            } else {
                holderLog = (ViewCacheLog) convertView.getTag();
            }

            // The row number is the 1-based list position, so position 0 shows "1".
            holderLog.getLogIdView().setText(String.valueOf(position + 1));

            //1. log time
            if (mapLabel.containsKey("Time")) {
                TextView tvLogTime = holderLog.getLogTimeView();
                String strLogTime = XmlDevice.getLabelResult(mapLabel.get("Time"));
                strLogTime = StringUtil.formatDateTime(strLogTime);
                if (!TextUtils.isEmpty(strLogTime)) {
                    tvLogTime.setText(strLogTime);
                }
            }

            //2. log event
            if (mapLabel.containsKey("Event")) {
                String strLogEvent = XmlDevice.getLabelResult(mapLabel.get("Event"));
                TextView tvLogEvent = holderLog.getLogEventView();

                // Event codes are mapped to string resource ids through AlarmDef.ALARM. An empty
                // or unmapped code shows the wrong-alarm text, and the null check runs before the
                // int assignment, which would fail on a missing key.
                if (TextUtils.isEmpty(strLogEvent) || AlarmDef.ALARM.get(strLogEvent) == null) {
                    tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));
                } else {
                    int nResid = AlarmDef.ALARM.get(strLogEvent);
                    tvLogEvent.setText(m_context.getString(nResid));
                }
            }

            //3. log area
            if (mapLabel.containsKey("Area")) {
                String strLogArea = XmlDevice.getLabelResult(mapLabel.get("Area"));
                if (!TextUtils.isEmpty(strLogArea)) {
                    TextView tvLogArea = holderLog.getLogAreaView();
                    tvLogArea.setText(strLogArea);
                }
            }

            //4. log zone
            if (mapLabel.containsKey("Zone")) {
                String strLogZone = XmlDevice.getLabelResult(mapLabel.get("Zone"));
                if (!TextUtils.isEmpty(strLogZone)) {
                    TextView tvLogZone = holderLog.getLogZoneView();
                    tvLogZone.setText(strLogZone);
                }
            }

        } else if (type == 26) {

            // Did and Ip are each passed through XmlDevice.getStrResult before display; a missing
            // key leaves that text as the layout defines it.
            convertView = m_inflater.inflate(R.layout.item_ma_search_dev, null);

            TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
            TextView tvDid = (TextView) convertView.findViewById(R.id.tv_did);

            HashMap<String, String> mapLabel = m_listXmlParam.get(position).getMapLabel();

            //1.DID
            if (mapLabel.containsKey("Did")) {
                String strDid = mapLabel.get("Did");
                strDid = XmlDevice.getStrResult(strDid);
                tvDid.setText(strDid);
            }

            //2.IP
            if (mapLabel.containsKey("Ip")) {
                String strIp = mapLabel.get("Ip");
                strIp = XmlDevice.getStrResult(strIp);
                tvIp.setText(strIp);
            }

            // The button and the surrounding info layout both send CMD_CLICK_INFO with the row
            // index from their tags and a null string, so the listener cannot tell which one was
            // tapped.
            Button btnInfo = (Button) convertView.findViewById(R.id.btn_info);
            btnInfo.setTag(position);
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nPosition = (Integer) v.getTag();
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, nPosition, null);
                    }
                }
            });

            LinearLayout layoutInfo = (LinearLayout) convertView.findViewById(R.id.layout_info);
            layoutInfo.setTag(position);
            layoutInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int nPosition = (Integer) v.getTag();
                    if (m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, nPosition, null);
                    }
                }
            });

        } else if (type == 20) {

            // Shows two title and content pairs from the entry, numbered from 1, plus an optional
            // area tip and an optional weekday strip.
            convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);

            TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tvTitleDownload = (TextView) convertView.findViewById(R.id.tv_title_download);
            TextView tvContentDownload = (TextView) convertView.findViewById(R.id.tv_content_sub);
            TextView tvTip = (TextView) convertView.findViewById(R.id.tv_tip);

            tvNum.setText(String.valueOf(position + 1));
            tvTitle.setText(m_listXmlParam.get(position).getTitle());
            tvContent.setText(XmlDevice.getLabelResult(m_listXmlParam.get(position).getContent()));

            tvTitleDownload.setText(m_listXmlParam.get(position).getTitle2());
            tvContentDownload.setText(XmlDevice.getLabelResult(m_listXmlParam.get(position).getContent2()));

            // Each character of the area string stands for one area by index: index 3 is area 1,
            // down to index 0, which is area 4.
            String strMaxArea = m_listXmlParam.get(position).getDevArea();
            if (!TextUtils.isEmpty(strMaxArea)) {
                tvTip.setVisibility(View.VISIBLE);
                StringBuilder sbTipDisplay = new StringBuilder();
                sbTipDisplay.append(m_context.getString(R.string.max_area) + " ");

                char[] chars = strMaxArea.toCharArray();
                // Walking indices from the end lists areas in ascending order. Indices past 3
                // match no case and are skipped, and a shorter string only visits the indices it
                // has. For "0101" the loop appends "1 ," then "3 ,", giving the max-area label
                // followed by " 1 ,3 ,".
                for (int i = chars.length - 1; i >= 0; i--) {
                    switch (i) {
                        case AREA_4_INDEX:
                            if (chars[0] == CHAR_SELECTED_AREA) {
                                sbTipDisplay.append("4 ,");
                            }
                            break;
                        case AREA_3_INDEX:
                            if (chars[1] == CHAR_SELECTED_AREA) {
                                sbTipDisplay.append("3 ,");
                            }
                            break;
                        case AREA_2_INDEX:
                            if (chars[2] == CHAR_SELECTED_AREA) {
                                sbTipDisplay.append("2 ,");
                            }
                            break;
                        case AREA_1_INDEX:
                            if (chars[3] == CHAR_SELECTED_AREA) {
                                sbTipDisplay.append("1 ,");
                            }
                            break;

                    }
                }
                // A trailing comma is cut off, so the "0101" example ends as "... 1 ,3 " with its
                // last space kept. With no area selected the text ends in a space and is left
                // alone.
                String strDisplay = sbTipDisplay.toString();
                int nSpaceIndex = strDisplay.lastIndexOf(",");
                if (nSpaceIndex == strDisplay.length() - 1) {
                    strDisplay = strDisplay.substring(0, strDisplay.length() - 1);
                }
                tvTip.setText(strDisplay);
            }

            // A non-empty week string shows the weekday strip. The string must hold at least seven
            // characters because indexes 0 through 6 are read; any further characters are ignored.
            if (!TextUtils.isEmpty(m_listXmlParam.get(position).getWeek())) {
                convertView.findViewById(R.id.ll_week).setVisibility(View.VISIBLE);

                TextView tvSun = (TextView) convertView.findViewById(R.id.tv_sun);
                TextView tvMon = (TextView) convertView.findViewById(R.id.tv_mon);
                TextView tvTues = (TextView) convertView.findViewById(R.id.tv_tues);
                TextView tvWed = (TextView) convertView.findViewById(R.id.tv_wed);
                TextView tvThur = (TextView) convertView.findViewById(R.id.tv_thur);
                TextView tvFri = (TextView) convertView.findViewById(R.id.tv_fri);
                TextView tvSat = (TextView) convertView.findViewById(R.id.tv_sat);

                String strWeek = m_listXmlParam.get(position).getWeek();
                boolean[] isSelect7 = new boolean[7];

                char[] chars = strWeek.toCharArray();
                for (int i = 0; i < isSelect7.length; i++) {
                    isSelect7[i] = chars[i] == '1';
                }
                // week string runs from Saturday down to Sunday
                TextView[] tv7 = {tvSat, tvFri, tvThur, tvWed, tvTues, tvMon, tvSun};

                // Each '1' marks its day selected. For example, "1000001" selects Saturday (index
                // 0) and Sunday (index 6), following the reversed order of tv7.
                for (int i = 0; i < isSelect7.length; i++) {

                    if (isSelect7[i]) {
                        tv7[i].setSelected(true);
                    } else {
                        tv7[i].setSelected(false);
                    }
                }
            }

        } else {
            // Any other type gets a plain title row with no content and is marked type 1.
            m_listXmlParam.get(position).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvTitle.setText(m_listXmlParam.get(position).getOptionName());
        }

        return convertView;
    }

    /**
     * Builds a single-row view from the flag, which is the first comma field of the text before
     * '|'. Branches are tested in order, so a flag that fails its condition falls through: S32
     * without the number-page flag, and STR without full display or type 25, both reach the final
     * generic row showing the raw value. Every branch except the type 25 STR one records a type
     * code on the entry, so that entry keeps reaching that branch on later renders. Each branch
     * inflates a new view.
     */
    private View displayTwoParaOneRow(final String[] typeAndValue, final int nCurrentType
            , final int listPosition, View convertView, final String strName) {

        String[] typeFields = typeAndValue[0].split(",");
        String strFlag = typeFields[0];

        // MAC is shown raw here; only the two-row path reformats it through DataFormatConvert.
        if (strFlag.equals("MAC")) {
            // MAC
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("BOL")) {

            //BOL
            m_listXmlParam.get(listPosition).setType(2);
            // Rows marked type 2 show a toggle instead of text. It is set checked only when the
            // value is exactly "T", and a missing value leaves the switch in its default state.
            convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());
            SlipButton sb = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);
            if (typeAndValue.length == 2) {
                sb.setCheck(typeAndValue[1].equals("T"));
            }
            // The position is read from the tag inside the listener. The callback receives "BOL|T"
            // or "BOL|F", the same form as the stored XML value.
            sb.setTag(listPosition);
            sb.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {

                    int nPosition = (Integer) v.getTag();

                    if (checkState) {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, nPosition, "BOL|T");
                        }
                    } else {
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(CMD_SLBUTTON, nPosition, "BOL|F");
                        }
                    }
                }
            });

        } else if (strFlag.equals("NEA")) {

            //NEA
            m_listXmlParam.get(listPosition).setType(7);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());
            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }
            // NEA rows always hide the next arrow, whatever the edit mode.
            ivNext.setVisibility(View.INVISIBLE);

        } else if (strFlag.equals("PWD")) {

            // PWD
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }
            // The password input type makes the TextView mask the value's characters instead of
            // showing them plainly.
            tvContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        } else if (strFlag.equals("TYP")) {

            // TYP
            m_listXmlParam.get(listPosition).setType(3);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            // A missing or non-numeric value falls back to index 0, which shows the first selector
            // name; the shown index is also saved with setSelPosition.
            int nIndex = 0;
            try {
                if (typeAndValue.length == 2) {
                    nIndex = Integer.parseInt(typeAndValue[1]);
                }
            } catch (NumberFormatException e) {

            }

            if (m_listXmlParam.get(listPosition).getSelectorNames() != null
                    && nIndex < m_listXmlParam.get(listPosition).getSelectorNames().length) {

                tvContent.setText(m_listXmlParam.get(listPosition).getSelectorNames()[nIndex]);
                m_listXmlParam.get(listPosition).setSelPosition(nIndex);
            }

        } else if (strFlag.equals("ENU")) {

            // ENU
            m_listXmlParam.get(listPosition).setType(30);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);

            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            // ENU reads the entry's whole XML value rather than the split part. It shows an item
            // only when the selected position lies within the item array.
            String strValue = m_listXmlParam.get(listPosition).getXmlVal();
            String[] strItems = XmlDevice.getEnumResultArray(strValue);
            int nPos = XmlDevice.getEnumSelectPos(strValue);
            if (strItems != null && nPos < strItems.length && nPos >= 0) {
                tvContent.setText(strItems[nPos]);
            }

        } else if (strFlag.equals("DTA")) {

            //DTA
            m_listXmlParam.get(listPosition).setType(15);
            // DTA rows use the full-display layout with no next arrow, and their value goes
            // through StringUtil.formatDateTime.
            convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                String strDateTime = StringUtil.formatDateTime(typeAndValue[1]);
                tvContent.setText(strDateTime);
            }

        } else if ((strFlag.equals("S32") && m_bIsNumberPage)
                || strFlag.equals("NUM")) {

            //S32 or NUM
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);

            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {

                // With a scale, the integer is shown as a decimal. The quotient and remainder by
                // the scale are made positive, and the remainder is zero-padded to the digit count
                // of scale minus one. For scale 100, 1234 gives "12.34" and 5 gives "0.05". The
                // sign is taken from the raw value because -5 / 100 is 0 in integer division, so
                // -5 shows "-0.05".
                if (m_listXmlParam.get(listPosition).isNumScale()) {
                    int nNumScale = m_listXmlParam.get(listPosition).getNumScale();
                    // Requires the value to be integer text and the scale to be nonzero; otherwise
                    // parseInt or the division throws.
                    int nNumValue = Integer.parseInt(typeAndValue[1]);
                    int iL = Math.abs(nNumValue / nNumScale);
                    int iR = Math.abs(nNumValue % nNumScale);
                    String strR = String.valueOf(iR);
                    // For scale 1000 the width is 3, the length of "999".
                    while (strR.length() < String.valueOf(Math.abs(nNumScale) - 1).length()) {
                        strR = "0" + strR;
                    }
                    String strDisplay = (nNumValue < 0 ? "-" : "") + String.valueOf(iL) + "." + strR;
                    tvContent.setText(strDisplay);

                } else {
                    tvContent.setText(typeAndValue[1]);
                }
            }

        } else if (strFlag.equals("HMA")) {

            //HMA
            m_listXmlParam.get(listPosition).setType(18);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            // HMA rows never show the next arrow, whatever the edit mode.
            ivNext.setVisibility(View.INVISIBLE);

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());
            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("STR") && m_bIsDisplayFull) {

            //only STR
            m_listXmlParam.get(listPosition).setType(1);
            // Reached only when full display is on; otherwise STR continues to the type 25 test
            // and then to the generic row.
            convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("UTF")) {

            //UTF
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);

            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                // The value is passed with the "UTF-8" charset name to
                // StringUtil.HexStringToFormatCode, and the result is shown. The GBA branch does
                // the same with "GB2312".
                String strDateTransfer = StringUtil.HexStringToFormatCode(typeAndValue[1], "UTF-8");
                tvContent.setText(strDateTransfer);
            }

        } else if (strFlag.equals("GBA")) {

            //GBA
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                String strDateTransfer = StringUtil.HexStringToFormatCode(typeAndValue[1], "GB2312");
                tvContent.setText(strDateTransfer);
            }

        } else if (strFlag.equals("STR") && nCurrentType == 25) {

            //Only STR and no title
            convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setVisibility(View.GONE);

            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("BIT")) {

            //BIT
            m_listXmlParam.get(listPosition).setType(21);
            // Type 21 rows show only the title; the value is never displayed.
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            // this item's content is not displayed
            tvContent.setVisibility(View.GONE);
            tvContent.setText("");

        } else {
            // Catch-all for flags not matched above, including S32 off the number page and STR
            // outside full display and type 25. The raw value is shown under the title.
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());
            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }
        }
        return convertView;
    }

    /**
     * Builds a two-line title-and-content row for display type 101. The two-row layout is inflated
     * before branching, so most branches fill its views. UTF and GBA instead inflate the one-row
     * edit layout and rebind both views to it. Compared with the one-row path, MAC is reformatted
     * through DataFormatConvert, BOL shows yes or no text without setting a type, NUM shows the
     * number unscaled, and STR has no special cases.
     */
    private View displayTwoParaTwoRow(final String[] typeAndValue, int nCurrentType, final int listPosition,
                                      View convertView, final String strName) {

        String[] typeFields = typeAndValue[0].split(",");
        String strFlag = typeFields[0];

        // TWO_TEXT_ROW
        convertView = m_inflater.inflate(R.layout.item_two_row_text, null);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

        if (strFlag.equals("MAC")) {
            // MAC
            m_listXmlParam.get(listPosition).setType(1);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                // DataFormatConvert receives the entry's whole XML value, not typeAndValue[1],
                // because it needs the flag to pick a format. For example, "MAC|aa.bb.cc.dd.ee.ff"
                // shows as "aa-bb-cc-dd-ee-ff".
                tvContent.setText(DataFormatConvert(m_listXmlParam.get(listPosition).getXmlVal()));
            }

        } else if (strFlag.equals("BOL")) {

            //BOL
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            // Only the exact value "T" reads as yes. Any other second part shows no, and a missing
            // part leaves the content unset.
            if (typeAndValue.length == 2) {
                if (typeAndValue[1].equals("T")) {
                    tvContent.setText(m_context.getString(R.string.all_yes));
                } else {
                    tvContent.setText(m_context.getString(R.string.all_no));
                }
            }

        } else if (strFlag.equals("NEA")) {

            //NEA
            m_listXmlParam.get(listPosition).setType(7);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("PWD")) {

            // PWD
            m_listXmlParam.get(listPosition).setType(1);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

            tvContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        } else if (strFlag.equals("TYP")) {

            // TYP
            m_listXmlParam.get(listPosition).setType(3);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            // Same selector lookup as the one-row TYP branch, including the fallback to index 0.
            int nIndex = 0;
            try {
                if (typeAndValue.length == 2) {
                    nIndex = Integer.parseInt(typeAndValue[1]);
                }
            } catch (NumberFormatException e) {

            }

            if (m_listXmlParam.get(listPosition).getSelectorNames() != null
                    && nIndex < m_listXmlParam.get(listPosition).getSelectorNames().length) {

                tvContent.setText(m_listXmlParam.get(listPosition).getSelectorNames()[nIndex]);
                m_listXmlParam.get(listPosition).setSelPosition(nIndex);
            }

        } else if (strFlag.equals("DTA")) {

            //DTA
            m_listXmlParam.get(listPosition).setType(15);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                String strDate = StringUtil.formatDateTime(typeAndValue[1]);
                tvContent.setText(strDate);
            }

        } else if ((strFlag.equals("S32") && m_bIsNumberPage)
                || strFlag.equals("NUM")) {

            //S32 or NUM
            m_listXmlParam.get(listPosition).setType(1);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                // The scale setting is not applied in this layout; the stored integer is shown as
                // is.
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("HMA")) {

            //HMA
            m_listXmlParam.get(listPosition).setType(18);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }

        } else if (strFlag.equals("BIT")) {

            //BIT
            m_listXmlParam.get(listPosition).setType(21);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            // this item's content is not displayed
            tvContent.setVisibility(View.GONE);
            tvContent.setText("");

        } else if (strFlag.equals("UTF")) {

            //UTF
            m_listXmlParam.get(listPosition).setType(1);
            // This branch swaps to the one-row edit layout, so the title and content views are
            // fetched again from the new view. Writing to the earlier ones would change a view
            // that is never returned.
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                String strDateTransfer = StringUtil.HexStringToFormatCode(typeAndValue[1], "UTF-8");
                tvContent.setText(strDateTransfer);
            }

        } else if (strFlag.equals("GBA")) {

            //GBA
            m_listXmlParam.get(listPosition).setType(1);
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            ImageView ivNext = (ImageView) convertView.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }

            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);

            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                String strDateTransfer = StringUtil.HexStringToFormatCode(typeAndValue[1], "GB2312");
                tvContent.setText(strDateTransfer);
            }

        } else {
            // Unmatched flags, including S32 off the number page, show the raw value under the
            // title and are marked type 1.
            m_listXmlParam.get(listPosition).setType(1);
            tvTitle.setText(m_listXmlParam.get(listPosition).getOptionName());

            if (typeAndValue.length == 2) {
                tvContent.setText(typeAndValue[1]);
            }
        }
        return convertView;
    }

    public void setSelectors(String[] strSelectors) {
    }


    /**
     * Holder stored as a switch row's tag so a recycled type 14 row can skip repeated lookups.
     * Each getter finds its child view once and keeps it.
     */
    public class SwitchViewCache {
        private View baseView;
        private TextView tipView;
        private TextView nameView;
        private ImageView statusView;
        private SlipButton buttonView;

        public SwitchViewCache(View base) {
            this.baseView = base;
        }

        /**
         * Looks up tv_status on first use and returns the cached view afterwards; the other
         * getters follow the same pattern.
         */
        public TextView getStatusTextView() {
            if (tipView == null) {
                tipView = (TextView) baseView.findViewById(R.id.tv_status);
            }
            return tipView;
        }

        public TextView getTitleView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_name);
            }
            return nameView;
        }

        public ImageView getStatusView() {
            if (statusView == null) {
                statusView = (ImageView) baseView.findViewById(R.id.iv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (buttonView == null) {
                buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
            }
            return buttonView;
        }
    }

    /**
     * Holder stored as the tag of type 19 rows. It works with either of the two layouts as long as
     * each contains these ids.
     */
    public class ViewCacheLog {
        private View baseView;
        private TextView tvLogId;
        private TextView tvLogTime;
        private TextView tvLogEvent;
        private TextView tvLogZone;
        private TextView tvLogArea;

        public ViewCacheLog(View base) {
            this.baseView = base;
        }

        /**
         * Looked up on the first call, then returned from the field.
         */
        public TextView getLogIdView() {
            if (tvLogId == null) {
                tvLogId = (TextView) baseView.findViewById(R.id.tv_log_id);
            }
            return tvLogId;
        }

        public TextView getLogTimeView() {
            if (tvLogTime == null) {
                tvLogTime = (TextView) baseView.findViewById(R.id.tv_log_time);
            }
            return tvLogTime;
        }

        public TextView getLogEventView() {
            if (tvLogEvent == null) {
                tvLogEvent = (TextView) baseView.findViewById(R.id.tv_log_event);
            }
            return tvLogEvent;
        }

        public TextView getLogZoneView() {
            if (tvLogZone == null) {
                tvLogZone = (TextView) baseView.findViewById(R.id.tv_log_zone);
            }
            return tvLogZone;
        }

        public TextView getLogAreaView() {
            if (tvLogArea == null) {
                tvLogArea = (TextView) baseView.findViewById(R.id.tv_log_area);
            }
            return tvLogArea;
        }
    }
}

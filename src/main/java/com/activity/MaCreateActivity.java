/*
 * Creates a new stored account or edits an existing one. onCreate reads the ACCOUNT_TYPE and
 * ACCOUNT_EDIT extras; a positive edit ID fills the form from that database row, and the save
 * button then updates the row instead of inserting a new one. The scan button starts
 * MaCaptureActivity in ACTIVITY_CREATE_ACCOUNT mode, and onActivityResult copies the returned ID,
 * password, IP and port into the form.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.database.MaDataBase;
import com.cyrevik.R;
import com.tech.struct.StructAccount;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.SharedPreferencesUtil;

/**
 * 功能：创建/编辑账号
 */
public class MaCreateActivity extends Activity {
    private EditText m_edtAccount;  // 账号名输入框
    private EditText m_edtId;
    private EditText m_edtIp;
    private EditText m_edtPort;
    private EditText m_edtUid;
    private EditText m_edtPsw;  // 密码输入框
    private MaDataBase m_dataBase;  // 数据库
    private int m_s32Type;  // 0,局域网;1,平台
    /**
     * Database row ID to edit; 0, the default when the extra is missing, means a new account.
     */
    private int m_s32Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_ma_create);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_dataBase = new MaDataBase(this);
        // Makes sure the account table exists before the fetch, update or insert below.
        if (!m_dataBase.isTableExist(MaDataBase.TABLE_ACCOUNT)) {
            m_dataBase.createTableAccount();
        }

        Intent intent = getIntent();
        m_s32Type = intent.getIntExtra("ACCOUNT_TYPE", 0);
        m_s32Id = intent.getIntExtra("ACCOUNT_EDIT", 0);

        // 扫码
        ButtonUtil.setButtonListener(this, R.id.btn_scan_code, m_onClickListener);
        LinearLayout llAccount = (LinearLayout) findViewById(R.id.layout_account);
        LinearLayout llID = (LinearLayout) findViewById(R.id.layout_id);
        LinearLayout llPsw = (LinearLayout) findViewById(R.id.layout_psw);
        LinearLayout llIp = (LinearLayout) findViewById(R.id.layout_ip);
        LinearLayout llPort = (LinearLayout) findViewById(R.id.layout_port);
        LinearLayout llUid = (LinearLayout) findViewById(R.id.layout_uid);
        m_edtAccount = (EditText) findViewById(R.id.edt_account);
        m_edtId = (EditText) findViewById(R.id.edt_id);
        m_edtPsw = (EditText) findViewById(R.id.edt_psw);
        m_edtIp = (EditText) findViewById(R.id.edt_ip);
        m_edtPort = (EditText) findViewById(R.id.edt_port);
        m_edtUid = (EditText) findViewById(R.id.edt_uid);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        llAccount.setVisibility(View.VISIBLE);
        llPsw.setVisibility(View.VISIBLE);

        // Type 1 hides the port and UID rows in both the edit and the new-account case.
        if(m_s32Type == 1){
            tvTitle.setText(getString(R.string.login_title_platform));
            llPort.setVisibility(View.GONE);
            llUid.setVisibility(View.GONE);
        }

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);   // 返回
        Button btnOK = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        btnOK.setText(R.string.all_save);
        btnOK.setVisibility(View.VISIBLE);  // 完成

        if (m_s32Id > 0) {
            Cursor cursor = m_dataBase.fetchAccountData(m_s32Id);
            // Column values are read straight from the cursor that fetchAccountData returns,
            // without moving it first.
            m_edtAccount.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
            m_edtId.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
            m_edtPsw.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
            m_edtIp.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
            // The port column is an int and is turned into text for the input box.
            m_edtPort.setText(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)) + "");
            m_edtUid.setText(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));
        }else if(m_s32Type == 1){
            m_edtAccount.setText(getString(R.string.login_account));
            m_edtId.setText("");
            m_edtIp.setText(SharedPreferencesUtil.getLoginIp());
            m_edtPort.setText("18034");
            llPort.setVisibility(View.GONE);
            llUid.setVisibility(View.GONE);
        }
    }

    // 管理按钮事件
    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:    // 返回
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);    // 开闭动画
                    break;
                case R.id.btn_right:    // 完成
                    String id = m_edtId.getText().toString();
                    String password = m_edtPsw.getText().toString();
                    String ip = m_edtIp.getText().toString();
                    // ID, password and IP are required; the account name, port and UID may be
                    // empty.
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)||TextUtils.isEmpty(ip)){
                        ToastUtil.showToastTips(R.string.all_content_null);
                        return;
                    }
                    StructAccount account = new StructAccount();
                    account.setAccount(m_edtAccount.getText().toString());
                    account.setId(id);
                    account.setPsw(password);
                    // Every account saved here is marked to be remembered.
                    account.setRemember(1);
                    account.setType(m_s32Type);
                    account.setIp(ip);
                    // An empty port is stored as 0. "8080" becomes 8080, while "80a" or a value
                    // outside the int range shows a format tip and nothing is saved.
                    if (m_edtPort.getText().toString().equals("")){
                        account.setPort(0);
                    }else {
                        // Non-numeric port text is rejected with a tip and nothing is saved.
                        try {
                            account.setPort(Integer.valueOf(m_edtPort.getText().toString()));
                        } catch (NumberFormatException e) {
                            ToastUtil.showToastTips(R.string.all_set_format_err);
                            return;
                        }
                    }
                    account.setUid(m_edtUid.getText().toString());
                    // 更新数据库
                    if (m_s32Id > 0) {
                        m_dataBase.updateAccountData(m_s32Id, account);
                    } else {
                        m_dataBase.insertAccountData(account);
                    }
                    // The saved IP becomes the default IP for the next new type 1 account, as read
                    // in onCreate.
                    if(m_s32Type == 1){
                        SharedPreferencesUtil.saveLoginIp(ip);
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);    // 开闭动画
                    break;
                //扫码添加账户
                case R.id.btn_scan_code:
                    Intent intent = new Intent(MaCreateActivity.this, MaCaptureActivity.class);
                    intent.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_CREATE_ACCOUNT);
                    // The button ID is used as the request code, but onActivityResult does not
                    // check it.
                    startActivityForResult(intent, R.id.btn_scan_code);
                    //开闭动画
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回扫码界面
        if (resultCode == RESULT_OK){
            m_edtId.setText(data.getStringExtra("Id"));
            m_edtPsw.setText(data.getStringExtra("Pwd"));
            m_edtIp.setText(data.getStringExtra("Ip"));
            m_edtPort.setText(data.getStringExtra("Port"));

        }
    }

}

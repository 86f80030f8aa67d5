/*
 * Lists the files of the local video directory and plays them: .mp4 files open in PlayMP4Activity,
 * and any other file plays in the RealView placed above the list, with its audio opened after a
 * short delay. Setup in init only runs after storage permission is granted, and a refusal closes
 * the screen. m_filePaths and m_fileNames are filled together from one directory listing, so one
 * index names the same file in both. Files can be removed one at a time by long press and a
 * confirm dialog, or several at once in select mode, after which the lists are reloaded from disk.
 */
package com.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenratro.PlayMP4Activity;
import com.cyrevik.R;
import com.tech.struct.StructNetInfo;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.util.ViewUtil;
import com.view.RealView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MaLocalVideoActivity extends MaBaseActivity implements View.OnClickListener, PermissionInterface {
    private AdapterReplay m_adapter;
    private LinearLayout g_layoutVideo;
    /**
     * Parallel lists built from the same listing; every add or remove has to touch both so an
     * index keeps pointing at one file.
     */
    private ArrayList<String> m_filePaths;
    private ArrayList<String> m_fileNames;
    /**
     * Created in init, so it stays null if permission is refused; onDestroy checks for that.
     */
    private RealView m_realView; //视频播放控件
    /**
     * Opens audio on the player; it is posted with a delay after playback starts and removed again
     * before a stop, a new file or a manual audio toggle, so a pending run cannot reopen audio
     * afterwards.
     */
    private final Runnable m_openAudioRunnable = new Runnable() {
        @Override
        public void run() {
            if (m_realView != null) {
                m_realView.openAudio();
            }
        }
    };

    private ImageView m_ivAudio;
    private PermissionHelper m_permissionHelper;

    private ImageView m_ivDelete;
    private Button m_btnBack;
    private Button m_btnCancel;
    private Button m_btnDelete;

    /**
     * Selected row positions for multi-delete; emptied each time select mode is entered.
     */
    private List<Integer> m_listSelectedPicsIndex;

    /**
     * When true, taps toggle selection, long presses do nothing and rows show their marks.
     */
    private boolean m_bIsSelectState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set at once, but the player and list wait for the permission callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_local_video);

        m_permissionHelper = new PermissionHelper(this, this);
        m_permissionHelper.requestPermissions();
    }

    //创建播放控件
    private void createVideoView() {
        // Needs g_layoutVideo, so init has to find that layout first; the player is added filling
        // the whole container.
        m_realView = new RealView(this, 0);
        m_realView.setNetInfo(new StructNetInfo());
        m_realView.setDownLoadMode();
        m_realView.setShowBorder(false);
        g_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        // The pending audio task is removed first so it cannot run on a player that is being
        // stopped.
        if (m_realView != null) {
            m_realView.removeCallbacks(m_openAudioRunnable);
            m_realView.closeAudio();
            m_realView.stopPlayLocalFile();
        }

        super.onDestroy();
    }

    /**
     * 选择/取消删除视频
     */
    private void imageSelectedState(View view, Integer position) {
        // Flips one row's selection and swaps its mark in place.
        ImageView ivImageSelectedState = (ImageView) view.findViewById(R.id.iv_selected);

        if (m_listSelectedPicsIndex.contains(position)) {
            ivImageSelectedState.setImageResource(R.drawable.image_no_selected);
            // position is an Integer, so remove takes that value out of the list rather than the
            // element at that index.
            m_listSelectedPicsIndex.remove(position);
        } else {
            ivImageSelectedState.setImageResource(R.drawable.image_selected);
            m_listSelectedPicsIndex.add(position);
        }
    }

    /**
     * Builds the rows from m_fileNames; getItem returns the position itself, not the name.
     */
    class AdapterReplay extends BaseAdapter {
        private LayoutInflater s_inflater;

        AdapterReplay(Context ctx) {
            s_inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return m_fileNames.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so nothing from
            // an earlier row carries over.
            View vw = s_inflater.inflate(R.layout.item_replay, null);
            TextView name = (TextView) vw.findViewById(R.id.tv_name);
            name.setText(m_fileNames.get(position));
            ImageView mImageView = (ImageView) vw.findViewById(R.id.iv_selected);
            // The mark shows only in select mode and is drawn from the selection list, so a
            // refresh keeps earlier choices.
            if (m_bIsSelectState) {
                mImageView.setImageResource(m_listSelectedPicsIndex.contains(position) ? R.drawable.image_selected : R.drawable.image_no_selected);
                mImageView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.GONE);
            }
            return vw;
        }

    }

    /**
     * 删除确认窗
     */
    public void delVideoDialog(final String fPath, final String fName) {
        // Asks before deleting one file; the message is the delete text followed by the file name
        // on a new line.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater.from(this);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.all_del) + "\n" + fName);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes through FileUtil, then removes the entries by value from both lists,
                // which stay in step because fPath and fName came from the same position.
                File file = new File(fPath);
                FileUtil.deleteFile(file);
                m_filePaths.remove(fPath);
                m_fileNames.remove(fName);
                m_adapter.notifyDataSetChanged();
                dialog.cancel();
            }

        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; nothing is deleted.
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /*初始化，打开窗口*/
    private void init() {
        // Runs once permission is granted: builds the player, loads the video directory and wires
        // the list, audio and toolbar handlers.
        setTitle(R.string.setting_local_video);
        setBackButton();

        g_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);

        ListView lvOnlineFile = (ListView) findViewById(R.id.lv_onlineFile);
        m_ivAudio = (ImageView) findViewById(R.id.iv_audio);
        createVideoView();

        m_filePaths = new ArrayList<>();
        m_fileNames = new ArrayList<>();

        File[] files = new File(FileUtil.getLocalVideoPath()).listFiles();
        // listFiles returns null when the directory cannot be read, and the lists then start
        // empty.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File fs = files[i];
                m_filePaths.add(fs.getPath());
                m_fileNames.add(fs.getName());
            }
        }

        m_adapter = new AdapterReplay(this);
        lvOnlineFile.setAdapter(m_adapter);
        lvOnlineFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_bIsSelectState) {
                    imageSelectedState(view, position);
                } else {
                    // Only names ending in .mp4 leave this screen; endsWith is case-sensitive, so
                    // every other name goes to the embedded player.
                    if ((m_fileNames.get(position).endsWith(".mp4"))) {
                        Intent it = new Intent(MaLocalVideoActivity.this, PlayMP4Activity.class);
                        it.putExtra("IT_DATA_KEY", m_filePaths.get(position));

                        startActivity(it);
                    } else {
                        if (m_realView != null) {
                            // The earlier file is fully stopped, including any pending audio task,
                            // before the new file starts.
                            m_realView.removeCallbacks(m_openAudioRunnable);
                            m_realView.closeAudio();
                            m_realView.stopPlayLocalFile();
                            m_realView.startPlayLocalFile(m_filePaths.get(position));
                            // The icon is set to open ahead of the delayed audio open.
                            m_ivAudio.setImageResource(R.drawable.replay_open_audio);

                            // Audio is opened 500 ms after playback starts, posted with a delay
                            // so the wait does not block the list.
                            m_realView.postDelayed(m_openAudioRunnable, 500);
                        }
                    }
                }
            }
        });
        lvOnlineFile.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside select mode a long press stops any playback and asks to delete that
                // row's file; in select mode it does nothing but still consumes the press.
                if (!m_bIsSelectState) {
                    if (m_realView.isPlay())
                        m_realView.stopPlayLocalFile();
                    delVideoDialog(m_filePaths.get(position), m_fileNames.get(position));
                }

                return true;
            }
        });

        m_ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending delayed open is cancelled so it cannot undo the user's choice; the
                // icon changes only when the open or close call reports success.
                m_realView.removeCallbacks(m_openAudioRunnable);
                if (!m_realView.isAudio()) {
                    if (m_realView.openAudio()) {
                        m_ivAudio.setImageResource(R.drawable.replay_open_audio);
                    }
                } else if (m_realView.closeAudio()) {
                    m_ivAudio.setImageResource(R.drawable.replay_close_audio);
                }
            }
        });

        m_btnBack = ButtonUtil.setButtonListener(this, R.id.btn_back, this);
        // btn_right serves as the delete button while select mode is on.
        m_btnDelete = ButtonUtil.setButtonListener(this, R.id.btn_right, this);
        m_btnDelete.setText(R.string.all_del);
        m_btnCancel = ButtonUtil.setButtonListener(this, R.id.btn_left, this);

        m_ivDelete = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, this);
        m_ivDelete.setImageResource(R.drawable.all_delete2);//选择模式
        m_ivDelete.setVisibility(View.VISIBLE);

        m_listSelectedPicsIndex = new ArrayList<>();
    }

    @Override
    public String[] getPermissions() {
        // Storage access is needed to list, play and delete the video files.
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {
        init();
    }

    @Override
    public void requestPermissionsFail() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper gets the first look at the results; only results it does not handle reach the
        // base class.
        if (m_permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                if (m_listSelectedPicsIndex.size() != 0) {
                    // Files are deleted by index into m_filePaths before the lists are rebuilt, so
                    // each index still names the row the user picked.
                    for (Integer listIndex : m_listSelectedPicsIndex) {
                        String path = m_filePaths.get(listIndex);
                        File file = new File(path);
                        FileUtil.deleteFile(file);
                    }

                    // Both lists are refilled from a fresh listing so rows and positions match
                    // what is left on disk.
                    m_filePaths.clear();
                    m_fileNames.clear();
                    File[] files = new File(FileUtil.getLocalVideoPath()).listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File fs = files[i];
                        m_filePaths.add(fs.getPath());
                        m_fileNames.add(fs.getName());
                    }

                    m_btnCancel.setVisibility(View.GONE);
                    m_btnBack.setVisibility(View.VISIBLE);
                    m_ivDelete.setVisibility(View.VISIBLE);
                    m_btnDelete.setVisibility(View.GONE);
                    // Back to browse mode; the selection list is not cleared here but is emptied
                    // when select mode is entered again.
                    m_bIsSelectState = false;
                    m_adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToastTips(R.string.image_gridview_select_item);
                }
                break;
            case R.id.btn_left:
                // Cancel leaves select mode without deleting anything.
                m_bIsSelectState = false;

                m_btnCancel.setVisibility(View.GONE);
                m_btnBack.setVisibility(View.VISIBLE);
                m_ivDelete.setVisibility(View.VISIBLE);
                m_btnDelete.setVisibility(View.GONE);

                m_adapter.notifyDataSetChanged();
                break;
            case R.id.iv_more:
                // Playback is stopped before select mode so the player is idle while files may be
                // deleted.
                if (m_realView.isPlay()) {
                    m_realView.stopPlayLocalFile();
                }

                m_btnBack.setVisibility(View.GONE);
                m_ivDelete.setVisibility(View.GONE);
                m_btnCancel.setVisibility(View.VISIBLE);
                m_btnCancel.setText(R.string.all_cancel);
                m_btnDelete.setVisibility(View.VISIBLE);

                m_bIsSelectState = true;
                // Select mode starts with nothing selected, and the refresh redraws every row with
                // its mark.
                m_listSelectedPicsIndex.clear();
                m_adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}

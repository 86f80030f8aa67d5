/*
 * Builds a single-choice list whose first row is the default sound and whose other rows come from
 * two media-store queries, internal storage first and then external. m_listPath is kept
 * index-aligned with the rows, so a tapped position maps straight to the path that is saved and
 * played. The saved path picks the row that is checked on open. At most one MediaPlayer is held in
 * m_mediaPlayer: each tap releases the previous one before starting another, and onPause releases
 * it when the screen is left.
 */
package com.activity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrevik.R;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警铃声设置：默认铃声（R.raw.beep，保存为空路径）或本机的闹钟、铃声、音乐文件之一。
 * The choice is saved with SharedPreferencesUtil.saveAlarmSoundPath as a file path, since
 * MaApplication.playAlarmVoice gives it to MediaPlayer.setDataSource(String); a tap also plays it once.
 */
public class MaSettingAlarmSoundActivity extends MaBaseActivity
{
    private final List<String> m_listPath = new ArrayList<String>();   // 与列表行对应，"" 为默认铃声
    /**
     * Null whenever no preview is held; stopSound puts it back to null after release.
     */
    private MediaPlayer m_mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_alarm_sound);
        setBackButton();
        setTitle(R.string.alarmsound_title);

        List<String> listTitle = new ArrayList<String>();
        listTitle.add(getString(R.string.alarmsound_default));
        // Index 0 pairs the default title with the empty path, which playSound turns into
        // R.raw.beep.
        m_listPath.add("");
        loadSounds(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, listTitle);
        // Internal runs first, so any path it lists is skipped when the external query returns it
        // again.
        loadSounds(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, listTitle);

        ListView lvSound = (ListView) findViewById(R.id.lv_alarm_sound);
        lvSound.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, listTitle));
        // A saved file that is no longer listed leaves no row checked.
        int s32Index = m_listPath.indexOf(SharedPreferencesUtil.getAlarmSoundPath());
        if (s32Index >= 0)
        {
            lvSound.setItemChecked(s32Index, true);
        }
        lvSound.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes m_listPath directly, which holds only because loadSounds
                // appends each title and its path together.
                SharedPreferencesUtil.saveAlarmSoundPath(m_listPath.get(position));
                playSound(m_listPath.get(position));
            }
        });
    }

    @Override
    protected void onPause()
    {
        // Stops the preview when the screen is left; a later tap creates a fresh player.
        stopSound();
        super.onPause();
    }

    // 读取媒体库中的闹钟、铃声和音乐（标题与文件路径）
    private void loadSounds(Uri uri, List<String> listTitle)
    {
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        // Takes rows flagged as alarm, ringtone or music, where any nonzero flag counts as set.
        String strSelection = MediaStore.Audio.Media.IS_ALARM + "!=0 OR " + MediaStore.Audio.Media.IS_RINGTONE
                + "!=0 OR " + MediaStore.Audio.Media.IS_MUSIC + "!=0";
        Cursor cursor = null;
        try
        {
            cursor = getContentResolver().query(uri, projection, strSelection, null,
                    MediaStore.Audio.Media.TITLE);
            // A null cursor ends the loop at once, leaving only the rows gathered so far.
            while (cursor != null && cursor.moveToNext())
            {
                // Column indexes follow projection: 0 is TITLE, 1 is DATA.
                String strPath = cursor.getString(1);
                // An empty path is skipped: it could not be played by path and would clash with
                // the default row's empty string.
                if (!TextUtils.isEmpty(strPath) && !m_listPath.contains(strPath))
                {
                    listTitle.add(cursor.getString(0));
                    m_listPath.add(strPath);
                }
            }
        }
        catch (SecurityException e)
        {
            // 无读取权限时只列出其余来源
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private void playSound(String strPath)
    {
        // Releasing first makes a quick second tap cut the first sound off instead of overlapping
        // it.
        stopSound();
        try
        {
            if (TextUtils.isEmpty(strPath))
            {
                // create prepares the player itself and returns null on failure, hence the null
                // check before start.
                m_mediaPlayer = MediaPlayer.create(this, R.raw.beep);
            }
            else
            {
                m_mediaPlayer = new MediaPlayer();
                m_mediaPlayer.setDataSource(strPath);
                // The synchronous prepare must follow setDataSource and come before start.
                m_mediaPlayer.prepare();
            }
            if (m_mediaPlayer != null)
            {
                m_mediaPlayer.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Releases a player left half set up, so m_mediaPlayer is null again after a failure.
            stopSound();
        }
    }

    private void stopSound()
    {
        if (m_mediaPlayer != null)
        {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }
}

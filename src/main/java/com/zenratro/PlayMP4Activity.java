/*
 * Plays a local video file whose path comes from the IT_DATA_KEY intent extra. onCreate gives the
 * path to the VideoView, attaches a MediaController for playback controls, seeks to the start and
 * begins playing at once.
 */
package com.zenratro;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.activity.MaBaseActivity;
import com.cyrevik.R;

public class PlayMP4Activity extends MaBaseActivity
{
	VideoView		mVideoView;
	MediaController	mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_frame);
		setBackButton();
		setTitle(R.string.setting_local_video);
		String filePath = getIntent().getStringExtra("IT_DATA_KEY");
		mVideoView = (VideoView) findViewById(R.id.video_view);
		
		mMediaController = new MediaController(this);
		mVideoView.setVideoPath(filePath);
		mVideoView.setMediaController(mMediaController);
		mVideoView.seekTo(0);
		mVideoView.requestFocus();
		mVideoView.start();
	}

}

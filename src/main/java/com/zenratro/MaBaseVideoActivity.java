/*
 * Abstract base for video-playing screens. Subclasses must implement the audio, device ID, name,
 * type and privacy methods. The other methods do nothing or return null, 0 or false, so a subclass
 * overrides only what it supports.
 */
package com.zenratro;

import com.activity.MaBaseFragmentActivity;

import glnk.media.GlnkPlayer;

import java.util.ArrayList;

public abstract class MaBaseVideoActivity extends MaBaseFragmentActivity
{
    public abstract void ctrlAudio(boolean open);
    public abstract String getDevId();
    public abstract String getDevName();
    public abstract long getDevType();
    public abstract boolean getDevPrivacy();
    public abstract void setDevPrivacy(boolean privacy);
	public abstract boolean isOpenAudio();
    
    public void setSelectCh(int ch) {        
    }
    public void videoShotScreen() {        
    }
    public void videoRecord() {        
    }
    public boolean isGSM() {
    	return false;
    }
    public int getSourceType(){
    	return 0;
    }
    public void startTalkback(){}
    public VideoBaseView getVideoView() { return null; }
    public GlnkPlayer getGlnkPlayer() { return null; }
    public int getVideoChs() { return 0; }
    /**
     * MaAlarmVideoInfoFragment passes this result to addAll, which throws on null, so any host of
     * that fragment must override it.
     */
    public ArrayList<StructAlarmInfo> getAlarmInfos() { return null; }
    public boolean isShareDev(){ return false; }

}

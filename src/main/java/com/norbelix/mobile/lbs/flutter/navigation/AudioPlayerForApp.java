/*
 * Implements the navigation TTS player interface without producing sound. It keeps only an enable
 * flag and a stream type, estimates durations from text length, and treats the remaining calls as
 * no-ops that report success.
 */
package com.norbelix.mobile.lbs.flutter.navigation;

import android.media.AudioManager;

import com.norbelix.mobile.lbs.navi.AudioPlayerForTTS;

class AudioPlayerForApp implements AudioPlayerForTTS {
    private static final String TAG = "TtsByApp";

    private boolean mEnableVoice = true;
    private int mStreamType = AudioManager.STREAM_MUSIC;

    @Override
    public int getDuration(String speakContent) {
        // The estimate is 250 per character plus 200, so a 10-character prompt gives 2700.
        return (speakContent.length() * 250 + 200);
    }

    @Override
    public boolean isVoicePromptEnable() {
        return mEnableVoice;
    }

    @Override
    public int playVoice(String speakContent, byte[] ttsData) {
        // Returns 0 while voice prompts are disabled and 1 otherwise; neither the text nor ttsData
        // is read.
        if (!mEnableVoice) return 0;
        return 1;
    }

    @Override
    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public void setVoicePromptEnable(boolean enable) {
        mEnableVoice = enable;
    }

    @Override
    public boolean addCustomResFile(int priority, String filePath) {
        return true;
    }

    @Override
    public void discardCurrentVoice() {

    }

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean setSpeakerRole(int role) {
        return true;
    }

    @Override
    public void setVoiceVolume(float fVolume) {

    }

    @Override
    public void stop() {

    }
}

package com.norbelix.mobile.lbs.navi;

/**
 * The app's player for the guidance prompts that QHNavi speaks.
 */
public interface AudioPlayerForTTS {
    /** How long the prompt takes to speak. */
    int getDuration(String speakContent);

    boolean isVoicePromptEnable();

    /** Plays a prompt with its synthesised audio; returns the player's status. */
    int playVoice(String speakContent, byte[] ttsData);

    void setStreamType(int streamType);

    void setVoicePromptEnable(boolean enable);

    boolean addCustomResFile(int priority, String filePath);

    void discardCurrentVoice();

    void init();

    void release();

    boolean setSpeakerRole(int role);

    void setVoiceVolume(float fVolume);

    void stop();
}

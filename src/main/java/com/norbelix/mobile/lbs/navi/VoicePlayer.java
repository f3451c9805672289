package com.norbelix.mobile.lbs.navi;

/**
 * QHNavi's voice: hands each prompt to the app's AudioPlayerForTTS. Without one, nothing is
 * played and prompts count as disabled.
 */
class VoicePlayer {
    private AudioPlayerForTTS player;

    void init(int category) {
        init(category, null);
    }

    void init(int category, AudioPlayerForTTS player) {
        this.player = player;
        if (player != null) {
            player.init();
        }
    }

    /** Returns 0 when the prompt is not played, otherwise the player's status. */
    int play(String text, byte[] audio) {
        return isEnabled() ? player.playVoice(text, audio) : 0;
    }

    int getDuration(String text) {
        return player == null ? 0 : player.getDuration(text);
    }

    boolean isEnabled() {
        return player != null && player.isVoicePromptEnable();
    }

    void setEnabled(boolean enable) {
        if (player != null) {
            player.setVoicePromptEnable(enable);
        }
    }

    boolean setSpeakerRole(int role) {
        return player != null && player.setSpeakerRole(role);
    }

    boolean addCustomRole(int role, String file) {
        return player != null && player.addCustomResFile(role, file);
    }

    void setVolume(float volume) {
        if (player != null) {
            player.setVoiceVolume(volume);
        }
    }

    void discardCurrentVoice() {
        if (player != null) {
            player.discardCurrentVoice();
        }
    }

    void release() {
        if (player != null) {
            player.release();
        }
    }
}

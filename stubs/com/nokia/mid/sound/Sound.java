// Stand-in for the Nokia UI API class com.nokia.mid.sound.Sound, which no registry serves: a
// plain stand-in for the phone's speaker. It keeps its state and gain and plays nothing; a sound
// counts as playing from play() until stop() or, when it does not loop forever, until its
// length has passed.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final long length;
    private int gain = 255;
    private boolean playing;
    private long end;

    /** A beep of the given frequency and length in milliseconds. */
    public Sound(int freq, long duration) {
        // The frequency is ignored here, while the Nokia Sound sounds a tone at it.
        length = duration;
    }

    /** A sound from WAV data or a Smart Messaging ringing tone. */
    public Sound(byte[] data, int type) {
        // A WAV lasts its data bytes over the byte rate of its header; a tone is taken as a second.
        length = type == FORMAT_WAV && data.length > 44
                ? (data.length - 44) * 1000L / Math.max(1, (data[28] & 255) | (data[29] & 255) << 8 | (data[30] & 255) << 16)
                : 1000;
    }

    /** Plays loop times; 0 plays until stop(). */
    public void play(int loop) {
        playing = true;
        end = loop == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + length * loop;
    }

    public void stop() {
        playing = false;
    }

    public int getState() {
        return playing && System.currentTimeMillis() < end ? SOUND_PLAYING : SOUND_STOPPED;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}

// Stand-in for the maker's sound codec com.juan.lib.voicecodec.VoiceSender (not served by any registry):
// sends a text as a sound wave. Its bytes are coded as tones (frequency-shift keying: a lead-in tone,
// then per bit, most significant first, one tone for 1 and another for 0), written as a 16-bit mono PCM
// WAV file and played.
package com.juan.lib.voicecodec;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VoiceSender {
    static final int ERROR_WRITE = -1;
    static final int ERROR_PLAY = -2;

    static final int SAMPLE_RATE = 44100;
    static final int BIT_SAMPLES = 882;          // 20 ms a bit
    static final int LEAD_SAMPLES = 4410;        // 100 ms lead-in
    static final int FREQ_LEAD = 1200, FREQ_0 = 2400, FREQ_1 = 3600;

    private static MediaPlayer playing;

    public interface SenderCallback {
        void onSucceed();

        void onError(int errorcode);
    }

    private final String wavPath;
    private final SenderCallback callback;

    /** context: the sending screen */
    public VoiceSender(Context context, String wavPath, SenderCallback callback) {
        this.wavPath = wavPath;
        this.callback = callback;
    }

    /** writes text's wave to wavPath and plays it; the callback hears when it has played or failed */
    public void sendText(String text) {
        try {
            writeWav(encode(text.getBytes("UTF-8")), wavPath);
        } catch (IOException e) {
            callback.onError(ERROR_WRITE);
            return;
        }
        stopPlaying();
        final MediaPlayer player = new MediaPlayer();
        playing = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
                callback.onSucceed();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release(mp);
                callback.onError(what);
                return true;
            }
        });
        try {
            player.setDataSource(wavPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            release(player);
            callback.onError(ERROR_PLAY);
        }
    }

    /** stops and releases the wave being played, if any */
    public static void stopPlaying() {
        MediaPlayer player = playing;
        if (player != null) {
            player.stop();
            release(player);
        }
    }

    private static void release(MediaPlayer player) {
        if (playing == player) {
            playing = null;
        }
        player.release();
    }

    /** 16-bit samples of the lead-in and of each bit of data */
    static short[] encode(byte[] data) {
        short[] pcm = new short[LEAD_SAMPLES + data.length * 8 * BIT_SAMPLES];
        int pos = tone(pcm, 0, LEAD_SAMPLES, FREQ_LEAD);
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                pos = tone(pcm, pos, BIT_SAMPLES, ((b >> bit) & 1) == 1 ? FREQ_1 : FREQ_0);
            }
        }
        return pcm;
    }

    private static int tone(short[] pcm, int pos, int count, int freq) {
        for (int i = 0; i < count; i++) {
            pcm[pos + i] = (short) (Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE) * 16000);
        }
        return pos + count;
    }

    static void writeWav(short[] pcm, String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(44 + pcm.length * 2);
        DataOutputStream out = new DataOutputStream(bytes);
        int dataSize = pcm.length * 2;
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));                 // PCM
        out.writeShort(Short.reverseBytes((short) 1));                 // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));           // byte rate
        out.writeShort(Short.reverseBytes((short) 2));                 // block align
        out.writeShort(Short.reverseBytes((short) 16));                // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
        for (short s : pcm) {
            out.writeShort(Short.reverseBytes(s));
        }
        OutputStream file = new FileOutputStream(path);
        try {
            bytes.writeTo(file);
        } finally {
            file.close();
        }
    }
}

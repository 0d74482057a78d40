package ChatClient;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Notify {

    private Clip clip;

    /**
     * Repeats a short tone until closeSound(). A machine without a sound device stays silent.
     */
    public synchronized void notifySound() {
        if (clip != null) {
            return;
        }
        // 0.3 s of an 880 Hz tone, then 0.7 s of silence, at 8000 samples a second
        byte[] tone = new byte[8000];
        for (int i = 0; i < 2400; i++) {
            tone[i] = (byte) (Math.sin(2 * Math.PI * 880 * i / 8000) * 100);
        }
        try {
            clip = AudioSystem.getClip();
            clip.open(new AudioFormat(8000, 8, 1, true, false), tone, 0, tone.length);
            clip.loop(Clip.LOOP_CONTINUOUSLY);
        } catch (Exception e) {
            Main.logwri.println("no sound: " + e);
            clip = null;
        }
    }

    public synchronized void closeSound() {
        if (clip != null) {
            clip.stop();
            clip.close();
            clip = null;
        }
    }
}

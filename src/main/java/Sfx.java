import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds. Each is a short run of square-wave tones, written as a WAV in memory and
 * started on a Player of its own; stopAll stops and closes every Player started since.
 */
public class Sfx {
   private static final int SAMPLE_RATE = 8000;
   private static final Vector players = new Vector();

   public static void playHit() {
      play(new int[]{880, 40});
   }

   public static void playFall() {
      play(new int[]{300, 80, 200, 80, 150, 120});
   }

   public static void playLaunch() {
      play(new int[]{600, 30, 900, 50});
   }

   public static void playBounce() {
      play(new int[]{1200, 30});
   }

   public static void playCheer() {
      play(new int[]{523, 120, 659, 120, 784, 120, 1047, 300});
   }

   public static void playWhistle() {
      play(new int[]{2000, 150, 2200, 150, 2000, 400});
   }

   public static void playFaceOff() {
      play(new int[]{1500, 200});
   }

   public static synchronized void stopAll() {
      for(int index = 0; index < players.size(); ++index) {
         Player player = (Player) players.elementAt(index);

         try {
            player.stop();
         } catch (Exception ignored) {
         }

         player.close();
      }

      players.removeAllElements();
   }

   /**
    * tones holds pairs of frequency in Hz and duration in ms. A machine without sound makes the
    * Player fail; the game goes on without the sound.
    */
   private static synchronized void play(int[] tones) {
      try {
         Player player = Manager.createPlayer(new ByteArrayInputStream(toWav(tones)), "audio/x-wav");
         players.addElement(player);
         player.start();
      } catch (Exception ignored) {
      }
   }

   /**
    * 8-bit unsigned mono PCM at 8 kHz behind the 44-byte RIFF header.
    */
   private static byte[] toWav(int[] tones) {
      int samples = 0;
      for(int index = 0; index < tones.length; index += 2) {
         samples += SAMPLE_RATE * tones[index + 1] / 1000;
      }

      byte[] wav = new byte[44 + samples];
      writeText(wav, 0, "RIFF");
      writeInt(wav, 4, 36 + samples, 4);
      writeText(wav, 8, "WAVEfmt ");
      writeInt(wav, 16, 16, 4);
      writeInt(wav, 20, 1, 2);
      writeInt(wav, 22, 1, 2);
      writeInt(wav, 24, SAMPLE_RATE, 4);
      writeInt(wav, 28, SAMPLE_RATE, 4);
      writeInt(wav, 32, 1, 2);
      writeInt(wav, 34, 8, 2);
      writeText(wav, 36, "data");
      writeInt(wav, 40, samples, 4);
      int position = 44;

      for(int index = 0; index < tones.length; index += 2) {
         int count = SAMPLE_RATE * tones[index + 1] / 1000;
         int halfPeriod = SAMPLE_RATE / tones[index] / 2;

         for(int sample = 0; sample < count; ++sample) {
            wav[position++] = (byte) ((sample / halfPeriod) % 2 == 0 ? 0xA0 : 0x60);
         }
      }

      return wav;
   }

   private static void writeText(byte[] data, int offset, String text) {
      for(int index = 0; index < text.length(); ++index) {
         data[offset + index] = (byte) text.charAt(index);
      }
   }

   private static void writeInt(byte[] data, int offset, int value, int size) {
      for(int index = 0; index < size; ++index) {
         data[offset + index] = (byte) (value >> 8 * index);
      }
   }
}

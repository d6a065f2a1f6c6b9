/*
 * Saves and restores the game's settings, progress and ranking tables as one fixed-size byte
 * record in a persistent store. loadProgress must run first: it creates the single store object
 * that save uses, then either decodes the stored record into the shared GameResources fields or,
 * when nothing is stored, writes defaults and saves them. encodeState and decodeState share one
 * layout: byte 0 packs the sound, difficulty and background flags, bytes 1 to 10 hold a level and
 * an int score for each of two modes, bytes 11 and 12 hold unlock and completion bits, and ranking
 * slots follow from byte 13.
 */
import jlyz.gameapi.util.PersistentStore;

public final class GameStorage extends PersistentStore {
   private static GameStorage instance = null;
   private static final int groupBytes;
   private static final int recordSize;
   private static final int slotsPerGroup;

   static {
      slotsPerGroup = GameResources.rankings[0].length;
      groupBytes = 8 * slotsPerGroup;
      recordSize = 13 + groupBytes * GameResources.rankings.length;
   }

   private GameStorage() {
      super("TrueColorMixing", 0, 0);
   }

   public static final void loadProgress() {
      if (instance == null) {
         instance = new GameStorage();
      }
      // A null result means no record is stored yet; the defaults are then saved at once so the
      // next start finds a record.
      byte[] state = instance.load();
      if (state == null) {
         reset();
         save();
      } else {
         decodeState(state);
      }
   }

   public static final void save() {
      byte[] state = encodeState();
      // Uses the store object made in loadProgress, so calling save before it throws a
      // NullPointerException.
      instance.save(state);
   }

   private static void reset() {
      GameResources.soundLevel = -1;
      GameResources.difficulty = 0;
      GameResources.backgroundOn = 1;
      GameResources.levelsReached[0] = 0;
      GameResources.highScores[0] = 0;
      GameResources.levelsReached[1] = 0;
      GameResources.highScores[1] = 0;
      for (int i = 0; i < 6; i++) {
         GameResources.unlocked[i] = false;
      }
      GameResources.difficultyDone[0] = false;
      GameResources.difficultyDone[1] = false;
      for (int i = 0; i < GameResources.rankings.length; i++) {
         for (int j = 0; j < GameResources.rankings[i].length; j++) {
            GameResources.rankings[i][j] = new LabeledCode(null, 0);
         }
      }
   }

   private static void decodeState(byte[] raw) {
      // A missing or short record is ignored and the values in memory stay as they were.
      if (raw == null || raw.length < recordSize) {
         return;
      }
      // Difficulty and the background switch keep only one bit each, so any value other than 0
      // or 1 is lost across a save.
      // Bit 0x10 marks that no sound level has been chosen yet, as -1 does in memory.
      GameResources.soundLevel = (raw[0] & 0x10) == 0x10 ? -1 : raw[0] & 3;
      GameResources.difficulty = (raw[0] & 0x4) >> 2;
      GameResources.backgroundOn = (raw[0] & 0x8) >> 3;
      // Levels reached are stored in one signed byte, so values outside -128 to 127 wrap.
      GameResources.levelsReached[0] = raw[1];
      GameResources.highScores[0] = readInt(raw, 2);
      GameResources.levelsReached[1] = raw[6];
      GameResources.highScores[1] = readInt(raw, 7);
      GameResources.unlocked[0] = (raw[11] & 0x1) == 0x1;
      GameResources.unlocked[1] = (raw[11] & 0x2) == 0x2;
      GameResources.difficultyDone[0] = (raw[11] & 0x4) == 0x4;
      GameResources.difficultyDone[1] = (raw[11] & 0x8) == 0x8;
      GameResources.unlocked[2] = (raw[12] & 0x1) == 0x1;
      GameResources.unlocked[3] = (raw[12] & 0x2) == 0x2;
      GameResources.unlocked[4] = (raw[12] & 0x4) == 0x4;
      GameResources.unlocked[5] = (raw[12] & 0x8) == 0x8;
      for (int i = 0; i < GameResources.rankings.length; i++) {
         readSlots(GameResources.rankings[i], slotsPerGroup,
                   raw, 13 + i * groupBytes);
      }
   }

   private static byte[] encodeState() {
      byte[] raw = new byte[recordSize];
      // Sound level -1 is stored as 3 plus the 0x10 flag, giving 0x13; sound level 2 with
      // difficulty 1 and background 1 gives 2 | 0x4 | 0x8 = 0x0E.
      raw[0] = (byte) ((GameResources.soundLevel & 3) |
         (GameResources.soundLevel < 0 ? 0x10 : 0) |
         (GameResources.difficulty << 2 & 0x4) |
         (GameResources.backgroundOn << 3 & 0x8));
      raw[1] = (byte) GameResources.levelsReached[0];
      writeInt(raw, GameResources.highScores[0], 2);
      raw[6] = (byte) GameResources.levelsReached[1];
      writeInt(raw, GameResources.highScores[1], 7);
      raw[11] = (byte) ((GameResources.unlocked[0] ? 0x1 : 0) |
         (GameResources.unlocked[1] ? 0x2 : 0) |
         (GameResources.difficultyDone[0] ? 0x4 : 0) |
         (GameResources.difficultyDone[1] ? 0x8 : 0));
      raw[12] =
         (byte) ((GameResources.unlocked[2] ? 0x1 : 0) |
            (GameResources.unlocked[3] ? 0x2 : 0) |
            (GameResources.unlocked[4] ? 0x4 : 0) |
            (GameResources.unlocked[5] ? 0x8 : 0));
      for (int i = 0; i < GameResources.rankings.length; i++) {
         writeSlots(GameResources.rankings[i], slotsPerGroup,
                    raw, 13 + i * groupBytes);
      }
      return raw;
   }

   /**
    * Each slot is eight bytes: up to four label bytes, ended early by a zero byte, then the int
    * code at slot offset + 4. A label with no bytes reads back as null text, so an empty string
    * and null both return as null.
    */
   private static void readSlots(LabeledCode[] dest, int slots,
                                 byte[] raw, int offset) {
      if (dest.length < slots ||
          raw.length < offset + slots * 8) {
         return;
      }
      for (int i = 0; i < slots; i++) {
         char[] labelChars = new char[4];
         int labelLen = 0;
         while (labelLen < 4 &&
            raw[offset + i * 8 + labelLen] != 0) {
            // Each byte becomes one char with sign extension, so only label bytes from 1 to 127
            // come back as the same characters.
            labelChars[labelLen] =
               (char) raw[offset + i * 8 + labelLen];
            labelLen++;
         }
         int code = readInt(raw, offset + i * 8 + 4);
         if (labelLen > 0) {
            dest[i] = new LabeledCode(new String(labelChars,
               0, labelLen), code);
         } else {
            dest[i] = new LabeledCode(null, code);
         }
      }
   }

   private static void writeSlots(LabeledCode[] src, int slots,
                                  byte[] raw, int offset) {
      if (src == null || src.length < slots ||
          raw.length < offset + slots * 8) {
         return;
      }
      for (int i = 0; i < slots; i++) {
         char[] labelChars = null;
         if (src[i].text != null) {
            labelChars = src[i].text.toCharArray();
         }
         // Labels are cut to their first four chars and each char keeps only its low eight bits;
         // shorter labels are padded with zero bytes, which also end the label on reading.
         for (int j = 0; j < 4; j++) {
            if (labelChars == null || j >= labelChars.length) {
               raw[offset + i * 8 + j] = 0;
            } else {
               raw[offset + i * 8 + j] = (byte) labelChars[j];
            }
         }
         writeInt(raw, src[i].code,
                  offset + i * 8 + 4);
      }
   }
}

/*
 * A message queued to a window: a type, an int value and an optional payload, plus a handled flag
 * the window's runner checks before removing it from the queue. The four system types are distinct
 * bits. Each message gets a serial number counting up from 1, which only toString uses, together
 * with a table of type names.
 */
package app;

import java.util.Hashtable;

public final class Message {
   public static final int MSG_SYS_KEYPRESSED           = 0x1;
   public static final int MSG_SYS_KEYREPEAED           = 0x2;
   public static final int MSG_SYS_MENUITEM_SELECTED    = 0x8;
   public static final int MSG_SYS_WND_DESTROY          = 0x10;

   private static int messageCount = 0;
   private static Hashtable typeNames = new Hashtable();

////////////////////////////////////////////////////////////////////////////////

   static {
      typeNames.put(new Integer(MSG_SYS_KEYPRESSED), "MSG_SYS_KEYPRESSED");
      typeNames.put(new Integer(MSG_SYS_KEYREPEAED), "MSG_SYS_KEYREPEAED");
      typeNames.put(new Integer(MSG_SYS_MENUITEM_SELECTED),
                    "MSG_SYS_MENUITEM_SELECTED");
      typeNames.put(new Integer(MSG_SYS_WND_DESTROY),
                    "MSG_SYS_WND_DESTROY");
   }

////////////////////////////////////////////////////////////////////////////////

   int serialNumber = ++messageCount;
   public int type;
   public int value;
   public Object payload;
   /**
    * The runner removes a message only once this is set; a message still unset stays first in the
    * queue and is handed to the window again.
    */
   boolean handled;

////////////////////////////////////////////////////////////////////////////////

   public Message(int type, int value, Object payload) {
      this.type = type;
      this.value = value;
      this.payload = payload;
      handled = false;
   }

   public final void markHandled() {
      handled = true;
   }

////////////////////////////////////////////////////////////////////////////////

   public final String toString() {
      // Types other than the four named ones keep this default text, including the type 4 used for
      // key releases.
      String typeName = "Unknown type or user define type.\n";
      switch (type) {
         case MSG_SYS_KEYPRESSED:
            typeName = (String) typeNames.get(new
               Integer(MSG_SYS_KEYPRESSED)) + "\n";
            break;
         case MSG_SYS_KEYREPEAED:
            typeName = (String) typeNames.get(new
               Integer(MSG_SYS_KEYREPEAED)) + "\n";
            break;
         case MSG_SYS_MENUITEM_SELECTED:
            typeName = (String) typeNames.get(new
               Integer(MSG_SYS_MENUITEM_SELECTED)) + "\n";
            break;
         case MSG_SYS_WND_DESTROY:
            typeName = (String) typeNames.get(new
               Integer(MSG_SYS_WND_DESTROY)) + "\n";
            break;
      }

      String details = "Message info:\nNo. " + serialNumber + "; type: " +
         typeName + "; val1: " + value + "; val2: " + payload + "\n";
      return details;
   }
}

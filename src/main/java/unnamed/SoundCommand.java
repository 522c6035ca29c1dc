/*
 * A command that plays a sound file through the engine host, with volume, looping and keep-current
 * options. Parsing needs a "sound" attribute, which is resolved against the view path and
 * preloaded at parse time. Any parse failure, such as a volume that is not a number, is logged and
 * returns false, even after the preload has already run.
 */
package unnamed;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class SoundCommand extends CommandData {
   public float volume;
   public boolean loop;
   public boolean keepCurrent;
   public String soundPath;

   public SoundCommand(ViewEngine engine) {
      super(engine);
      // Defaults that apply when an attribute is absent.
      volume = 1.0F;
      loop = false;
      keepCurrent = false;
   }

   @Override
   public void execute() {
      ((EngineManager)context.engineHost).playSoundFile(soundPath, volume, loop, keepCurrent);
   }

   @Override
   public boolean parse(XmlPullParser parser, String localname) {
      try {
         soundPath = parser.getAttributeValue(null, "sound");
         if(soundPath == null) {
            return false;
         }

         // The path is relative to the view's directory, so execute and the preload use the same
         // full path.
         soundPath = context.viewPath + soundPath;
         ((EngineManager) context.engineHost).preloadSound(soundPath);
         String vol = parser.getAttributeValue(null, "volume");
         if(vol != null) {
            volume = Float.parseFloat(vol);
         }

         String loopStr = parser.getAttributeValue(null, "loop");
         if(loopStr != null) {
            loop = Boolean.parseBoolean(loopStr);
         }

         String curStr = parser.getAttributeValue(null, "keepCur");
         if(curStr != null) {
            keepCurrent = Boolean.parseBoolean(curStr);
         }

         return true;
      } catch (Exception e) {
		  Log.w("HWRender", Logger.getInstance().buildMessage("SoundCommand", e.getMessage()));
         return false;
      }
   }
}

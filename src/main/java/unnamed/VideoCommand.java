/*
 * Parses a video command from XML and, when executed, acts on the animation group registered under
 * name. execute runs at most one branch, in priority order: set the sound, load and start a video
 * from source, or set playback from play.
 */
package unnamed;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class VideoCommand extends CommandData {

	public String source;
	public String name;
	public ExpressionEvaluator  playCommand;public ExpressionEvaluator soundCommand;
	@Override
	public boolean parse(XmlPullParser p, String includedNames) {
		try{
		name = p.getAttributeValue(null, "name");
		source = p.getAttributeValue(null, "src");

		// Both evaluators default to -1, which execute reads as an unset sound.
		playCommand = new ExpressionEvaluator(context,"play",p.getAttributeValue(null, "play"), -1f, null, false);
		soundCommand = new ExpressionEvaluator(context,"sound",p.getAttributeValue(null, "sound"), -1f, null, false);
		return true;
		}catch( Exception ex){
			Log.w("HWRender",Logger.getInstance().buildMessage("VideoCommand", ex.getMessage()));
		}
		return false;
		
	}
	
	@Override
	public void execute() {
		if (soundCommand!=null && soundCommand.value!=-1){
			float sound = soundCommand.value;
			AnimationContainerView view = context.animationGroups.get(name);
			if (view!=null){
				view.setSound(sound);
			}
			context.setFloatValue(name, sound);
			return;
		}
		if (source!=null){
			AnimationContainerView view = context.animationGroups.get(name);
			// The path is sourcePath joined directly to source, with no separator added.
			String src = context.sourcePath + source;
			if (view!=null){
				view.setVideoPath(src);
			}
			
			view = context.animationGroups.get(name);
			if (view!=null){
				view.setPlaying(true);
			}
			return;
		}
		
		if (playCommand!=null){
			AnimationContainerView view = context.animationGroups.get(name);
			if (view!=null){
				// Plays only when play evaluates to exactly 1; any other value passes false.
				view.setPlaying(playCommand.value==1);
			}
			return;
		}
	}

	public VideoCommand(ViewEngine context) {
		super(context);
	}

}

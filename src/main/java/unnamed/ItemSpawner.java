/*
 * Builds one particle emitter from an Item tag. It binds the src texture, creates count particles
 * and seeds each with a random velocity, angle, position, angular velocity and weight. Nested
 * Velocity, Angle, Position, AngleVelocity and Weight tags then overwrite those seeds for all
 * particles, in document order, and Trigger tags are collected. Seeding reads the owning
 * ItemGroup's box, so those evaluators must be set before parse runs. The evaluators created here
 * name this spawner as listener, and its onValueChanged does nothing.
 */
package unnamed;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ItemSpawner implements ExpressionEvaluator.ValueListener{
	public ViewEngine screen;
	public ItemGroup itemGroup;	// 父组件
	/**
	 * Sized once by parse from count. Every later tag updates these same objects.
	 */
	public ArrayList<Particle> particles;
	public BitmapSource image;
	public SecureRandom random;
	/**
	 * Texture size, taken from the bound image.
	 */
	public float width;
	public float height;
	/**
	 * Evaluators of the last Velocity tag parsed; null if none appeared.
	 */
	public ExpressionEvaluator velocityX;
	public ExpressionEvaluator velocityY;
	public ExpressionEvaluator lowestVelocityX;
	public ExpressionEvaluator lowestVelocityY;
	public ArrayList<TriggerElement> triggers;

	public ItemSpawner(ItemGroup group,ViewEngine screen){
		itemGroup = group;
		this.screen = screen;
		particles = new ArrayList<Particle>();
		triggers = new ArrayList<TriggerElement>();
		random = new SecureRandom();

	}

	@Override
	public void onValueChanged(String varName,float newValue){
	}

	/**
	 * Expects the parser on the Item start tag and stops at the first closing Item tag. Returns
	 * false at end of document or on any exception, which is logged as a warning.
	 */
	public boolean parse(XmlPullParser xml){
		try{
			String src = xml.getAttributeValue(null,"src");
			if (src == null){
				src = "";
			}
			// A count of zero or less creates no particles, because the loop below does not run.
			int count = ThemeUtils.getIntAttribute(xml,"count",0,Integer.MIN_VALUE,Integer.MAX_VALUE);
			image = screen.bindTexture(src,itemGroup.parent,0,"");
			width = image.getWidth();
			height = image.getHeight();	
			for(int i = 0 ; i< count;i++){
				particles.add(new Particle());
			}
			// Seeding must follow particle creation, since each helper loops over the current
			// list.
			resetVelocities();	// 重置运行速度

			for (Particle particle: particles){
				// nextInt(360) gives a whole angle from 0 to 359.
				particle.angle = random.nextInt(360);
			}
			randomizePositions();   // 随机位置
			// With bounds 0 and 30, each angular velocity is a whole number from 0 to 30.
			randomizeAngles(0,30);	// 随机角速度
			// With lower 0.1 and upper 1, each weight falls in [0.1, 1.1).
			randomizeWeights(0.1f,1);   // 随机重量


			do{
				int eventCode = xml.next();
				if (eventCode == XmlPullParser.END_DOCUMENT){
					return false;
				}
				if (eventCode == XmlPullParser.START_TAG){
					if ("Velocity".equals(xml.getName())){
						parseVelocity(xml);
					}
					if ("Angle".equals(xml.getName())){
						boolean isRandom = ThemeUtils.getBooleanAttribute(xml,"isRandom");
						// When isRandom is true, the angles seeded above are kept.
						if (!isRandom){
							int angle = ThemeUtils.getIntAttribute(xml,"angle",0,Integer.MIN_VALUE,Integer.MAX_VALUE);
							for (Particle particle : particles) {
								particle.angle = angle;
							}
						}

					}
					if ("Position".equals(xml.getName())){
						parsePosition(xml);

					}
					if ("AngleVelocity".equals(xml.getName())){
						parseAngleVelocity(xml);

					}
					if ("Weight".equals(xml.getName())){
						parseWeight(xml);

					}
					if ("Trigger".equals(xml.getName())){
						// Only triggers whose parse succeeds are kept.
						TriggerElement trigger = new TriggerElement(screen);
						if (trigger.parse(xml,"Trigger"))
							triggers.add(trigger);
					}
				}
				if(eventCode == XmlPullParser.END_TAG && "Item".equals(xml.getName())){
					return true;
				}
			}while(true);
		}catch(Exception err){
			Log.w("HWRender",Logger.getInstance().buildMessage("Item",err.toString()));
		}

		return false;
	}

	public final void parseAngleVelocity( XmlPullParser xml){
		boolean isRandom = ThemeUtils.getBooleanAttribute(xml,"isRandom");
		ExpressionEvaluator angleVelocity = new ExpressionEvaluator(
				screen,"angleVelocity",xml.getAttributeValue(null,"angleVelocity"),0,this,false);
		ExpressionEvaluator lowestAngleVelocity = new ExpressionEvaluator(
				screen,"lowestAngleVelocity",xml.getAttributeValue(null,"lowestAngleVelocity"),0,this,false);

		// Random mode draws from lowestAngleVelocity up to that plus |angleVelocity|, wrapped by %
		// 360. Fixed mode copies angleVelocity to every particle.
		if (isRandom){
			randomizeAngles(lowestAngleVelocity.value,angleVelocity.value);
		}else{
			for (Particle particle: particles){
				particle.angleVelocity = angleVelocity.value;
			}
		}
	}

	public final void parsePosition( XmlPullParser xml){
		boolean isRandom = ThemeUtils.getBooleanAttribute(xml,"isRandom");

		// Random mode keeps the positions seeded by randomizePositions.
		if (!isRandom){
			ExpressionEvaluator xCoordinate = new ExpressionEvaluator(
					screen,"xCoordinate",xml.getAttributeValue(null,"x"),0,this,false);
			ExpressionEvaluator yCoordinate = new ExpressionEvaluator(
					screen,"yCoordinate",xml.getAttributeValue(null,"y"),0,this,false);
			for (Particle particle: particles){
				particle.x = xCoordinate.value;
				particle.y = yCoordinate.value;
			}
		}

	}

	public final void parseVelocity( XmlPullParser xml){
		boolean isRandom = ThemeUtils.getBooleanAttribute(xml,"isRandom");
		// A missing attribute becomes an empty expression.
		String text = xml.getAttributeValue(null,"velocityX");
		ExpressionEvaluator velocityX = new ExpressionEvaluator(
				screen,"velocityX",text == null ? "":text,0,this,false);
		this.velocityX = velocityX;
		text = xml.getAttributeValue(null,"velocityY");
		ExpressionEvaluator velocityY = new ExpressionEvaluator(
				screen,"velocityY",text == null ? "":text,0,this,false);
		this.velocityY = velocityY;
		text = xml.getAttributeValue(null,"lowestVelocityX");
		ExpressionEvaluator lowestVelocityX = new ExpressionEvaluator(
				screen,"lowestVelocityX",text == null ? "":text,0,this,false);
		this.lowestVelocityX = lowestVelocityX;
		text = xml.getAttributeValue(null,"lowestVelocityY");
		ExpressionEvaluator lowestVelocityY = new ExpressionEvaluator(
				screen,"lowestVelocityY",text == null ? "":text,0,this,false);
		this.lowestVelocityY = lowestVelocityY;
		// Random mode adds a whole number from 0 to |velocity| to the lowest value, so
		// lowestVelocityX 5 and velocityX 20 give 5 to 25. Each component is then clamped to
		// 0..100: a fixed 150 becomes 100, and a negative value becomes 0.
		for (Particle particle: particles){
			if (isRandom){
				particle.velocityX = lowestVelocityX.value + (float) random.nextInt(Math.abs((int)velocityX.value) + 1);
				particle.velocityY = lowestVelocityY.value + (float) random.nextInt(Math.abs((int)velocityY.value) + 1);
			}else{
				particle.velocityX = velocityX.value;
				particle.velocityY = velocityY.value;
			}
			particle.velocityX = Math.min(100,Math.max(0,particle.velocityX));
			particle.velocityY = Math.min(100,Math.max(0,particle.velocityY));
		}

	}



	public final void parseWeight(XmlPullParser xml){
		boolean isRandom = ThemeUtils.getBooleanAttribute(xml,"isRandom");
		ExpressionEvaluator weightValue =  new ExpressionEvaluator(screen,"value",
				xml.getAttributeValue(null,"value"),1,this,false);
		ExpressionEvaluator lowestWeightValue =  new ExpressionEvaluator(screen,"lowestWeight",
				xml.getAttributeValue(null,"lowestWeight"),0.1f,this,false);

		// In random mode, value is the span above lowestWeight rather than an upper bound; see
		// randomizeWeights.
		if (isRandom){
			randomizeWeights(lowestWeightValue.value,weightValue.value);
		}else{
			for (Particle particle: particles){
				particle.weight = weightValue.value;
				float spriteWidth = this.width;
				float weight = particle.weight;
				float spriteHeight = this.height;
			}
		}
	}

    /**
     * Horizontal speed starts at 0. Vertical speed is a whole number from 0 to group height / 6,
     * using integer division after the cast. A height of 600 gives nextInt(101), so 0 to 100,
     * while 1200 could give up to 200 before the clamp cuts it to 100.
     */
    public final void resetVelocities(){
       for (Particle particle :particles){
       		particle.velocityX = 0;
       		particle.velocityY = (float) random.nextInt((int)itemGroup.height.value/6+1);
       		particle.velocityX = Math.min(100,Math.max(0,particle.velocityX));
       		particle.velocityY = Math.min(100,Math.max(0,particle.velocityY));
	   }
    }

    /**
     * Places each particle at a random whole offset inside the group box, from x to x plus the
     * truncated width inclusive, and likewise for y. A width of 0 puts every particle on the left
     * edge.
     */
    public final void randomizePositions(){
		for (Particle particle:particles){
			particle.x = itemGroup.x.value+(float)random.nextInt((int)itemGroup.width.value+1);
			particle.y = itemGroup.y.value+(float)random.nextInt((int)itemGroup.height.value+1);
		}
	}

	/**
	 * The upper bound is truncated and its sign dropped, so lower 10 with upper -30.7 gives 10 +
	 * nextInt(31), which is 10 to 40. The float % 360 wraps 350 + 20 to 10.
	 */
	public final void randomizeAngles(float lower, float upper){
		int i = (int)upper;
		for(Particle particle:particles){
			particle.angleVelocity = (lower +(float)random.nextInt(Math.abs(i) + 1))%360;
		}
	}

	/**
	 * The result lies in [lower, lower + upper), so lower 0.1 and upper 1 give 0.1 up to 1.1.
	 */
	public final void randomizeWeights(float lower, float upper){
		Iterator<Particle> iterator = this.particles.iterator();
		while(iterator.hasNext()){
			Particle next = iterator.next();
			next.weight = lower + (random.nextFloat() * upper);
			float spriteWidth = this.width;
			float weight = next.weight;
			float spriteHeight = this.height;
		}
	}
}

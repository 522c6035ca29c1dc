/*
 * Parses an ItemGroup XML element into a bounding box of four expression evaluators and three
 * lists of children, then walks the nested tags until the first closing ItemGroup tag. The box is
 * built before any child is read, because each ItemSpawner created during the walk reads the
 * group's x, y, width and height values to seed its particles. AlphaItem and SizeItem read only
 * their own attributes. Each keeps a range pair, a direction string and its own box, and routes
 * named value updates to the matching evaluator. The parent view is passed to each spawner's
 * texture binding.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ItemGroup implements ExpressionEvaluator.ValueListener{
	public ViewEngine context;	// 所在页面
	/**
	 * Filled by parse in document order. A child whose own parse returns false is not added.
	 */
	public ArrayList<ItemSpawner> spawners;
	public ArrayList<AlphaItem> alphaItems;
	public ArrayList<SizeItem> sizeItems;
	public ExpressionEvaluator x;	// 组件x坐标
	public ExpressionEvaluator y;
	public ExpressionEvaluator width;	// 组件宽度
	public ExpressionEvaluator height;
	/**
	 * Handed to ItemSpawner, which passes it to screen.bindTexture.
	 */
	public PhysicalDropView parent;
	public float defaultValue = 12.93f;

	/**
	 * Expects the parser on the ItemGroup start tag so the box attributes can be read. It returns
	 * true only at the closing ItemGroup tag. End of document or any exception returns false, and
	 * children parsed before that point stay in the lists.
	 */
	public boolean parse(XmlPullParser xml,String tagName){
		String textX = xml.getAttributeValue(null,"x");
		// A missing attribute becomes an empty expression string rather than null.
		if (textX == null) textX = "";

		ExpressionEvaluator x = new ExpressionEvaluator(context,null,
				textX,0,this,true);
		this.x = x;

		String textY = xml.getAttributeValue(null,"y");
		if (textY == null) textY = "";
		ExpressionEvaluator y = new ExpressionEvaluator(context,null,
				textY,0,this,true);
		this.y = y;
		String textWidth = xml.getAttributeValue(null,"width");
		if (textWidth == null) textWidth = "";
		ExpressionEvaluator width = new ExpressionEvaluator(context,null,
				textWidth,context.screenHeight,this,true);
		this.width = width;
		String textHeight = xml.getAttributeValue(null, "height");
		if (textHeight == null) textHeight = "";
		ExpressionEvaluator height = new ExpressionEvaluator(context,null,
				textHeight,context.screenWidth,this,true);
		this.height = height;
		// A box dimension that evaluates to exactly 0 is replaced by a screen dimension. Otherwise
		// spawner seeding would call nextInt(0 + 1), which always yields 0, and every particle
		// would share one coordinate.
		if(this.width.value == 0){
			this.width.setValue(context.screenHeight);
		}
		if(this.height.value == 0){
			this.height.setValue(context.screenWidth);
		}
		try{
			// Tags are matched by name only and nesting depth is not tracked, so the first closing
			// ItemGroup tag ends the group.
			do{
				int type = xml.next();

				if (type == XmlPullParser.END_DOCUMENT){
					return false;
				}

				if (type == XmlPullParser.START_TAG){
					if ("Item".equals(xml.getName())){
						// ItemSpawner.parse consumes events up to its own closing Item tag, so
						// this loop resumes after the whole Item subtree. The spawner reads this
						// group's box at that point.
						ItemSpawner item = new ItemSpawner(this,context);
						if (item.parse(xml)) {
							spawners.add(item);
						}
					}
					if ("Alpha".equals(xml.getName())){
						// AlphaItem and SizeItem only read attributes and do not advance the
						// parser. Their closing tags pass through the loop unmatched.
						AlphaItem alpha = new AlphaItem();
						if (alpha.parse(xml,context)) {
							alphaItems.add(alpha);
						}
					}
					if ("Size".equals(xml.getName())){
						SizeItem sizeItem = new SizeItem();
						if (sizeItem.parse(xml,context)) {
							sizeItems.add(sizeItem);
						}
					}
				}

				if(type == XmlPullParser.END_TAG && "ItemGroup".equals(xml.getName())){
					return true;
				}
			}while(true);
		}catch(Exception err){
			// Parser I/O and XML errors from next() land here too. They are logged, and the method
			// falls through to return false.
			Log.e("HWRender",Logger.getInstance().buildMessage("ItemGroup","parser itemGroup failed"));
		}

		return false;
	}

	/**
	 * Changes reported by the box evaluators, which name this group as listener, are ignored.
	 */
	@Override
	public void onValueChanged(String varName,float newValue){
	}


	/**
	 * The lists start empty so parse can append to them. The box evaluators stay null until parse
	 * runs.
	 */
	public ItemGroup(ViewEngine context,PhysicalDropView parent){
		this.context = context;
		this.parent = parent;
		this.alphaItems = new ArrayList<AlphaItem>();
		this.sizeItems = new ArrayList<SizeItem>();
		this.spawners = new ArrayList<ItemSpawner>();
	}

	/**
	 * Alpha rule taken from one Alpha tag: alphaStart and alphaEnd evaluators, a direction string
	 * and its own box.
	 */
	static class AlphaItem implements ExpressionEvaluator.ValueListener{
		public ExpressionEvaluator alphaHigh;
		public ExpressionEvaluator alphaLow;
		public ExpressionEvaluator x;	// 组件x坐标
		public ExpressionEvaluator y;
		public ExpressionEvaluator width;	// 组件宽度
		public ExpressionEvaluator height;
		/**
		 * Defaults to "up" when the attribute is missing; any other string is stored as given.
		 */
		public String direction;

		/**
		 * Reads attributes only and leaves the parser on the Alpha start tag. Returns true unless
		 * building an evaluator throws. In that case the exception is logged as a warning, and
		 * ItemGroup.parse does not keep the item.
		 */
		public boolean parse(XmlPullParser xml,ViewEngine context){
			try{
				String textL = xml.getAttributeValue(null,"alphaStart");
				if (textL == null) textL = "";
				// alphaStart feeds alphaLow and alphaEnd feeds alphaHigh. Both receive 255 and the
				// false flag, while the box evaluators below receive the true flag.
				ExpressionEvaluator alphaL = new ExpressionEvaluator(context,null,
						textL,255.0f,this,false);
				this.alphaLow = alphaL;
				String textH = xml.getAttributeValue(null,"alphaEnd");
				if (textH == null) textH = "";
				ExpressionEvaluator alphaH = new ExpressionEvaluator(context,null,
						textH,255.0f,this,false);
				this.alphaHigh = alphaH;
				String textD = xml.getAttributeValue(null,"direction");
				if (textD == null) textD = "up";

				this.direction = textD;
				String textX = xml.getAttributeValue(null,"x");
				if (textX == null) textX = "";
				ExpressionEvaluator x = new ExpressionEvaluator(context,null,
						textX,0,this,true);
				this.x = x;

				String textY = xml.getAttributeValue(null,"y");
				if (textY == null) textY = "";
				ExpressionEvaluator y = new ExpressionEvaluator(context,null,
						textY,0,this,true);
				this.y = y;
				String textWidth = xml.getAttributeValue(null,"width");
				if (textWidth == null) textWidth = "";
				ExpressionEvaluator width = new ExpressionEvaluator(context,null,
						textWidth,context.screenHeight,this,true);
				this.width = width;
				String textHeight = xml.getAttributeValue(null, "height");
				if (textHeight == null) textHeight = "";
				ExpressionEvaluator height = new ExpressionEvaluator(context,null,
						textHeight,context.screenWidth,this,true);
				this.height = height;

				return true;
			}catch(Exception err){
				Log.w("HWRender",Logger.getInstance().buildMessage("ItemGroup",err.toString()));
			}
			return false;
		}
		/**
		 * 提供给表达式表达
		 *
		 * @param  varName:变量名,newValue:新值
		 */
		@Override 
		public void onValueChanged(String varName, float newValue){
			// Routes a named update to one evaluator: x, y, width and height by name, alphaL to
			// alphaLow and alphaH to alphaHigh. The value is written first, then forwarded to that
			// evaluator's listener if it has one. Unknown names are ignored. The fields are null
			// until parse runs, so parse must come first.
			if ("x".equals(varName)){
				x.value = newValue;
				if (x.listener == null) return;
				x.listener.onValueChanged(x.name,x.value);
			}else if ("y".equals(varName)){
				y.value = newValue;
				if (y.listener == null) return;
				y.listener.onValueChanged(y.name,y.value);
			}else if ("width".equals(varName)){
				width.value = newValue;
				if(width.listener == null) return;
				width.listener.onValueChanged(width.name,width.value);
			}else if ("height".equals(varName)){
				height.value = newValue;
				if(height.listener == null) return;
				height.listener.onValueChanged(height.name,height.value);
			}else if ("alphaL".equals(varName)){
				alphaLow.value = newValue;
				if(alphaLow.listener == null) return;
				alphaLow.listener.onValueChanged(alphaLow.name,alphaLow.value);
			}else if ("alphaH".equals(varName)){
				alphaHigh.value = newValue;
				if(alphaHigh.listener == null) return;
				alphaHigh.listener.onValueChanged(alphaHigh.name,alphaHigh.value);
			}
		}

		public AlphaItem() {}

	}

	/**
	 * Size rule built the same way as AlphaItem but from sizeStart and sizeEnd, with 0 and 1
	 * passed to the low and high evaluators instead of 255.
	 */
	static class SizeItem implements ExpressionEvaluator.ValueListener{
		public ExpressionEvaluator sizeHigh;
		public ExpressionEvaluator sizeLow;
		public ExpressionEvaluator x;
		public ExpressionEvaluator y;
		public ExpressionEvaluator width;
		public ExpressionEvaluator height;
		public String direction;

		public boolean parse(XmlPullParser xml,ViewEngine context){
			try{
				String textL = xml.getAttributeValue(null,"sizeStart");
				if (textL == null) textL = "";
				ExpressionEvaluator sizeLow = new ExpressionEvaluator(context,null,
						textL,0.0f,this,false);
				this.sizeLow = sizeLow;
				String textH = xml.getAttributeValue(null,"sizeEnd");
				if (textH == null) textH = "";
				ExpressionEvaluator sizeH = new ExpressionEvaluator(context,null,
						textH,1.0f,this,false);
				this.sizeHigh = sizeH;
				String textD = xml.getAttributeValue(null,"direction");
				if (textD == null) textD = "up";

				this.direction = textD;
				String textX = xml.getAttributeValue(null,"x");
				if (textX == null) textX = "";
				ExpressionEvaluator x = new ExpressionEvaluator(context,null,
						textX,0,this,true);
				this.x = x;

				String textY = xml.getAttributeValue(null,"y");
				if (textY == null) textY = "";
				ExpressionEvaluator y = new ExpressionEvaluator(context,null,
						textY,0,this,true);
				this.y = y;
				String textWidth = xml.getAttributeValue(null,"width");
				if (textWidth == null) textWidth = "";
				ExpressionEvaluator width = new ExpressionEvaluator(context,null,
						textWidth,context.screenHeight,this,true);
				this.width = width;
				String textHeight = xml.getAttributeValue(null, "height");
				if (textHeight == null) textHeight = "";
				ExpressionEvaluator height = new ExpressionEvaluator(context,null,
						textHeight,context.screenWidth,this,true);
				this.height = height;

				return true;
			}catch(Exception err){
				Log.w("HWRender",Logger.getInstance().buildMessage("ItemGroup",err.toString()));
			}
			return false;
		}
		/**
		 * 提供给表达式表达
		 *
		 * @param  varName:变量名,newValue:新值
		 */
		@Override
		public void onValueChanged(String varName, float newValue){
			// Same routing as AlphaItem. The keys sizeL and sizeH address sizeLow and sizeHigh and
			// differ from the XML attribute names sizeStart and sizeEnd.
			if ("x".equals(varName)){
				x.value = newValue;
				if (x.listener == null) return;
				x.listener.onValueChanged(x.name,x.value);
			}else if ("y".equals(varName)){
				y.value = newValue;
				if (y.listener == null) return;
				y.listener.onValueChanged(y.name,y.value);
			}else if ("width".equals(varName)){
				width.value = newValue;
				if(width.listener == null) return;
				width.listener.onValueChanged(width.name,width.value);
			}else if ("height".equals(varName)){
				height.value = newValue;
				if(height.listener == null) return;
				height.listener.onValueChanged(height.name,height.value);
			}else if ("sizeL".equals(varName)){
				sizeLow.value = newValue;
				if(sizeLow.listener == null) return;
				sizeLow.listener.onValueChanged(sizeLow.name, sizeLow.value);
			}else if ("sizeH".equals(varName)){
				sizeHigh.value = newValue;
				if(sizeHigh.listener == null) return;
				sizeHigh.listener.onValueChanged(sizeHigh.name,sizeHigh.value);
			}
		}

		public SizeItem() {}
	}

}

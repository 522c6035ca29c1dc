package com.huawei.hms.image.render.dynamic;
import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.image.render.aidl.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreDbgTest {
  int ends;
  static void dump(View v, String ind) {
    System.out.println("DBG " + ind + v + " vis=" + v.getVisibility() + " a=" + v.getAlpha() + " tx=" + v.getTranslationX());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
  }
  @Test public void dbg() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    File dir = new File(context.getFilesDir(), "theme"); dir.mkdirs();
    Files.write(new File(dir,"manifest.xml").toPath(), ("<Lockscreen>\n  <Group name=\"g\" x=\"0\" y=\"0\">\n    <Rectangle name=\"box\" x=\"0\" y=\"0\" w=\"40\" h=\"40\" fillColor=\"#ff0000ff\"/>\n  </Group>\n</Lockscreen>\n").getBytes());
    IRemoteLocalApi api = new Creator().getRemoteImageRenderApi(new ObjectWrapper<>(context));
    System.out.println("DBG save=" + api.saveContext(new ObjectWrapper<>(context)) + " init=" + api.doInit(dir.getPath()));
    System.out.println("DBG load=" + api.loadRenderView(new IRemoteParseCallback.Stub() { public void onParseEnd() { ends++; } }));
    for (int i = 0; i < 300 && ends == 0; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
    View view = (View) ObjectWrapper.unwrap(api.getRenderView());
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    view.layout(0,0,200,200);
    Bitmap b = Bitmap.createBitmap(200,200,Bitmap.Config.ARGB_8888); view.draw(new Canvas(b));
    System.out.println("DBG ends=" + ends + " px=" + Integer.toHexString(b.getPixel(20,20)));
    dump(view, "");
  }
}

/*
 * Runs the render engine once inside an activity and saves one frame of it as a PNG. onCreate
 * copies the theme folder into the app's files directory, gets the remote API from Creator, passes
 * it the application context and the copied path, registers a parse callback, shows the engine's
 * view as the whole content and starts playback. When the theme has been parsed, the callback
 * posts capture to the view. capture draws the view into a bitmap, writes the file and then
 * removes the render view. The public fields api, renderView and done are how the runner tells
 * when it can stop.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.image.render.aidl.IRemoteLocalApi;
import com.huawei.hms.image.render.aidl.IRemoteParseCallback;
import com.huawei.hms.image.render.dynamic.Creator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Does the host's part: loads the engine through Creator on a theme folder, shows its render view,
 * plays it, writes what the view shows to a PNG file and removes the view. Each call's return code
 * is printed. Extras: "theme" (the theme folder), "png" (the output file).
 */
public class ExampleActivity extends Activity {
    /**
     * Stays null when the theme copy fails, because onCreate returns before the engine is created.
     */
    public IRemoteLocalApi api;
    /**
     * Stays null when the engine gives no view; the runner's loop reads a null here as nothing to
     * wait for.
     */
    public View renderView;
    /** Set once the PNG is written and the view removed. */
    public boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine loads themes only from the app's own storage, so the folder is copied there first.
        File source = new File(getIntent().getStringExtra("theme")).getAbsoluteFile();
        // Only the folder's last name is kept, so a theme at a/b/theme is copied to files/theme,
        // and existing files there are overwritten.
        String theme = new File(getFilesDir(), source.getName()).getPath();
        try {
            copy(source, new File(theme));
        } catch (IOException e) {
            System.out.println("cannot copy " + source + ": " + e);
            return;
        }
        api = new Creator().getRemoteImageRenderApi(new ObjectWrapper<>(this));
        try {
            // The order is context, theme, callback, view, play; each line prints the call's name
            // and its return code.
            print("saveContext", api.saveContext(new ObjectWrapper<>(getApplicationContext())));
            print("doInit(" + theme + ")", api.doInit(theme));
            // A relative path is resolved against the process working directory, as with the
            // runner's default target/example.png.
            File png = new File(getIntent().getStringExtra("png"));
            print("loadRenderView", api.loadRenderView(new IRemoteParseCallback.Stub() {
                @Override
                public void onParseEnd() {
                    // Called on the main thread once the theme is parsed: draw it after the next layout.
                    System.out.println("onParseEnd");
                    renderView.post(() -> capture(renderView, png));
                }
            }));
            // When there is no view, onCreate returns with renderView still null and nothing set
            // as content.
            View view = (View) ObjectWrapper.unwrap(api.getRenderView());
            if (view == null) {
                System.out.println("no render view");
                return;
            }
            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            renderView = view;
            print("playAnimation", api.playAnimation());
        } catch (RemoteException e) {
            System.out.println("remote call failed: " + e);
        }
    }

    /** Draws the laid-out view into a PNG file, then removes the render view. */
    public void capture(View view, File png) {
        // Each side is at least 1 because createBitmap rejects a zero size, so a view that was
        // never laid out gives a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the output folder first, because FileOutputStream does not create missing parent
        // directories.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("wrote " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
            // The view is removed only after a successful write, and done is set last; any failure
            // leaves done false, so the runner loops until its limit.
            print("removeRenderView2", api.removeRenderView2());
            done = true;
        } catch (IOException | RemoteException e) {
            System.out.println("capture failed: " + e);
        }
    }

    /**
     * Copies recursively: folders are created and walked, and files replace any existing target.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}

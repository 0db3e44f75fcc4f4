/*
 * Boots one activity under Robolectric, follows the chain of activities it starts, and records the
 * last screen as an indented text tree and a PNG. launch() gets its class from launcherActivity(),
 * which falls back to launcherName()'s manifest lookup. dump() then walks the decor view
 * depth-first for the tree.
 */
package com.jalrarex.brinenex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the host does (README: Start), outside the test suite (the name does not
 * end in Test): the MAIN/LAUNCHER activity, or -Dlaunch.activity=class with
 * -Dlaunch.extras=key=value,key=value (string extras), follows the screens it starts (after
 * -Dlaunch.wait seconds each, default 3), with the backend stand-in on loopback
 * (TestBackend), prints the view tree and writes target/launch/view-tree.txt and
 * target/launch/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  @Test
  @SuppressWarnings("unchecked")
  public void launch() throws Exception {
    Class<? extends Activity> cls = launcherActivity();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
    // The launcher action and category are added only when the chosen class is the manifest's
    // launcher, so an activity named by property gets a plain explicit intent.
    if (cls.getName().equals(launcherName())) {
      intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
    String extras = System.getProperty("launch.extras", "");
    // Pairs without '=' or with an empty key (eq of 0 or -1) are skipped, so the default empty
    // property adds nothing. The value keeps any later '=', so a=b=c gives key a and value b=c.
    for (String pair : extras.split(",")) {
      int eq = pair.indexOf('=');
      if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
    }
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    // As the host would: let the screen's timers run (launch.wait seconds), then bring up the
    // screen it started last, if any, a few times over.
    long waitMs = (long) (Double.parseDouble(System.getProperty("launch.wait", "3")) * 1000);
    // Follows at most five hops. Each hop first runs the main looper for waitMs, so a launch.wait
    // of 1.5 becomes 1500 ms.
    for (int hop = 0; hop < 5; hop++) {
      ShadowLooper.idleMainLooper(waitMs, TimeUnit.MILLISECONDS);
      Intent next = null;
      // Drains every recorded start and keeps the last one that names a component. Implicit
      // intents give no class to build, so they are passed over.
      for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
        if (i.getComponent() != null) next = i;
      }
      if (next == null) break;
      cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
      System.out.println("Started " + cls.getName());
      activity = Robolectric.buildActivity(cls, next).setup().get();
    }
    View root = activity.getWindow().getDecorView();

    StringWriter tree = new StringWriter();
    dump(root, 0, new PrintWriter(tree, true));
    File dir = new File(System.getProperty("launch.out", "target/launch"));
    dir.mkdirs();
    try (PrintWriter w = new PrintWriter(new File(dir, "view-tree.txt"), "UTF-8")) { w.print(tree); }
    System.out.println("Launched " + cls.getName() + "\n" + tree);

    // Falls back to 720x1280 when the decor view has no positive size, matching 360x640 dp at the
    // configured xhdpi density (factor 2).
    int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File(dir, "screenshot.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot " + w + "x" + h + " -> " + png.getAbsolutePath());
  }

  static String launcherName() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    // Takes the first match when several activities declare MAIN/LAUNCHER, and null when none do,
    // which launcherActivity() turns into an error.
    return found.isEmpty() ? null : found.get(0).activityInfo.name;
  }

  @SuppressWarnings("unchecked")
  static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
    String name = System.getProperty("launch.activity");
    if (name == null || name.isEmpty()) name = launcherName();
    if (name == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest yet; name one with -Dlaunch.activity=");
    return (Class<? extends Activity>) Class.forName(name);
  }

  static void dump(View v, int depth, PrintWriter out) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < depth; i++) sb.append("  ");
    sb.append(v.getClass().getName());
    // Uses the resource entry name when it resolves, otherwise the raw numeric id.
    if (v.getId() != View.NO_ID) {
      try { sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId())); } catch (RuntimeException e) { sb.append(" id=").append(v.getId()); }
    }
    sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    // Visible views get no marker, so only GONE or INVISIBLE stand out in the tree.
    if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
    if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
    out.println(sb);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
    }
  }
}

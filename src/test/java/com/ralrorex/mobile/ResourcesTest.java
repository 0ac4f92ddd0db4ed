/*
 * Checks under Robolectric that the app's compiled resources match what the generated R class and
 * the manifest promise. Tests cover identifiers, labels and icons, themes, the splash screen,
 * dev-server settings, bundled fonts and images, and the keep list. The themed helper builds a
 * fresh theme for each lookup, so the theme tests share no state.
 */
package com.ralrorex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  /**
   * JUnit builds a new instance for each test, so each test gets these from the Robolectric
   * application at that point.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  @Test
  public void everyFieldOfRNamesItsResourceAtItsId() throws Exception {
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        int id = field.getInt(null);
        // R turns the dots in style names into underscores, so they are turned back. For example,
        // Theme_App_SplashScreen becomes style/Theme.App.SplashScreen.
        String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
        // getResourceName returns package:type/name, so the package prefix is stripped before the
        // names are compared.
        assertEquals(type.getSimpleName() + "/" + name, res.getResourceName(id).replace(context.getPackageName() + ":", ""));
      }
    }
  }

  @Test
  public void appLabelAndLauncherIcon() {
    ApplicationInfo info = context.getApplicationInfo();
    assertEquals(R.string.app_name, info.labelRes);
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    for (int id : new int[] {R.mipmap.ic_launcher, R.mipmap.ic_launcher_round, R.mipmap.ic_launcher_foreground,
        R.drawable.ic_launcher_background, R.drawable.assets_icon}) {
      assertNotNull(res.getDrawable(id, null));
    }
    // No return value is checked; getColor throws NotFoundException if the color is missing, which
    // fails the test.
    res.getColor(R.color.iconBackground, null);
  }

  @Test
  public void appTheme() {
    assertEquals(R.style.AppTheme, context.getApplicationInfo().theme);
    assertEquals(R.color.colorPrimary, themed(R.style.AppTheme, android.R.attr.colorPrimary));
    assertEquals(R.color.colorPrimaryDark, themed(R.style.AppTheme, android.R.attr.colorPrimaryDark));
    assertEquals(R.drawable.rn_edit_text_material, themed(R.style.AppTheme, android.R.attr.editTextBackground));
    assertNotNull(res.getDrawable(R.drawable.rn_edit_text_material, null));
  }

  @Test
  public void splashScreen() {
    assertEquals(R.color.splashscreen_background, themed(R.style.Theme_App_SplashScreen, android.R.attr.windowBackground));
    assertNotNull(res.getDrawable(R.drawable.splashscreen_logo, null));
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
    assertEquals("false", res.getString(R.string.expo_splash_screen_status_bar_translucent));
  }

  @Test
  public void devServerIsOnThisMachine() {
    assertEquals("localhost", res.getString(R.string.react_native_dev_server_ip));
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
  }

  @Test
  public void fontsAreTrueTypeFiles() throws Exception {
    int fonts = 0;
    for (Field field : R.raw.class.getFields()) {
      // Only raw resources whose names contain _node_modules_ count as bundled fonts; any other
      // raw file, such as keep, is skipped.
      if (field.getName().contains("_node_modules_")) {
        try (DataInputStream in = new DataInputStream(res.openRawResource(field.getInt(null)))) {
          // DataInputStream reads the first four bytes big-endian, and each file must begin with
          // that TrueType signature.
          assertEquals(field.getName(), 0x00010000, in.readInt());
        }
        fonts++;
      }
    }
    // The exact count fails the test when a font is added or dropped without updating this number.
    assertEquals(47, fonts);
  }

  @Test
  public void routerAndNavigationImagesDecode() throws Exception {
    int images = 0;
    for (Field field : R.drawable.class.getFields()) {
      if (field.getName().contains("_node_modules_")) {
        Bitmap image = BitmapFactory.decodeResource(res, field.getInt(null));
        // decodeResource returns null for undecodable data, so a bad image fails here with a
        // NullPointerException.
        assertTrue(field.getName(), image.getWidth() > 0 && image.getHeight() > 0);
        images++;
      }
    }
    assertEquals(12, images);
  }

  @Test
  public void keepListOpens() throws Exception {
    try (InputStream in = res.openRawResource(R.raw.keep)) {
      assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("tools:keep="));
    }
  }

  /**
   * resolveAttribute is called with resolveRefs false, so data holds the referenced resource id,
   * such as R.color.colorPrimary, rather than the color value. That is why callers can compare it
   * with R ids.
   */
  private int themed(int style, int attr) {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(style, true);
    TypedValue value = new TypedValue();
    assertTrue(theme.resolveAttribute(attr, value, false));
    return value.data;
  }
}

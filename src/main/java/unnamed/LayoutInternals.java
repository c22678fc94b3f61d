/*
 * Holds three groups of code behind one class. The first is shared Compose-style alignment
 * constants. The second is window-bounds lookup. The third is a pair of static bidi measuring
 * routines for the sora editor. getWindowBounds branches on the instance's type: type 4 and type 5
 * each compute their own rectangle, and every other type reads the hidden window configuration's
 * bounds, falling back to the type-5 result. offsetForHorizontal and horizontalForOffset are
 * inverse walks over a line's direction runs: one maps an x position to a character offset and the
 * other maps an offset to an x position. Both use a TextMeasurer that is set to the whole line and
 * released before returning. The remaining interface methods return fixed values: unit density,
 * left-to-right direction, and no-op reset and cancel.
 */
package unnamed;

// Holds library internals under R8 names: window bounds (getWindowBounds and the bounds types),
// Compose alignment (the Alignment constants, withAlignment) and sora-editor bidi measuring
// (offsetForHorizontal, horizontalForOffset). R8 had merged them into AiClient.java; they were
// moved here and are kept out of the build, the real libraries provide them.

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.system.Os;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves every implemented interface, and instances differ only by the int type passed
 * to the constructor. Only getWindowBounds reads that type, so the TYPE_ constants are distinct
 * just in the bounds they compute.
 */
public final class LayoutInternals implements WindowBounds, Cancellable, Resettable, SizeProvider, DensityProvider, LayoutDirectionProvider, BoundsCalculator, UnitConverter {
   public static final Alignment TOP_START = new Alignment(-1.0F, -1.0F);
   public static final Alignment TOP_CENTER = new Alignment(0.0F, -1.0F);
   public static final Alignment TOP_END = new Alignment(1.0F, -1.0F);
   public static final Alignment CENTER_START = new Alignment(-1.0F, 0.0F);
   public static final Alignment CENTER = new Alignment(0.0F, 0.0F);
   public static final Alignment CENTER_END = new Alignment(1.0F, 0.0F);
   public static final Alignment BOTTOM_START = new Alignment(-1.0F, 1.0F);
   public static final Alignment BOTTOM_CENTER = new Alignment(0.0F, 1.0F);
   public static final Alignment BOTTOM_END = new Alignment(1.0F, 1.0F);
   public static final VerticalAlignment VERTICAL_TOP = new VerticalAlignment(-1.0F);
   public static final VerticalAlignment VERTICAL_CENTER = new VerticalAlignment(0.0F);
   public static final VerticalAlignment VERTICAL_BOTTOM = new VerticalAlignment(1.0F);
   public static final HorizontalAlignment HORIZONTAL_START = new HorizontalAlignment(-1.0F);
   public static final HorizontalAlignment HORIZONTAL_CENTER = new HorizontalAlignment(0.0F);
   public static final HorizontalAlignment HORIZONTAL_END = new HorizontalAlignment(1.0F);
   /**
    * Only types 4 and 5 have their own branch in getWindowBounds. Every other value here,
    * including 2, 6, 7 and the numbered ones, takes the default branch.
    */
   public static final LayoutInternals TYPE_DISPLAY_BOUNDS = new LayoutInternals(2);
   public static final LayoutInternals TYPE_NAVIGATION_BOUNDS = new LayoutInternals(4);
   public static final LayoutInternals TYPE_APP_BOUNDS = new LayoutInternals(5);
   public static final LayoutInternals TYPE_CUTOUT_BOUNDS = new LayoutInternals(6);
   public static final LayoutInternals TYPE_SAFE_BOUNDS = new LayoutInternals(7);
   public static final CoroutineLog DEFAULT_LAYOUT = new CoroutineLog(0);
   public static final TextAlignment START_ALIGNMENT = new TextAlignment(1);
   public static final TextAlignment END_ALIGNMENT = new TextAlignment(2);
   public static final LayoutInternals TYPE_10 = new LayoutInternals(10);
   public static final LayoutInternals TYPE_11 = new LayoutInternals(11);
   public static final LayoutInternals TYPE_12 = new LayoutInternals(12);
   public static final LayoutInternals TYPE_13 = new LayoutInternals(13);
   public static final LayoutInternals TYPE_14 = new LayoutInternals(14);
   public static final LayoutInternals TYPE_15 = new LayoutInternals(15);
   public static final LayoutInternals TYPE_16 = new LayoutInternals(16);
   public static final LayoutDirection LAYOUT_DIRECTION_LTR = LayoutDirection.Ltr;
   public static final FixedDensityScale UNIT_DENSITY = new FixedDensityScale(1.0F, 1.0F);
   public static final LayoutInternals TYPE_17 = new LayoutInternals(17);
   public static final LayoutInternals TYPE_18 = new LayoutInternals(18);
   public static final LayoutInternals TYPE_19 = new LayoutInternals(19);
   public static final LayoutInternals TYPE_20 = new LayoutInternals(20);
   public static final ResultCollector UNSET_RECT = new ResultCollector(Float.NaN, Float.NaN, Float.NaN, Float.NaN);
   public static final LayoutInternals TYPE_22 = new LayoutInternals(22);
   public static final LayoutInternals TYPE_23 = new LayoutInternals(23);
   public static final LayoutInternals TYPE_24 = new LayoutInternals(24);
   public static final LayoutInternals TYPE_25 = new LayoutInternals(25);
   public static final LayoutInternals TYPE_26 = new LayoutInternals(26);
   public static final LayoutInternals TYPE_27 = new LayoutInternals(27);
   public static final LayoutInternals TYPE_28 = new LayoutInternals(28);
   /**
    * Chooses the getWindowBounds branch. It is final, so one instance always computes the same
    * kind of bounds.
    */
   public final int type;

   public LayoutInternals(int type) {
      this.type = type;
   }

   /**
    * Walks the line's direction runs left to right, clamping each run to [start, end] and summing
    * their measured widths until the running total reaches x. The offset is then looked up inside
    * that run. For example, take an LTR run 50 wide followed by an RTL run 40 wide, with x = 70.
    * The first run leaves the advance at 50. The second reaches 90, which is at least 70, so
    * because it is RTL the lookup uses 90 - 70 = 20 from its start.
    */
   public static int offsetForHorizontal(EditorView editor, LineLayout layout, TextContent content, int line, int start, int end, float x) {
      Directions directions = content.getDirections(line);
      long[] runs = directions.runs;
      ContentLine contentLine = content.getLine(line);
      TextMeasurer measurer = TextMeasurer.obtain(editor.props.measureOptions);
      // The measurer is set to the whole line from column 0, not just [start, end], so widths
      // measured inside a row still see the surrounding text and styles of that line.
      measurer.set(content, line, 0, contentLine.length, layout.styleSpans.getStylesForLine(line), editor.getTextPaint(), editor.getRenderContext());
      if (layout instanceof WrappedLineLayout) {
         // Only wrapped layouts supply a per-line measure offset. Other layouts leave the
         // measurer's own value in place.
         measurer.measureOffset = ((WrappedLineLayout) layout).getMeasureOffset(line);
      }
      int runCount = runs.length;
      int previousRun = 0;
      float advance = 0.0F;
      for (int run = 0; run < runCount; run++) {
         // Clamping collapses a run that lies wholly before start to runEnd == start, which the
         // next check skips. A run wholly after end becomes runStart == end.
         int runStart = RangeExtensions.coerceIn(directions.getRunStart(run), start, end);
         int runEnd = RangeExtensions.coerceIn(directions.getRunEnd(run), start, end);
         if (runEnd != start) {
            // The first run that begins at or beyond end means x lies past the row's text. The
            // result is the visual end of the run before it: its start if RTL, its end if LTR.
            // When run is 0, previousRun stays 0.
            if (runStart == end) {
               if (run > 0) {
                  previousRun = run - 1;
               }
               if (directions.isRunRtl(previousRun)) {
                  return RangeExtensions.coerceIn(directions.getRunStart(previousRun), start, end);
               }
               return RangeExtensions.coerceIn(directions.getRunEnd(previousRun), start, end);
            }
            // This is the cumulative width from the row's start to the end of this run, not the
            // width of the run alone.
            float runAdvance = measurer.measureText(runStart, runEnd) + advance;
            if (runAdvance >= x) {
               // the offset is packed into the upper 32 bits
               int offset = (int) ((directions.isRunRtl(run) ? measurer.findOffsetByAdvance(runAdvance - x, runStart) : measurer.findOffsetByAdvance(x - advance, runStart)) >> 32);
               measurer.recycle();
               return offset;
            }
            advance = runAdvance;
         }
      }
      measurer.recycle();
      // Reached when x exceeds the total width of every run. The offset is then the far edge of
      // the last run: its start for RTL, its end for LTR.
      int lastRun = runs.length - 1;
      if (directions.isRunRtl(lastRun)) {
         return RangeExtensions.coerceIn(directions.getRunStart(lastRun), start, end);
      }
      return RangeExtensions.coerceIn(directions.getRunEnd(lastRun), start, end);
   }

   /**
    * Sums measured widths of the clamped runs in order. Runs ending before the target offset add
    * their full width. The run holding the target adds a partial width: from runStart to target
    * for LTR, or from the given offset to runEnd for RTL. For example, with an LTR run [0,5) and
    * an RTL run [5,10) and offset 7, the result is the width of [0,5) plus the width of [7,10).
    */
   public static float horizontalForOffset(EditorView editor, LineLayout layout, TextContent content, int line, int start, int end, int offset) {
      Directions directions = content.getDirections(line);
      ContentLine contentLine = content.getLine(line);
      TextMeasurer measurer = TextMeasurer.obtain(editor.props.measureOptions);
      measurer.set(content, line, 0, contentLine.length, layout.styleSpans.getStylesForLine(line), editor.getTextPaint(), editor.getRenderContext());
      if (layout instanceof WrappedLineLayout) {
         measurer.measureOffset = ((WrappedLineLayout) layout).getMeasureOffset(line);
      }
      int target = RangeExtensions.coerceIn(offset, start, end);
      int runCount = directions.runs.length;
      float width = 0.0F;
      for (int run = 0; run < runCount; run++) {
         int runStart = RangeExtensions.coerceIn(directions.getRunStart(run), start, end);
         int runEnd = RangeExtensions.coerceIn(directions.getRunEnd(run), start, end);
         // Stops at the first run that begins after the target, so later runs add nothing. It also
         // stops if clamping left a run with its start past its end.
         if (runStart > target || runStart > runEnd) {
            break;
         }
         width += runEnd < target ? measurer.measureText(runStart, runEnd) : directions.isRunRtl(run) ? measurer.measureText(offset, runEnd) : measurer.measureText(runStart, target);
      }
      measurer.recycle();
      return width;
   }

   @Override
   public void reset() {}

   @Override
   public DensityScale getDensityScale() {
      return UNIT_DENSITY;
   }

   @Override
   public long getPackedSize() {
      // both dimensions NaN, i.e. no size known
      return 9205357640488583168L;
   }

   @Override
   public void cancel() {}

   /**
    * Any throwable from the branches is rethrown unchanged through sneakyThrow. Checked reflection
    * failures that the inner catch blocks do not swallow therefore reach the caller without being
    * wrapped.
    */
   @Override
   public Rect getWindowBounds(Activity activity) {
      try {
         switch (this.type) {
            // Starts from Display.getRectSize. Outside multi-window mode it adds the framework
            // navigation_bar_height to the bottom if that makes the bottom equal the real display
            // height. Otherwise it adds it to the right if that reaches the real width. For
            // example, with bottom 2280, a 120 px bar and a real height of 2400, the bottom
            // becomes 2400.
            case 4: {
               int navigationBarHeight = 0;
               Rect rect = new Rect();
               Display display = activity.getWindowManager().getDefaultDisplay();
               display.getRectSize(rect);
               if (!activity.isInMultiWindowMode()) {
                  Point realSize = new Point();
                  display.getRealSize(realSize);
                  Resources resources = activity.getResources();
                  int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                  // getIdentifier returns 0 when the dimen does not exist, in which case the bar
                  // height stays 0. Neither edge then grows unless it already matches the real
                  // size.
                  if (resourceId > 0) {
                     navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                  }
                  int bottom = rect.bottom + navigationBarHeight;
                  if (bottom == realSize.y) {
                     rect.bottom = bottom;
                  } else {
                     int right = rect.right + navigationBarHeight;
                     if (right == realSize.x) {
                        rect.right = right;
                     }
                  }
               }
               return rect;
            }
            // Reads the hidden Configuration.windowConfiguration by reflection. It takes getBounds
            // in multi-window mode and getAppBounds otherwise, then widens the rectangle over the
            // navigation bar and, when the result still falls short of the real display size, over
            // the display cutout.
            case 5: {
               DisplayCutout cutout = null;
               Rect rect = new Rect();
               Configuration configuration = activity.getResources().getConfiguration();
               try {
                  Field windowConfigurationField = Configuration.class.getDeclaredField("windowConfiguration");
                  windowConfigurationField.setAccessible(true);
                  Object windowConfiguration = windowConfigurationField.get(configuration);
                  if (activity.isInMultiWindowMode()) {
                     Object bounds = windowConfiguration.getClass().getDeclaredMethod("getBounds").invoke(windowConfiguration);
                     rect.set((Rect) bounds);
                  } else {
                     Object bounds = windowConfiguration.getClass().getDeclaredMethod("getAppBounds").invoke(windowConfiguration);
                     rect.set((Rect) bounds);
                  }
               } catch (Exception e) {
                  // Only these four reflective failures fall back to Display.getRectSize after
                  // logging. Any other exception is rethrown here and then passes through
                  // sneakyThrow.
                  if (!(e instanceof NoSuchFieldException) && !(e instanceof NoSuchMethodException)
                        && !(e instanceof IllegalAccessException)
                        && !(e instanceof InvocationTargetException)) {
                     throw e;
                  }
                  Log.w(LogTags.TAG, e);
                  activity.getWindowManager().getDefaultDisplay().getRectSize(rect);
               }
               Display display = activity.getWindowManager().getDefaultDisplay();
               Point realSize = new Point();
               display.getRealSize(realSize);
               if (!activity.isInMultiWindowMode()) {
                  Resources resources = activity.getResources();
                  int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                  int navigationBarHeight;
                  if (resourceId > 0) {
                     navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                  } else {
                     navigationBarHeight = 0;
                  }
                  int bottom = rect.bottom + navigationBarHeight;
                  if (bottom == realSize.y) {
                     rect.bottom = bottom;
                  } else {
                     int right = rect.right + navigationBarHeight;
                     if (right == realSize.x) {
                        rect.right = right;
                     } else if (rect.left == navigationBarHeight) {
                        rect.left = 0;
                     }
                  }
               }
               // Only consulted outside multi-window mode and only while the rectangle is still
               // smaller than the real display in either dimension. The cutout comes from the
               // hidden DisplayInfo filled in by Display.getDisplayInfo.
               if ((rect.width() < realSize.x || rect.height() < realSize.y) && !activity.isInMultiWindowMode()) {
                  try {
                     Object[] arguments = new Object[1];
                     Class[] parameterTypes = new Class[1];
                     Constructor<?> constructor = Class.forName("android.view.DisplayInfo")
                           .getConstructor();
                     constructor.setAccessible(true);
                     Object displayInfo = constructor.newInstance();
                     Class displayClass = display.getClass();
                     parameterTypes[0] = displayInfo.getClass();
                     arguments[0] = displayInfo;
                     Method getDisplayInfo = displayClass.getDeclaredMethod("getDisplayInfo", parameterTypes);
                     getDisplayInfo.setAccessible(true);
                     getDisplayInfo.invoke(display, arguments);
                     Field cutoutField = displayInfo.getClass().getDeclaredField("displayCutout");
                     cutoutField.setAccessible(true);
                     Object cutoutValue = cutoutField.get(displayInfo);
                     if (cutoutValue instanceof DisplayCutout) {
                        cutout = (DisplayCutout) cutoutValue;
                     }
                  } catch (Exception e) {
                     if (!(e instanceof ClassNotFoundException) && !(e instanceof NoSuchMethodException)
                           && !(e instanceof NoSuchFieldException)
                           && !(e instanceof IllegalAccessException)
                           && !(e instanceof InvocationTargetException)
                           && !(e instanceof InstantiationException)) {
                        throw e;
                     }
                     Log.w(LogTags.TAG, e);
                  }
                  // The cutout stays null when reflection failed or the field did not hold a
                  // DisplayCutout. The rectangle is then returned without cutout adjustment.
                  if (cutout != null) {
                     // Each edge is widened only when its gap to the display edge equals the
                     // matching safe inset exactly. For example, a top of 80 with a top inset of
                     // 80 becomes 0, while a top of 60 is left alone.
                     if (rect.left == cutout.getSafeInsetLeft()) {
                        rect.left = 0;
                     }
                     if (realSize.x - rect.right == cutout.getSafeInsetRight()) {
                        int right = rect.right;
                        rect.right = cutout.getSafeInsetRight() + right;
                     }
                     if (rect.top == cutout.getSafeInsetTop()) {
                        rect.top = 0;
                     }
                     if (realSize.y - rect.bottom == cutout.getSafeInsetBottom()) {
                        int bottom = rect.bottom;
                        rect.bottom = cutout.getSafeInsetBottom() + bottom;
                     }
                  }
               }
               return rect;
            }
            // Used for every type other than 4 and 5. It copies the window configuration's full
            // bounds into a new Rect. On a reflective failure it falls back to the type-5
            // computation through TYPE_APP_BOUNDS.
            default: {
               Configuration configuration = activity.getResources().getConfiguration();
               Rect rect;
               try {
                  Field windowConfigurationField = Configuration.class.getDeclaredField("windowConfiguration");
                  windowConfigurationField.setAccessible(true);
                  Object windowConfiguration = windowConfigurationField.get(configuration);
                  Object bounds = windowConfiguration.getClass().getDeclaredMethod("getBounds").invoke(windowConfiguration);
                  rect = new Rect((Rect) bounds);
               } catch (Exception e) {
                  if (!(e instanceof NoSuchFieldException) && !(e instanceof NoSuchMethodException)
                        && !(e instanceof IllegalAccessException)
                        && !(e instanceof InvocationTargetException)) {
                     throw e;
                  }
                  Log.w(LogTags.TAG, e);
                  rect = TYPE_APP_BOUNDS.getWindowBounds(activity);
               }
               return rect;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public float getDensity(ContextWrapper wrapper) {
      // Read from the wrapper's resources each call, so it follows that context's display metrics
      // rather than a cached value.
      return wrapper.getResources().getDisplayMetrics().density;
   }

   @Override
   public LayoutDirection getLayoutDirection() {
      // Always left-to-right, regardless of locale or configuration.
      return LAYOUT_DIRECTION_LTR;
   }

   public Modifier withAlignment(Modifier modifier, Alignment alignment) {
      // Appends the alignment after the existing modifier chain through then, so elements already
      // in the modifier come first.
      return modifier.then(new AlignmentModifier(alignment));
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
      // method never returns, and callers write throw sneakyThrow(...) only so the compiler sees
      // the branch end.
      throw (T) thrown;
   }
}

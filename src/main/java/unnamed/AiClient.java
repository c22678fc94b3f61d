package unnamed;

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

public final class AiClient implements WindowBounds, Cancellable, Resettable, SizeProvider, DensityProvider, LayoutDirectionProvider, BoundsCalculator, UnitConverter {
   public static volatile boolean biberEnvLogged;
   /**
    * Alignment values run from -1 to 1 on each axis: -1 is start or top, 0 center, 1 end or
    * bottom.
    */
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
   public static final AiClient TYPE_DISPLAY_BOUNDS = new AiClient(2);
   public static final AiClient TYPE_NAVIGATION_BOUNDS = new AiClient(4);
   public static final AiClient TYPE_APP_BOUNDS = new AiClient(5);
   public static final AiClient TYPE_CUTOUT_BOUNDS = new AiClient(6);
   public static final AiClient TYPE_SAFE_BOUNDS = new AiClient(7);
   public static final CoroutineLog DEFAULT_LAYOUT = new CoroutineLog(0);
   public static final TextAlignment START_ALIGNMENT = new TextAlignment(1);
   public static final TextAlignment END_ALIGNMENT = new TextAlignment(2);
   public static final AiClient TYPE_10 = new AiClient(10);
   public static final AiClient TYPE_11 = new AiClient(11);
   public static final AiClient TYPE_12 = new AiClient(12);
   public static final AiClient TYPE_13 = new AiClient(13);
   public static final AiClient TYPE_14 = new AiClient(14);
   public static final AiClient TYPE_15 = new AiClient(15);
   public static final AiClient TYPE_16 = new AiClient(16);
   public static final LayoutDirection LAYOUT_DIRECTION_LTR = LayoutDirection.Ltr;
   public static final FixedDensityScale UNIT_DENSITY = new FixedDensityScale(1.0F, 1.0F);
   public static final AiClient TYPE_17 = new AiClient(17);
   public static final AiClient TYPE_18 = new AiClient(18);
   public static final AiClient TYPE_19 = new AiClient(19);
   public static final AiClient TYPE_20 = new AiClient(20);
   /**
    * All four values are NaN, marking a rect that is not set.
    */
   public static final ResultCollector UNSET_RECT = new ResultCollector(Float.NaN, Float.NaN, Float.NaN, Float.NaN);
   public static final AiClient TYPE_22 = new AiClient(22);
   public static final AiClient TYPE_23 = new AiClient(23);
   public static final AiClient TYPE_24 = new AiClient(24);
   public static final AiClient TYPE_25 = new AiClient(25);
   public static final AiClient TYPE_26 = new AiClient(26);
   public static final AiClient TYPE_27 = new AiClient(27);
   public static final AiClient TYPE_28 = new AiClient(28);
   public final int type;

   public AiClient(int type) {
      this.type = type;
   }

   public static final ChatResult chatAnthropic(String model, String apiKey, String systemPrompt, ArrayList messages, String workspaceId) throws IOException,
         JSONException {
      JSONArray messageArray = new JSONArray();
      for (ChatMessage message : (ArrayList<ChatMessage>) messages) {
         messageArray.put(new JSONObject().put("role", message.role).put("content", message.content));
      }
      // max_tokens is sent on every request; the system prompt goes in its own top-level field,
      // not as a message, and only when not blank.
      JSONObject request = new JSONObject().put("model", model).put("max_tokens", 1500).put("messages", messageArray);
      if (!StringExtensions.isBlank(systemPrompt)) {
         request.put("system", systemPrompt);
      }
      ValuePair[] headerPairs = {new ValuePair("x-api-key", apiKey), new ValuePair("anthropic-version", "2023-06-01"),
            new ValuePair("content-type", "application/json")};
      // A LinkedHashMap keeps insertion order, so headers are set in the order they are listed,
      // with the workspace header last.
      LinkedHashMap headers = new LinkedHashMap<>(MapUtils.mapCapacity(3));
      MapUtils.putAll(headers, headerPairs);
      if (!StringExtensions.isBlank(workspaceId)) {
         headers.put("anthropic-workspace-id", workspaceId);
      }
      HttpResponse response = postJson("https://api.anthropic.com/v1/messages", headers, request);
      String body = (String) response.body;
      int code = response.code;
      // Only 2xx replies are parsed; a 2xx body without the expected fields throws JSONException
      // instead of returning an error result.
      if (200 <= code && code < 300) {
         JSONArray content = new JSONObject(body).getJSONArray("content");
         // The text of every content block is joined with no separator and then trimmed.
         String text = CollectionExtensions.joinToString(RangeExtensions.until(0, content.length()), "", null, null, new JsonArrayTextMapper(content, 1), 30);
         return new ChatSuccess(StringExtensions.trim(text).toString());
      }
      return buildErrorResult(code, body);
   }

   public static final ChatResult chatGemini(String model, String apiKey, String systemPrompt, ArrayList messages) throws IOException, JSONException {
      JSONArray contents = new JSONArray();
      for (ChatMessage message : (ArrayList<ChatMessage>) messages) {
         // Only "assistant" maps to "model"; every other role, including "system", is sent as
         // "user".
         String role = message.role.equals("assistant") ? "model" : "user";
         contents.put(new JSONObject().put("role", role)
               .put("parts", new JSONArray().put(new JSONObject().put("text", message.content))));
      }
      JSONObject request = new JSONObject().put("contents", contents);
      if (!StringExtensions.isBlank(systemPrompt)) {
         request.put("systemInstruction",
               new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", systemPrompt))));
      }
      String url = "https://generativelanguage.googleapis.com/v1beta/models/" + model + ":generateContent";
      Map headers = MapUtils.mapOf(new ValuePair("x-goog-api-key", apiKey), new ValuePair("content-type", "application/json"));
      HttpResponse response = postJson(url, headers, request);
      String body = (String) response.body;
      int code = response.code;
      if (200 <= code && code < 300) {
         // Only the first candidate is read; its parts are joined with no separator and then
         // trimmed.
         JSONArray parts = new JSONObject(body).getJSONArray("candidates").getJSONObject(0).getJSONObject("content")
               .getJSONArray("parts");
         String text = CollectionExtensions.joinToString(RangeExtensions.until(0, parts.length()), "", null, null, new JsonArrayTextMapper(parts, 0), 30);
         return new ChatSuccess(StringExtensions.trim(text).toString());
      }
      return buildErrorResult(code, body);
   }

   public static final ChatResult chatOpenAi(String model, String apiKey, String systemPrompt, ArrayList messages) throws IOException, JSONException {
      JSONArray messageArray = new JSONArray();
      // A non-blank system prompt is sent as the first message, ahead of the history.
      if (!StringExtensions.isBlank(systemPrompt)) {
         messageArray.put(new JSONObject().put("role", "system").put("content", systemPrompt));
      }
      for (ChatMessage message : (ArrayList<ChatMessage>) messages) {
         messageArray.put(new JSONObject().put("role", message.role).put("content", message.content));
      }
      JSONObject request = new JSONObject().put("model", model).put("messages", messageArray);
      ValuePair[] headerPairs = new ValuePair[2];
      String authorization = "Bearer ".concat(apiKey);
      headerPairs[0] = new ValuePair("Authorization", authorization);
      headerPairs[1] = new ValuePair("content-type", "application/json");
      Map headers = MapUtils.mapOf(headerPairs);
      HttpResponse response = postJson("https://api.openai.com/v1/chat/completions", headers, request);
      String body = (String) response.body;
      int code = response.code;
      if (200 <= code && code < 300) {
         // Only the first choice's message content is used.
         String content = new JSONObject(body).getJSONArray("choices").getJSONObject(0).getJSONObject("message")
               .getString("content");
         String text = StringExtensions.trim(content).toString();
         return new ChatSuccess(text);
      }
      return buildErrorResult(code, body);
   }

   public static void setupBiberEnvironment(File runtimeDir, File binDir, File perlBinary) {
      try {
         File perlLibDir = new File(runtimeDir, "lib/perl5/5.36.3");
         File perlArchDir = new File(perlLibDir, "aarch64-android");
         File libDir = new File(runtimeDir, "lib");
         String path = Os.getenv("PATH");
         // Without a PATH in the environment, /system/bin is taken as the base that binDir is put
         // in front of.
         if (path == null) {
            path = "/system/bin";
         }
         // PATH is split on ':' and binDir is prepended only if it is not yet an entry, so
         // repeated calls do not keep growing PATH.
         if (!StringExtensions.split(path, new char[]{':'}).contains(binDir.getAbsolutePath())) {
            Os.setenv("PATH", binDir.getAbsolutePath() + ":" + path, true);
         }
         Os.setenv("BIBER_PERL", perlBinary.getAbsolutePath(), true);
         Os.setenv("BIBER_SCRIPT", new File(runtimeDir, "bin/biber").getAbsolutePath(), true);
         // Both the version directory and its architecture subdirectory are needed on the Perl
         // library path, joined with ':'.
         Os.setenv("PERL5LIB", perlLibDir.getAbsolutePath() + ":" + perlArchDir.getAbsolutePath(), true);
         Os.setenv("LD_LIBRARY_PATH", libDir.getAbsolutePath(), true);
         // Logged once per process; the variables themselves are set again on every call.
         if (!biberEnvLogged) {
            Log.i("BiberRuntime", "biber-Env gesetzt: PATH+launch, BIBER_PERL=" + perlBinary.getAbsolutePath());
            biberEnvLogged = true;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static void extractBiberRuntime(Context context, File runtimeDir) {
      try {
         File versionFile = new File(runtimeDir, ".runtime-version");
         // A matching marker means the tree is complete, so nothing is deleted or unpacked; any
         // other content or a missing file forces a full re-extraction.
         if (versionFile.isFile() && FileTextUtils.readText(versionFile).equals("biber-2.17_perl-5.36.3_1")) {
            return;
         }
         Log.i("BiberRuntime", "entpacke biber-Runtime (biber-2.17_perl-5.36.3_1) \u2026");
         // remove the previous runtime tree, deepest entries first
         FileWalkIterator iterator = new FileWalkIterator(new FileWalk(runtimeDir, 1, WalkOrder.BOTTOM_UP));
         boolean deleted = true;
         while (iterator.hasNext()) {
            File child = (File) iterator.next();
            deleted = (child.delete() || !child.exists()) && deleted;
         }
         runtimeDir.mkdirs();
         InputStream assetStream = context.getAssets().open("biber-tree.zip");
         int fileCount = 0;
         try {
            ZipInputStream zipStream = new ZipInputStream(assetStream);
            try {
               ZipEntry entry = zipStream.getNextEntry();
               while (entry != null) {
                  File target = new File(runtimeDir, entry.getName());
                  String canonicalPath = target.getCanonicalPath();
                  // reject entries that would escape the target directory
                  if (!canonicalPath.startsWith(runtimeDir.getCanonicalPath() + File.separator)) {
                     throw new SecurityException("Zip-Eintrag au\u00dferhalb des Ziels: "
                           + entry.getName());
                  }
                  if (entry.isDirectory()) {
                     target.mkdirs();
                  } else {
                     File parentFile = target.getParentFile();
                     if (parentFile != null) {
                        parentFile.mkdirs();
                     }
                     FileOutputStream outputStream = new FileOutputStream(target);
                     try {
                        StreamUtils.copyTo(zipStream, outputStream);
                     } catch (Throwable copyError) {
                        CloseableUtils.closeFinally(outputStream, copyError);
                        throw copyError;
                     }
                     outputStream.close();
                     // Only regular files are counted; directory entries are not.
                     fileCount++;
                  }
                  zipStream.closeEntry();
                  entry = zipStream.getNextEntry();
               }
            } catch (Throwable zipError) {
               CloseableUtils.closeFinally(zipStream, zipError);
               throw zipError;
            }
            zipStream.close();
         } catch (Throwable assetError) {
            CloseableUtils.closeFinally(assetStream, assetError);
            throw assetError;
         }
         CloseableUtils.closeFinally(assetStream, null);
         // The marker is written only after every entry is copied, so an extraction cut short
         // leaves no marker and the next call deletes and unpacks again.
         FileTextUtils.writeText(versionFile, "biber-2.17_perl-5.36.3_1");
         Log.i("BiberRuntime",
               "biber-Runtime entpackt: " + fileCount + " Dateien nach " + runtimeDir.getAbsolutePath());
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public static int offsetForHorizontal(EditorView editor, LineLayout layout, TextContent content, int line, int start, int end, float x) {
      Directions directions = content.getDirections(line);
      long[] runs = directions.runs;
      ContentLine contentLine = content.getLine(line);
      TextMeasurer measurer = TextMeasurer.obtain(editor.props.measureOptions);
      measurer.set(content, line, 0, contentLine.length, layout.styleSpans.getStylesForLine(line), editor.getTextPaint(), editor.getRenderContext());
      // Wrapped layouts measure each line from their own offset; both this method and
      // horizontalForOffset set it the same way, so x and offset convert consistently.
      if (layout instanceof WrappedLineLayout) {
         measurer.measureOffset = ((WrappedLineLayout) layout).getMeasureOffset(line);
      }
      int runCount = runs.length;
      int previousRun = 0;
      float advance = 0.0F;
      for (int run = 0; run < runCount; run++) {
         int runStart = RangeExtensions.coerceIn(directions.getRunStart(run), start, end);
         int runEnd = RangeExtensions.coerceIn(directions.getRunEnd(run), start, end);
         // Runs lying wholly before start clamp to an empty range at start and are skipped without
         // adding any width.
         if (runEnd != start) {
            // Once a run's clamped start reaches end, x lies past the segment, so the visual edge
            // of the previous run is returned: its start if it is right-to-left, its end
            // otherwise. When this happens on run 0, previousRun keeps its initial 0.
            if (runStart == end) {
               if (run > 0) {
                  previousRun = run - 1;
               }
               if (directions.isRunRtl(previousRun)) {
                  return RangeExtensions.coerceIn(directions.getRunStart(previousRun), start, end);
               }
               return RangeExtensions.coerceIn(directions.getRunEnd(previousRun), start, end);
            }
            float runAdvance = measurer.measureText(runStart, runEnd) + advance;
            if (runAdvance >= x) {
               // the offset is packed into the upper 32 bits
               int offset = (int) ((directions.isRunRtl(run) ? measurer.findOffsetByAdvance(runAdvance - x, runStart) : measurer.findOffsetByAdvance(x - advance, runStart)) >> 32);
               // The measurer is recycled on each normal return path, so any new return must
               // recycle it first.
               measurer.recycle();
               return offset;
            }
            advance = runAdvance;
         }
      }
      measurer.recycle();
      // x lies beyond every run, so the visual end of the last run is returned: its start when it
      // is right-to-left, its end otherwise, clamped into start..end.
      int lastRun = runs.length - 1;
      if (directions.isRunRtl(lastRun)) {
         return RangeExtensions.coerceIn(directions.getRunStart(lastRun), start, end);
      }
      return RangeExtensions.coerceIn(directions.getRunEnd(lastRun), start, end);
   }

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
         // Runs are walked in order and stop at the first run starting past the target, so only
         // runs up to the one holding the target add width.
         if (runStart > target || runStart > runEnd) {
            break;
         }
         // Runs ending before the target add their full width. The run holding the target adds
         // only part: from the offset to the run end if it is right-to-left, from the run start to
         // the target otherwise.
         width += runEnd < target ? measurer.measureText(runStart, runEnd) : directions.isRunRtl(run) ? measurer.measureText(offset, runEnd) : measurer.measureText(runStart, target);
      }
      measurer.recycle();
      return width;
   }

   public static ChatError buildErrorResult(int code, String body) {
      Object message;
      try {
         message = new JSONObject(body).getJSONObject("error").getString("message");
      } catch (Throwable e) {
         message = new ThrowableHolder(e);
      }
      // When the body is not JSON or has no error.message, errorMessage stays null and only the
      // summary is returned.
      String errorMessage = (String) (message instanceof ThrowableHolder ? null : message);
      // An error that names the workspace header gets its own hint, with the provider's text
      // appended.
      if (code == 400 && errorMessage != null && StringExtensions.contains(errorMessage, "anthropic-workspace-id", false)) {
         return new ChatError(Localization.isLanguage("de")
               ? "Dieser Anthropic-Key ist an ein Konto gebunden und braucht zusätzlich die Workspace-ID (wrkspc_…). Bitte in den KI-Einstellungen eintragen – zu finden in der Anthropic Console unter Settings → Workspaces.\n\n"
               .concat(errorMessage)
               : "This Anthropic key is identity-linked and also needs the workspace ID (wrkspc_…). Enter it in the AI settings – found in the Anthropic Console under Settings → Workspaces.\n\n"
               .concat(errorMessage));
      }
      String summary;
      String prefix;
      if (Localization.isLanguage("de")) {
         if (code == 400) {
            summary = "Anfrage abgelehnt (400) – evtl. falsche Modell-ID?";
         } else if (code == 401 || code == 403) {
            summary = "API-Key ungültig oder ohne Berechtigung.";
         } else if (code == 404) {
            summary = "Nicht gefunden (404) – evtl. falsche Modell-ID?";
         } else if (code == 429) {
            summary = "Rate-Limit oder Kontingent erreicht – kurz warten und erneut versuchen.";
         } else {
            // Codes 500 to 599 are reported as server errors; every other unlisted code, including
            // 3xx, as a failed request, with the code placed between the prefix and ").".
            prefix = 500 <= code && code < 600 ? "Der Anbieter meldet einen Serverfehler (" : "Anfrage fehlgeschlagen (";
            summary = Localization.format(prefix, code, ").");
         }
      } else if (code == 400) {
         summary = "Request rejected (400) – maybe a wrong model ID?";
      } else if (code == 401 || code == 403) {
         summary = "API key invalid or not authorized.";
      } else if (code == 404) {
         summary = "Not found (404) – maybe a wrong model ID?";
      } else if (code == 429) {
         summary = "Rate limit or quota reached – wait a moment and try again.";
      } else {
         prefix = 500 <= code && code < 600 ? "The provider reports a server error (" : "Request failed (";
         summary = Localization.format(prefix, code, ").");
      }
      // The provider's message is appended after a blank line only when it is present and not
      // blank.
      return new ChatError(errorMessage != null && !StringExtensions.isBlank(errorMessage) ? summary + "\n\n" + errorMessage : summary);
   }

   public static HttpResponse postJson(String url, Map headers, JSONObject body) throws IOException {
      try {
         URLConnection connection = new URL(url).openConnection();
         HttpURLConnection httpConnection = (HttpURLConnection) connection;
         httpConnection.setRequestMethod("POST");
         // Timeouts are in milliseconds: 30 s to connect and 90 s to read the reply.
         httpConnection.setConnectTimeout(30000);
         httpConnection.setReadTimeout(90000);
         httpConnection.setDoOutput(true);
         for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            httpConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
         }
         try {
            OutputStream outputStream = httpConnection.getOutputStream();
            Charset charset = TextCharsets.UTF_8;
            try {
               // The JSON body is always sent as UTF-8, and the reply is read as UTF-8.
               byte[] bytes = body.toString().getBytes(charset);
               outputStream.write(bytes);
            } catch (Throwable writeError) {
               CloseableUtils.closeFinally(outputStream, writeError);
               throw writeError;
            }
            outputStream.close();
            int responseCode = httpConnection.getResponseCode();
            InputStream inputStream;
            if (200 <= responseCode && responseCode < 300) {
               inputStream = httpConnection.getInputStream();
            } else {
               // The error stream can be null for a non-2xx reply; the body is then empty and
               // callers fall back to the bare status summary.
               inputStream = httpConnection.getErrorStream();
            }
            String responseBody;
            if (inputStream == null) {
               responseBody = "";
            } else {
               BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
               try {
                  responseBody = ReaderUtils.readText(reader);
               } catch (Throwable readError) {
                  CloseableUtils.closeFinally(reader, readError);
                  throw readError;
               }
               reader.close();
            }
            HttpResponse response = new HttpResponse();
            response.code = responseCode;
            response.body = responseBody;
            return response;
         } finally {
            // Runs on every path, including failed writes and reads.
            httpConnection.disconnect();
         }
      } catch (Throwable thrown) {
         // Checked exceptions leave unwrapped, so an IOException still reaches callers that
         // declare it.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void reset() {}

   @Override
   public DensityScale getDensityScale() {
      // Always a density and font scale of 1.
      return UNIT_DENSITY;
   }

   @Override
   public long getPackedSize() {
      // both dimensions NaN, i.e. no size known
      return 9205357640488583168L;
   }

   @Override
   public void cancel() {}

   @Override
   public Rect getWindowBounds(Activity activity) {
      try {
         // Only types 4 and 5 have their own branches; every other type, including 2, 6 and 7,
         // takes the default branch.
         switch (this.type) {
            case 4: {
               int navigationBarHeight = 0;
               Rect rect = new Rect();
               Display display = activity.getWindowManager().getDefaultDisplay();
               display.getRectSize(rect);
               // getRectSize leaves out the navigation bar. If adding its height to the bottom
               // reaches the real height the bar is at the bottom, otherwise it is tried on the
               // right. With bottom 2280, bar 120 and real height 2400, bottom becomes 2400. In
               // multi-window mode the rect is left as is.
               if (!activity.isInMultiWindowMode()) {
                  Point realSize = new Point();
                  display.getRealSize(realSize);
                  Resources resources = activity.getResources();
                  int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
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
               // Only a full-screen window still smaller than the real display is checked against
               // the cutout.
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
                  // Each side whose gap to the display edge equals that side's safe inset is
                  // extended over the cutout. With real width 1080, right 1000 and right inset 80,
                  // right becomes 1080.
                  if (cutout != null) {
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
      return wrapper.getResources().getDisplayMetrics().density;
   }

   @Override
   public LayoutDirection getLayoutDirection() {
      // Always left-to-right, whatever the locale.
      return LAYOUT_DIRECTION_LTR;
   }

   public Modifier withAlignment(Modifier modifier, Alignment alignment) {
      return modifier.then(new AlignmentModifier(alignment));
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Never returns normally; callers write "throw sneakyThrow(...)" so the compiler sees the
      // path end there.
      throw (T) thrown;
   }
}

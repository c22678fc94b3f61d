/*
 * Sends a chat conversation to one of three hosted AI chat APIs and turns the HTTP reply into a
 * ChatSuccess or a localized ChatError. It also unpacks and configures a bundled Perl/biber
 * runtime on the device. Each chat method builds its provider's JSON body and headers and hands
 * them to postJson. postJson returns the status code and body text. A 2xx status is parsed for the
 * reply text; any other status goes to buildErrorResult. The biber methods are independent of the
 * chat path: extractBiberRuntime fills the runtime directory, and setupBiberEnvironment points
 * process environment variables at it.
 */
package unnamed;

import android.content.Context;
import android.system.Os;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.calnovia.texslate.ai.ChatError;
import de.calnovia.texslate.ai.ChatMessage;
import de.calnovia.texslate.ai.ChatResult;
import de.calnovia.texslate.ai.ChatSuccess;
import de.calnovia.texslate.ai.HttpResponse;
import de.calnovia.texslate.ai.JsonArrayTextMapper;
import de.calnovia.texslate.ui.TeXslateAppKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class AiClient {
   /**
    * Set after the first environment log so later setup calls skip the log line; volatile makes
    * the write visible to other threads.
    */
   public static volatile boolean biberEnvLogged;

   /**
    * Sends messages in the provider's message-list format, with the system prompt as a top-level
    * field rather than a message; the reply is capped by max_tokens of 1500.
    */
   public static final ChatResult chatAnthropic(String model, String apiKey, String systemPrompt, ArrayList messages, String workspaceId, String baseUrl) throws IOException,
         JSONException {
      JSONArray messageArray = new JSONArray();
      for (ChatMessage message : (ArrayList<ChatMessage>) messages) {
         messageArray.put(new JSONObject().put("role", message.role).put("content", message.content));
      }
      JSONObject request = new JSONObject().put("model", model).put("max_tokens", 1500).put("messages", messageArray);
      if (!StringsKt.isBlank(systemPrompt)) {
         request.put("system", systemPrompt);
      }
      Pair[] headerPairs = {new Pair("x-api-key", apiKey), new Pair("anthropic-version", "2023-06-01"),
            new Pair("content-type", "application/json")};
      // Insertion-ordered map, so headers are sent in the listed order, with the optional
      // workspace header last.
      LinkedHashMap headers = new LinkedHashMap<>(MapsKt.mapCapacity(3));
      MapsKt.putAll(headers, headerPairs);
      if (!StringsKt.isBlank(workspaceId)) {
         headers.put("anthropic-workspace-id", workspaceId);
      }
      // A blank baseUrl falls back to the public host; otherwise the path is appended directly to
      // the given base.
      HttpResponse response = postJson((StringsKt.isBlank(baseUrl) ? "https://api.anthropic.com" : baseUrl) + "/v1/messages", headers, request);
      String body = response.body;
      int code = response.code;
      if (200 <= code && code < 300) {
         JSONArray content = new JSONObject(body).getJSONArray("content");
         // Maps each index from 0 to length-1 through the mapper and concatenates the results with
         // no separator; limit -1 means no truncation. An empty content array yields an empty
         // reply.
         String text = CollectionsKt.joinToString(RangesKt.until(0, content.length()), "", "", "", -1, "...", new JsonArrayTextMapper(content));
         return new ChatSuccess(StringsKt.trim(text).toString());
      }
      // Only non-2xx codes reach here; malformed JSON in a 2xx body throws JSONException instead.
      return buildErrorResult(code, body);
   }

   /**
    * Gemini models the conversation as contents with parts, and puts the system prompt in a
    * separate systemInstruction object.
    */
   public static final ChatResult chatGemini(String model, String apiKey, String systemPrompt, ArrayList messages, String baseUrl) throws IOException, JSONException {
      JSONArray contents = new JSONArray();
      for (ChatMessage message : (ArrayList<ChatMessage>) messages) {
         // Only "assistant" becomes "model"; every other role, including any "system" message in
         // the list, is sent as "user".
         String role = message.role.equals("assistant") ? "model" : "user";
         contents.put(new JSONObject().put("role", role)
               .put("parts", new JSONArray().put(new JSONObject().put("text", message.content))));
      }
      JSONObject request = new JSONObject().put("contents", contents);
      if (!StringsKt.isBlank(systemPrompt)) {
         request.put("systemInstruction",
               new JSONObject().put("parts", new JSONArray().put(new JSONObject().put("text", systemPrompt))));
      }
      // The model id is placed in the URL path, not in the body; e.g. model "m1" gives
      // ".../v1beta/models/m1:generateContent".
      String url = (StringsKt.isBlank(baseUrl) ? "https://generativelanguage.googleapis.com" : baseUrl) + "/v1beta/models/" + model + ":generateContent";
      Map headers = MapsKt.mapOf(new Pair("x-goog-api-key", apiKey), new Pair("content-type", "application/json"));
      HttpResponse response = postJson(url, headers, request);
      String body = response.body;
      int code = response.code;
      if (200 <= code && code < 300) {
         // Reads only the first candidate; an empty candidates array makes getJSONObject(0) throw
         // JSONException.
         JSONArray parts = new JSONObject(body).getJSONArray("candidates").getJSONObject(0).getJSONObject("content")
               .getJSONArray("parts");
         String text = CollectionsKt.joinToString(RangesKt.until(0, parts.length()), "", "", "", -1, "...", new JsonArrayTextMapper(parts));
         return new ChatSuccess(StringsKt.trim(text).toString());
      }
      return buildErrorResult(code, body);
   }

   /**
    * The system prompt, when not blank, becomes the first message with role "system", ahead of the
    * caller's messages.
    */
   public static final ChatResult chatOpenAi(String model, String apiKey, String systemPrompt, ArrayList messages, String baseUrl) throws IOException, JSONException {
      JSONArray messageArray = new JSONArray();
      if (!StringsKt.isBlank(systemPrompt)) {
         messageArray.put(new JSONObject().put("role", "system").put("content", systemPrompt));
      }
      for (ChatMessage message : (ArrayList<ChatMessage>) messages) {
         messageArray.put(new JSONObject().put("role", message.role).put("content", message.content));
      }
      JSONObject request = new JSONObject().put("model", model).put("messages", messageArray);
      Map headers = MapsKt.mapOf(new Pair("Authorization", "Bearer ".concat(apiKey)), new Pair("content-type", "application/json"));
      HttpResponse response = postJson((StringsKt.isBlank(baseUrl) ? "https://api.openai.com" : baseUrl) + "/v1/chat/completions", headers, request);
      String body = response.body;
      int code = response.code;
      if (200 <= code && code < 300) {
         // Takes the content of the first choice only and trims surrounding whitespace.
         String content = new JSONObject(body).getJSONArray("choices").getJSONObject(0).getJSONObject("message")
               .getString("content");
         return new ChatSuccess(StringsKt.trim(content).toString());
      }
      return buildErrorResult(code, body);
   }

   /**
    * Mutates this process's environment, so child processes started afterwards inherit these
    * values.
    */
   public static void setupBiberEnvironment(File runtimeDir, File binDir, File perlBinary) {
      try {
         File perlLibDir = new File(runtimeDir, "lib/perl5/5.36.3");
         File perlArchDir = new File(perlLibDir, "aarch64-android");
         File libDir = new File(runtimeDir, "lib");
         String path = Os.getenv("PATH");
         // An unset PATH is treated as "/system/bin", so the prepend below still yields a usable
         // search path.
         if (path == null) {
            path = "/system/bin";
         }
         // Compares exact path elements, so repeated calls do not keep prepending binDir; e.g.
         // PATH "/a:/system/bin" with binDir "/a" is left unchanged.
         if (!StringsKt.split(path, new char[]{':'}, false, 0).contains(binDir.getAbsolutePath())) {
            Os.setenv("PATH", binDir.getAbsolutePath() + ":" + path, true);
         }
         Os.setenv("BIBER_PERL", perlBinary.getAbsolutePath(), true);
         Os.setenv("BIBER_SCRIPT", new File(runtimeDir, "bin/biber").getAbsolutePath(), true);
         Os.setenv("PERL5LIB", perlLibDir.getAbsolutePath() + ":" + perlArchDir.getAbsolutePath(), true);
         Os.setenv("LD_LIBRARY_PATH", libDir.getAbsolutePath(), true);
         if (!biberEnvLogged) {
            Log.i("BiberRuntime", "biber-Env gesetzt: PATH+launch, BIBER_PERL=" + perlBinary.getAbsolutePath());
            biberEnvLogged = true;
         }
      } catch (Throwable thrown) {
         // Any failure, including the checked ErrnoException from Os.setenv, propagates unwrapped.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Extraction is skipped when the marker file holds exactly the expected runtime tag; any other
    * content, or a missing file, forces a full re-extraction.
    */
   public static void extractBiberRuntime(Context context, File runtimeDir) {
      try {
         File versionFile = new File(runtimeDir, ".runtime-version");
         if (versionFile.isFile() && FilesKt.readText(versionFile, Charsets.UTF_8).equals("biber-2.17_perl-5.36.3_1")) {
            return;
         }
         Log.i("BiberRuntime", "entpacke biber-Runtime (biber-2.17_perl-5.36.3_1) \u2026");
         // remove the previous runtime tree, deepest entries first
         Iterator<File> iterator = FilesKt.walkBottomUp(runtimeDir).iterator();
         // The result of each delete is accumulated but not used; a file that cannot be removed
         // does not stop extraction.
         boolean deleted = true;
         while (iterator.hasNext()) {
            File child = iterator.next();
            deleted = (child.delete() || !child.exists()) && deleted;
         }
         // The bottom-up walk also removes runtimeDir itself, so it is recreated here before
         // writing entries.
         runtimeDir.mkdirs();
         InputStream assetStream = context.getAssets().open("biber-tree.zip");
         int fileCount = 0;
         try {
            ZipInputStream zipStream = new ZipInputStream(assetStream);
            try {
               ZipEntry entry = zipStream.getNextEntry();
               while (entry != null) {
                  // Entry names are resolved relative to runtimeDir and then canonicalized, so
                  // ".." segments and symlinked parents are resolved before the prefix check.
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
                     // Parent directories are created first because zip entries may list a file
                     // before, or without, its directory entry.
                     FileOutputStream outputStream = new FileOutputStream(target);
                     try {
                        ByteStreamsKt.copyTo(zipStream, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                     } catch (Throwable copyError) {
                        // On a copy failure, closes the output stream with any close error added
                        // as suppressed, then rethrows the original error.
                        CloseableKt.closeFinally(outputStream, copyError);
                        throw copyError;
                     }
                     outputStream.close();
                     // Counts regular files only; directory entries are not included in the logged
                     // total.
                     fileCount++;
                  }
                  // Closing the entry positions the stream at the next local header before
                  // getNextEntry reads it.
                  zipStream.closeEntry();
                  entry = zipStream.getNextEntry();
               }
            } catch (Throwable zipError) {
               CloseableKt.closeFinally(zipStream, zipError);
               throw zipError;
            }
            zipStream.close();
         } catch (Throwable assetError) {
            CloseableKt.closeFinally(assetStream, assetError);
            throw assetError;
         }
         // Normal close of the asset stream, with no pending exception to attach.
         CloseableKt.closeFinally(assetStream, null);
         // The marker is written only after every entry has been extracted, so an interrupted
         // extraction is redone on the next call.
         FilesKt.writeText(versionFile, "biber-2.17_perl-5.36.3_1", Charsets.UTF_8);
         Log.i("BiberRuntime",
               "biber-Runtime entpackt: " + fileCount + " Dateien nach " + runtimeDir.getAbsolutePath());
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds a user-facing message from the status code plus the provider's error text, when the
    * body has one in error.message.
    */
   public static ChatError buildErrorResult(int code, String body) {
      Object message;
      try {
         // Any parse failure, such as a non-JSON body or a missing field, becomes a Failure value
         // and leaves errorMessage null.
         message = new JSONObject(body).getJSONObject("error").getString("message");
      } catch (Throwable e) {
         message = ResultKt.createFailure(e);
      }
      String errorMessage = (String) (message instanceof Result.Failure ? null : message);
      // A 400 whose error text mentions the workspace header gets a dedicated hint in place of the
      // generic summary.
      if (code == 400 && errorMessage != null && StringsKt.contains(errorMessage, "anthropic-workspace-id", false)) {
         return new ChatError(TeXslateAppKt.isLanguage("de")
               ? "Dieser Anthropic-Key ist an ein Konto gebunden und braucht zusätzlich die Workspace-ID (wrkspc_…). Bitte in den KI-Einstellungen eintragen – zu finden in der Anthropic Console unter Settings → Workspaces.\n\n"
               .concat(errorMessage)
               : "This Anthropic key is identity-linked and also needs the workspace ID (wrkspc_…). Enter it in the AI settings – found in the Anthropic Console under Settings → Workspaces.\n\n"
               .concat(errorMessage));
      }
      String summary;
      String prefix;
      if (TeXslateAppKt.isLanguage("de")) {
         if (code == 400) {
            summary = "Anfrage abgelehnt (400) – evtl. falsche Modell-ID?";
         } else if (code == 401 || code == 403) {
            summary = "API-Key ungültig oder ohne Berechtigung.";
         } else if (code == 404) {
            summary = "Nicht gefunden (404) – evtl. falsche Modell-ID?";
         } else if (code == 429) {
            summary = "Rate-Limit oder Kontingent erreicht – kurz warten und erneut versuchen.";
         } else {
            // Codes 500 to 599 are reported as provider server errors; any other unlisted code,
            // e.g. 418, gives "Request failed (418).".
            prefix = 500 <= code && code < 600 ? "Der Anbieter meldet einen Serverfehler (" : "Anfrage fehlgeschlagen (";
            summary = prefix + code + ").";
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
         summary = prefix + code + ").";
      }
      // Example: code 429 with body {"error":{"message":"x"}} yields the rate-limit sentence, a
      // blank line, then "x". A non-JSON 503 body yields only the server-error sentence.
      return new ChatError(errorMessage != null && !StringsKt.isBlank(errorMessage) ? summary + "\n\n" + errorMessage : summary);
   }

   /**
    * Posts the body as UTF-8 JSON and returns the status code and body text for any status,
    * without throwing on HTTP errors.
    */
   public static HttpResponse postJson(String url, Map headers, JSONObject body) throws IOException {
      try {
         HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
         connection.setRequestMethod("POST");
         // Connecting may take up to 30 s and each read up to 90 s, which leaves room for slow
         // model replies.
         connection.setConnectTimeout(30000);
         connection.setReadTimeout(90000);
         connection.setDoOutput(true);
         // Headers are set before getOutputStream, because the request properties cannot be
         // changed once the connection is open.
         for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
         }
         try {
            OutputStream outputStream = connection.getOutputStream();
            Charset charset = Charsets.UTF_8;
            try {
               byte[] bytes = body.toString().getBytes(charset);
               outputStream.write(bytes);
            } catch (Throwable writeError) {
               CloseableKt.closeFinally(outputStream, writeError);
               throw writeError;
            }
            outputStream.close();
            // getResponseCode waits until the request body has been sent and the status line has
            // been read.
            int responseCode = connection.getResponseCode();
            InputStream inputStream;
            // Error statuses carry their body on the error stream; reading getInputStream for them
            // would throw.
            if (200 <= responseCode && responseCode < 300) {
               inputStream = connection.getInputStream();
            } else {
               inputStream = connection.getErrorStream();
            }
            String responseBody;
            // getErrorStream can return null when there is no body, so the result falls back to an
            // empty string.
            if (inputStream == null) {
               responseBody = "";
            } else {
               BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), ConstantsKt.DEFAULT_BUFFER_SIZE);
               try {
                  responseBody = TextStreamsKt.readText(reader);
               } catch (Throwable readError) {
                  CloseableKt.closeFinally(reader, readError);
                  throw readError;
               }
               reader.close();
            }
            HttpResponse response = new HttpResponse();
            response.code = responseCode;
            response.body = responseBody;
            return response;
         } finally {
            // Runs on success and failure alike, releasing the connection after the body has been
            // fully read.
            connection.disconnect();
         }
      } catch (Throwable thrown) {
         // IOException and other checked errors are rethrown as they are, not wrapped.
         throw sneakyThrow(thrown);
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast is erased at runtime, so the original throwable is thrown as is. The
      // RuntimeException return type only lets callers write "throw", which marks the branch as
      // terminating for the compiler.
      throw (T) thrown;
   }
}

/*
 * One lazily created OkHttpClient backs every request made here; it has an in-memory cookie jar
 * and an interceptor that can reroute requests to a base URL from a system property. An
 * HttpRequest instance only gathers URL, headers, cache rule, body and progress listener in a
 * Request.Builder, and building turns these into a Call of the shared client. That Call runs
 * synchronously, through an AsyncRequest that reads the body as text, JSON or a file, or through a
 * PendingCall handed to an HttpCallback. Background results reach callbacks through one Handler on
 * the main looper.
 */
package com.evrevia.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP helper over OkHttp: all requests share one client with one cookie jar.
 * A request is built with {@code setUrl}/{@code setRequestUrl}, {@code addHeader} and
 * {@code setBody}, then run at once ({@link #executeSync()}, {@link #newCall()}) or wrapped in an
 * {@link AsyncRequest} that reads the body as text, JSON or into a file. Callbacks arrive on the
 * main thread.
 */
public class HttpRequest {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static OkHttpClient defaultClient;

	private static Handler mainHandler;

	/** The shared client, with a cookie jar that keeps cookies for the app's lifetime. */
	public static synchronized OkHttpClient defaultClient() {
		// Created once under the class lock; every later call, withUserAgent included, shares this
		// instance and its cookies.
		if (defaultClient == null) {
			defaultClient = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar())
					.addInterceptor(chain -> {
						// toServices returns the same object when nothing changes, so an identity
						// check tells whether the response must be mapped back.
						Request asked = chain.request(), sent = toServices(asked);
						return sent == asked ? chain.proceed(asked) : fromServices(asked, sent, chain.proceed(sent));
					}).build();
		}
		return defaultClient;
	}

	/**
	 * With the system property "evrevia.services" set (a base URL such as http://127.0.0.1:8080),
	 * scheme://host/path?query goes to that base as base/host/path?query; unset, nothing changes.
	 */
	static Request toServices(Request request) {
		// When the property is unset, the empty default doesn't parse, services is null and the
		// request is left as is.
		HttpUrl services = HttpUrl.parse(System.getProperty("evrevia.services", ""));
		HttpUrl url = request.url();
		// A request already aimed at the base's host and port keeps its URL, so a rerouted URL is
		// never rerouted again.
		if (services == null || (url.host().equals(services.host()) && url.port() == services.port())) {
			return request;
		}
		return request.newBuilder().url(services.newBuilder().addPathSegment(url.host())
				.addEncodedPathSegments(url.encodedPath().substring(1)).encodedQuery(url.encodedQuery()).build()).build();
	}

	/**
	 * The reverse for the response of a request sent to the setting: its final request (after
	 * redirects) shows scheme://host/path?query again, so the app reads where a request led as it
	 * would without the setting.
	 */
	static Response fromServices(Request asked, Request sent, Response response) {
		String base = sent.url().newBuilder().encodedPath("/").query(null).build().toString();
		String url = response.request().url().toString();
		if (!url.startsWith(base)) {
			return response;
		}
		// Only the response's request is replaced; status, headers and body stay as received. The
		// scheme comes from the original request, since the rerouted one used the base's.
		return response.newBuilder().request(response.request().newBuilder()
				.url(asked.url().scheme() + "://" + url.substring(base.length())).build()).build();
	}

	/** The shared client (same cookies) that sends the given User-Agent with every request. */
	public static OkHttpClient withUserAgent(final String userAgent) {
		// The derived client shares the connection pool, cookie jar and rerouting interceptor. The
		// network interceptor replaces any User-Agent header on each request actually sent,
		// redirects included. Each call builds a new client object.
		return defaultClient().newBuilder()
				.addNetworkInterceptor(chain -> chain.proceed(chain.request().newBuilder()
						.header("User-Agent", userAgent).build()))
				.build();
	}

	/**
	 * The Handler is made on first use; posting always queues the runnable, even when called on
	 * the main thread.
	 */
	static synchronized void runOnMainThread(Runnable runnable) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}

	/**
	 * Every build uses this one builder, so changes made after a call was built only affect later
	 * builds.
	 */
	private final Request.Builder builder = new Request.Builder();

	private RequestBody body;

	private ProgressListener progressListener;

	public HttpRequest setUrl(String url) {
		builder.url(url);
		return this;
	}

	public HttpRequest setRequestUrl(HttpUrl url) {
		builder.url(url);
		return this;
	}

	public HttpRequest addHeader(String name, String value) {
		builder.addHeader(name, value);
		return this;
	}

	/** Sends the body's text as JSON with POST. */
	public HttpRequest setBody(Object body) {
		// String.valueOf turns a JsonObject into its JSON text and a null argument into the text
		// "null".
		this.body = RequestBody.create(JSON, String.valueOf(body));
		return this;
	}

	/** The response is fetched from the network, never from an HTTP cache. */
	public HttpRequest disableCache() {
		builder.cacheControl(CacheControl.FORCE_NETWORK);
		return this;
	}

	public HttpRequest setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
		return this;
	}

	private Request buildRequest() {
		// With a body the request is POST; without one it keeps the builder's default, GET.
		if (body != null) {
			builder.post(body);
		}
		return builder.build();
	}

	/** A call of the shared client for this request, not yet run. */
	public Call buildCall() {
		return defaultClient().newCall(buildRequest());
	}

	public Call newCall() {
		return buildCall();
	}

	/** Runs the request now and returns the body as text; a failure status throws. */
	public String executeSync() throws IOException {
		// The body is read in full before the finally block closes the response, so the connection
		// is released on success and on a failure status alike.
		Response response = buildCall().execute();
		try {
			if (!response.isSuccessful()) {
				throw new IOException("HTTP " + response.code() + " " + response.message());
			}
			return response.body().string();
		} finally {
			response.close();
		}
	}

	public AsyncRequest<String> newStringRequest() {
		return new AsyncRequest<String>(buildCall()) {
			@Override
			protected String read(ResponseBody responseBody) throws IOException {
				return responseBody.string();
			}
		};
	}

	/** The body is read as a JSON object. */
	public AsyncRequest<JsonObject> newJsonRequest() {
		return new AsyncRequest<JsonObject>(buildCall()) {
			@Override
			protected JsonObject read(ResponseBody responseBody) throws IOException {
				return new JsonParser().parse(responseBody.string()).getAsJsonObject();
			}
		};
	}

	/** The body is written into the file; the result is the file. */
	public FileRequest newFileRequest(final File file) {
		// The listener is captured now, so setProgressListener must be called before this.
		return new FileRequest(buildCall(), file, progressListener);
	}

	/** Told the outcome of a request: an exception and null, or null and the result. */
	public interface Callback<T> {
		void onResult(Exception exception, T result);
	}

	public interface ResultCallback<T> extends Callback<T> {
	}

	/**
	 * One request whose body is read into a T. It runs once: {@link #enqueue} in the background
	 * (the callback on the main thread), or {@link #execute()}/{@link #result()} on the calling
	 * thread.
	 */
	public abstract static class AsyncRequest<T> {

		/**
		 * An OkHttp Call runs only once: a second execute, or enqueue after execute, throws
		 * IllegalStateException, so result(), execute() and enqueue are not to be combined on one
		 * instance.
		 */
		protected final Call call;

		protected AsyncRequest(Call call) {
			this.call = call;
		}

		protected abstract T read(ResponseBody body) throws IOException;

		protected T readResponse(Response response) throws IOException {
			try {
				// A failure status becomes an IOException carrying the code and message, and read
				// never sees the body.
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code() + " " + response.message());
				}
				return read(response.body());
			} finally {
				// Closing right after read requires read to consume the body fully, as string()
				// and the file copy do.
				response.close();
			}
		}

		public T execute() throws IOException {
			return readResponse(call.execute());
		}

		public T result() throws IOException {
			return execute();
		}

		public void enqueue(final Callback<T> callback) {
			call.enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call c, final IOException e) {
					runOnMainThread(() -> callback.onResult(e, null));
				}

				@Override
				public void onResponse(Call c, Response response) {
					T result;
					try {
						// Any exception from the status check or from read, such as a body that is
						// not a JSON object, reaches the callback as the exception.
						result = readResponse(response);
					} catch (final Exception e) {
						runOnMainThread(() -> callback.onResult(e, null));
						return;
					}
					final T delivered = result;
					runOnMainThread(() -> callback.onResult(null, delivered));
				}
			});
		}

		public void cancel() {
			// A call already enqueued then ends in onFailure, so the callback still runs on the
			// main thread, with an IOException.
			call.cancel();
		}

		public boolean isCanceled() {
			return call.isCanceled();
		}
	}

	/** Downloads the body into a file, telling the progress listener as it goes. */
	public static class FileRequest extends AsyncRequest<File> {

		private final File file;

		private final ProgressListener listener;

		FileRequest(Call call, File file, ProgressListener listener) {
			super(call);
			this.file = file;
			this.listener = listener;
		}

		@Override
		protected File read(ResponseBody body) throws IOException {
			long total = body.contentLength();
			long processed = 0;
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// Example: a 20000-byte body with full reads reports 8192, 16384 and 20000 as
				// progress, then 20000 again with done true; shorter reads give more, smaller
				// steps. Total is -1 when the server sends no length.
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					processed += count;
					if (listener != null) {
						listener.onProgress(processed, total, false);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (listener != null) {
				listener.onProgress(processed, total, true);
			}
			return file;
		}

		/** Downloads the file now, past any HTTP cache, and returns it. */
		public File disableCache() throws IOException {
			// Runs a fresh call of the shared client on the calling thread, with the same request
			// forced to the network; the stored call itself is not run.
			Request request = call.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
			return readResponse(defaultClient().newCall(request).execute());
		}
	}

	/**
	 * A call whose body is read in the background and handed to a {@link ResultCallback} through
	 * an {@link HttpCallback}.
	 */
	public abstract static class PendingCall {

		public final Call call;

		protected PendingCall(Call call) {
			this.call = call;
		}

		protected abstract Object parse(ResponseBody body) throws IOException;

		/** Hands the outcome to the callback as its own result type. */
		@SuppressWarnings("unchecked")
		public static <T> void dispatch(ResultCallback<T> callback, Exception exception, Object result) {
			// The cast is unchecked, so a mismatched type fails only where the callback uses the
			// result.
			callback.onResult(exception, (T) result);
		}
	}

	/** The body is read as a JSON object. */
	public class JsonPendingCall extends PendingCall {

		/**
		 * As a non-static inner class it needs an enclosing HttpRequest, created as request.new
		 * JsonPendingCall(call).
		 */
		public JsonPendingCall(Call call) {
			super(call);
		}

		@Override
		protected Object parse(ResponseBody body) throws IOException {
			return new JsonParser().parse(body.string()).getAsJsonObject();
		}
	}

	/** Reads a pending call's response and tells the callback on the main thread. */
	public static class HttpCallback implements okhttp3.Callback {

		private final PendingCall pendingCall;

		private final ResultCallback callback;

		public HttpCallback(PendingCall pendingCall, ResultCallback callback) {
			this.pendingCall = pendingCall;
			this.callback = callback;
		}

		@Override
		public void onFailure(Call call, final IOException e) {
			runOnMainThread(() -> callback.onResult(e, null));
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onResponse(Call call, Response response) {
			try {
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code() + " " + response.message());
				}
				// Parsing runs on OkHttp's background thread; only the delivery is posted to the
				// main thread.
				final Object result = pendingCall.parse(response.body());
				runOnMainThread(() -> callback.onResult(null, result));
			} catch (final Exception e) {
				runOnMainThread(() -> callback.onResult(e, null));
			} finally {
				// Runs after parse has already read the body into the result, so the posted
				// callback never needs the open response.
				response.close();
			}
		}
	}

	/** Keeps cookies in memory, per host, until they expire. */
	static class MemoryCookieJar implements CookieJar {

		/**
		 * One list for all hosts; loadForRequest picks the cookies for each URL with
		 * Cookie.matches, which checks domain, path and secure flag.
		 */
		private final List<Cookie> cookies = new ArrayList<>();

		@Override
		public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
			for (Cookie cookie : received) {
				Iterator<Cookie> it = cookies.iterator();
				while (it.hasNext()) {
					Cookie old = it.next();
					// A cookie with the same name, domain and path replaces the stored one; e.g. a
					// second session cookie for the same domain and path drops the first.
					if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
							&& old.path().equals(cookie.path())) {
						it.remove();
					}
				}
				// Cookies that arrive already expired are stored too; the next load removes them,
				// which is how a server deletes a cookie here.
				cookies.add(cookie);
			}
		}

		@Override
		public synchronized List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> result = new ArrayList<>();
			long now = System.currentTimeMillis();
			Iterator<Cookie> it = cookies.iterator();
			while (it.hasNext()) {
				Cookie cookie = it.next();
				// Expired cookies are pruned on each load, whichever URL asks; expiresAt and now
				// are both in milliseconds.
				if (cookie.expiresAt() < now) {
					it.remove();
				} else if (cookie.matches(url)) {
					result.add(cookie);
				}
			}
			return result;
		}
	}
}

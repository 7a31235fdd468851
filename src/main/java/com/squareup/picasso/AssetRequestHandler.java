package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class AssetRequestHandler extends RequestHandler {
  private final Object lock = new Object();
  private final Context context;
  private AssetManager assetManager;

  AssetRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    Uri uri = data.uri;
    return ("file".equals(uri.getScheme())
        && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    // The AssetManager is fetched on first load only; the second null check inside the lock stops
    // two threads from both fetching it.
    if (assetManager == null) {
      synchronized (lock) {
        if (assetManager == null) {
          assetManager = context.getAssets();
        }
      }
    }

    // 22 is the length of the "file:///android_asset/" prefix
    Source bufferedSource = Okio.source(assetManager.open(request.uri.toString().substring(22)));
    // The source is handed on in the Result without being read or closed here.
    return new Result(bufferedSource, Picasso.LoadedFrom.DISK);
  }
}

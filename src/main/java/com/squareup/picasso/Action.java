/*
 * Base of one image load: it holds the request, its memory and network policies, the error
 * fallback, a cache key, a tag and a weakly held target. Subclasses deliver the outcome through
 * complete with a bitmap and its source, or through error with the failure. cancel and willReplay
 * are plain flags, and this class stops no work by itself.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action<T> {
  /**
   * The action field is a strong link from the reference back to its action, so the action can
   * still be reached from a queue entry after the target is gone.
   */
  static class RequestWeakReference<M> extends WeakReference<M> {
    final Action action;

    RequestWeakReference(Action action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.action = action;
    }
  }

  final Picasso picasso;
  final Request request;
  final WeakReference<T> target;
  final boolean noFade;
  final int memoryPolicy;
  final int networkPolicy;
  final int errorResId;
  final Drawable errorDrawable;
  final String key;
  final Object tag;


  boolean willReplay;

  /**
   * Set only by cancel; nothing in this class reads it.
   */
  boolean cancelled;

  Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy,
         int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.picasso = picasso;
    this.request = request;
    // The target is held weakly and registered on Picasso's reference queue, so a collected target
    // can be traced back to this action.
    this.target =
        target == null ? null : new RequestWeakReference<>(this, target, picasso.referenceQueue);
    this.memoryPolicy = memoryPolicy;
    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // When no tag is given, the action itself serves as its tag.
    this.tag = (tag != null ? tag : this);
  }

  /**
   * from tells where the bitmap came from, such as AssetRequestHandler reporting DISK.
   */
  abstract void complete(Bitmap result, Picasso.LoadedFrom from);

  abstract void error(Exception e);

  /**
   * Only sets the flag; the request, target and policies are left as they are.
   */
  void cancel() {
    cancelled = true;
  }

  /**
   * Returns null when no target was given or it has already been collected.
   */
  T getTarget() {
    return target == null ? null : target.get();
  }
}

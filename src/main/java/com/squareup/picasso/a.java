package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class a<T> {
  static class a_2<M> extends WeakReference<M> {
    final a a;

    a_2(a action, M referent, ReferenceQueue<? super M> q) {
      super(referent, q);
      this.a = action;
    }
  }

  final Picasso a;
  final Request b;
  final WeakReference<T> c;
  final boolean d;
  final int e;
  final int f;
  final int g;
  final Drawable h;
  final String i;
  final Object j;


  boolean k;

  boolean l;

  a(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy,
         int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.a = picasso;
    this.b = request;
    // The target is held weakly and registered on Picasso's reference queue, so a collected target
    // can be traced back to this action.
    this.c =
        target == null ? null : new a_2<>(this, target, picasso.referenceQueue);
    this.e = memoryPolicy;
    this.f = networkPolicy;
    this.d = noFade;
    this.g = errorResId;
    this.h = errorDrawable;
    this.i = key;
    // When no tag is given, the action itself serves as its tag.
    this.j = (tag != null ? tag : this);
  }

  abstract void b(Bitmap result, Picasso.LoadedFrom from);

  abstract void c(Exception e);

  void a() {
    l = true;
  }

  /**
   * Returns null when no target was given or it has already been collected.
   */
  T d() {
    return c == null ? null : c.get();
  }
}

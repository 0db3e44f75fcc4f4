/*
 * Loads drawables by integer id and caches them in one shared instance. a(int, int, int) returns a
 * new drawable from a cached constant state when no size is asked for; otherwise it builds one,
 * sending ids whose thousands part is 2000, 3000 or 4000 through the switch and decoding anything
 * still null from assets/data.bin through an index of offset and size pairs. Only unscaled results
 * are cached, as weak references, so an entry can lapse once nothing holds its state. a() recycles
 * cached bitmaps and drops the shared instance.
 */
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mobile.android.utils.g;
import com.unionpay.mobile.android.utils.k;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public final class c {
	/**
	 * Keyed by resource id; an entry whose state has been reclaimed is removed when a lookup finds
	 * it empty.
	 */
	private HashMap<Integer, WeakReference<Drawable.ConstantState>> a;
	private static c c = null;
	private Context b_3 = null;

	private c(Context context) {
		this.a = new HashMap<Integer, WeakReference<Drawable.ConstantState>>();
		this.b_3 = context;
	}

	/**
	 * The context from the first call is kept for every later call until a() clears the static
	 * field.
	 */
	public static c a(Context context) {
		if (c == null) {
			c = new c(context);
		}
		return c;
	}

	public final Drawable a(int resID) {
		return a(resID, -1, -1);
	}

	/**
	 * Negative ids give null, and a w or h of -1 means no target size on that axis.
	 */
	public final Drawable a(int resID, int w, int h) {
		Drawable drawable = null;
		if (resID < 0) {
			return null;
		}

		WeakReference ret = this.a.get(Integer.valueOf(resID));
		// The cache is used only when neither size is given; an emptied reference drops its entry
		// and falls through to a fresh load.
		if (ret != null && w == -1 && h == -1) {
			Drawable.ConstantState state = (Drawable.ConstantState) ret.get();
			if (state != null) {
				drawable = state.newDrawable();
				return drawable;
			}
			this.a.remove(Integer.valueOf(resID));
		}

		// index is the thousands part and rid the offset within it: id 3017 gives index 3000 and
		// rid 17, which indexes the arrays for that range.
		int index = resID / 1000 * 1000;
		int rid = resID - index;
		switch (resID / 1000 * 1000) {
			case 4000:
				drawable = g.a(b.f[rid], b.g[rid], b.h[rid]);
				break;
			case 3000:
				drawable = g.a(b.e[rid], b.d[rid], b.b[rid],
						b.c[rid][0], b.c[rid][1], b.c[rid][2],
						b.c[rid][3]);
				break;
			case 2000:
				// Each of the four ids in this entry is resolved by a recursive call with the same
				// w and h, so it may come from the cache, the switch or the asset file.
				int[] states = b.a_4[rid];
				drawable = g.a(
						a(states[0], w, h),
						a(states[1], w, h),
						a(states[2], w, h),
						a(states[3], w, h));
				break;
		}

		if (drawable == null) {
			InputStream is = a.class.getClassLoader().getResourceAsStream("assets/data.bin");
			DataInputStream dis = new DataInputStream(is);
			// the index holds 8 bytes (offset, size) per resource, counted from id 1000
			int toSkip = (resID - 1000) * 8;
			try {
				int remaining = toSkip;
				// skip may return fewer bytes than requested, so the loop repeats until this id's
				// index entry is reached; id 1005 skips 40 bytes.
				do {
					long skipped = dis.skip(remaining);
					if (skipped >= remaining) {
						break;
					}
					remaining = (int) (remaining - skipped);
				} while (true);
				int offset = dis.readInt();
				int size = dis.readInt();

				// After the entry is read the stream is 8 bytes past its start, and offset counts
				// from the file start, so only the gap offset - pos is skipped; for id 1005 pos is
				// 48.
				int pos = 8 + (resID - 1000) * 8;
				do {
					long skipped = dis.skip(offset - pos);
					if (skipped >= (offset - pos)) {
						break;
					}
					pos = (int) (pos + skipped);
				} while (pos < offset);
				dis.mark(size);
				Bitmap bitmap = BitmapFactory.decodeStream(dis);
				Rect outPadding = new Rect();
				// Bitmaps without a nine-patch chunk are scaled to the requested size, while
				// nine-patch bitmaps are wrapped with their chunk and ignore w and h.
				if (bitmap.getNinePatchChunk() == null) {
					if (-1 != h && -1 != w) {
						Bitmap temp = Bitmap.createScaledBitmap(bitmap, w, h, true);
						// createScaledBitmap can hand back the source when the size already
						// matches, so the source is recycled only when a new bitmap was made.
						if (temp != bitmap) {
							bitmap.recycle();
						}
						drawable = new BitmapDrawable(b_3.getResources(), temp);
					} else {
						if (-1 != h && -1 == w) {
							// With only h given, the width keeps the aspect ratio: a 200x100
							// bitmap with h 50 becomes 100x50.
							int width = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * h);
							k.a("img", "w=" + width + ",h=" + h);
							Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, h, true);
							if (temp != bitmap) {
								bitmap.recycle();
							}
							drawable = new BitmapDrawable(b_3.getResources(), temp);
						} else {
							if (-1 != w && -1 == h) {
								// With only w given, the height keeps the aspect ratio: a 200x100
								// bitmap with w 50 becomes 50x25.
								int height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * w);
								Bitmap temp = Bitmap.createScaledBitmap(bitmap, w, height, true);
								if (temp != bitmap) {
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(b_3.getResources(), temp);
							} else {
								drawable = new BitmapDrawable(b_3.getResources(), bitmap);
							}
						}
					}
				} else {
					drawable = new NinePatchDrawable(b_3.getResources(), bitmap, bitmap.getNinePatchChunk(), outPadding, null);
				}

				dis.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				drawable = null;
			}
		}
		// Sized requests are never cached, since the constant state would carry the scaled bitmap.
		if (drawable != null && w == -1 && h == -1) {
			this.a.put(Integer.valueOf(resID), new WeakReference(drawable.getConstantState()));
		}
		return drawable;
	}

	/**
	 * Recycles the bitmap behind each still-live cached BitmapDrawable state, then empties the
	 * cache and clears the shared instance so the next a(Context) builds a new one; drawables made
	 * earlier from these states share those bitmaps and must not be drawn afterwards.
	 */
	public final void a() {
		Iterator it = this.a.values().iterator();
		while (it.hasNext()) {
			WeakReference ref = (WeakReference) it.next();
			Drawable.ConstantState state = (Drawable.ConstantState) ref.get();
			if (state == null) {
				continue;
			}
			Drawable drawable = state.newDrawable();
			if ((drawable instanceof BitmapDrawable)) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				bitmap.recycle();
			}
		}

		this.a.clear();
		c = null;
	}
}

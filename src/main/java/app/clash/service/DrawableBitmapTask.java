/*
 * A two-way suspend lambda whose kind picks the work. Kind 0 turns a Drawable into a 128x128
 * bitmap; any other kind stops an AnimationControl and yields Unit. create copies kind and source
 * into a fresh instance, and invoke creates that instance and runs it at once. For kind 1, invoke
 * discards the body's result and returns Unit itself.
 */
package app.clash.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import controls.AnimationControl;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class DrawableBitmapTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final Object source;

    public DrawableBitmapTask(Object source, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Kind decides both the cast and the behaviour of the copy, so a source whose type does
        // not match its kind fails here with ClassCastException.
        switch (this.kind) {
            case 0:
                return new DrawableBitmapTask((Drawable) this.source, completion, 0);
            default:
                return new DrawableBitmapTask((AnimationControl) this.source, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.kind) {
            case 0:
                return ((DrawableBitmapTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            default:
                ((DrawableBitmapTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.kind) {
            case 0:
                // If a failed result was passed in, its exception is rethrown before any drawing
                // happens.
                ResultKt.throwOnFailure(result);
                // renders the drawable into a 128x128 bitmap
                Drawable drawable = (Drawable) this.source;
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        // A bitmap that is already exactly 128x128 is returned as the same object.
                        // A caller that changes it therefore changes the drawable's own bitmap.
                        if (128 == bitmapDrawable.getBitmap().getWidth() && 128 == bitmapDrawable.getBitmap().getHeight()) {
                            return bitmapDrawable.getBitmap();
                        }
                        // Other sizes are scaled with filtering enabled. For example, a 256x64
                        // bitmap is stretched to 128x128 and its aspect ratio is lost.
                        return Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 128, 128, true);
                    }
                    // A BitmapDrawable with no bitmap is reported through a3.g_2.j, and the method
                    // returns null instead of a bitmap.
                    a3.g_2.j("bitmap is null");
                    return null;
                }
                // The current bounds are saved because drawing needs bounds of 0,0 to 128,128.
                // Without the restore at the end, the drawable would keep that size wherever it is
                // shown.
                Rect bounds = drawable.getBounds();
                int left = bounds.left;
                int top = bounds.top;
                int right = bounds.right;
                int bottom = bounds.bottom;
                // A fresh 128x128 ARGB_8888 bitmap is the canvas target, so any drawable that is
                // not a BitmapDrawable is rendered at that size whatever its intrinsic size.
                Bitmap createBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, 128, 128);
                drawable.draw(new Canvas(createBitmap));
                drawable.setBounds(left, top, right, bottom);
                return createBitmap;
            default:
                ResultKt.throwOnFailure(result);
                ((AnimationControl) this.source).stop();
                return Unit.INSTANCE;
        }
    }
}

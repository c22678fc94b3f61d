/*
 * Receives the result of a pixel copy for a magnifier popup and turns the captured bitmap into the
 * popup's image. Stale or failed copies are dropped. A good capture is scaled to the popup's size
 * and clipped to a rounded rectangle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.PixelCopy;
import android.widget.PopupWindow;

/// 像素复制完毕回调
public final class MagnifierCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final MagnifierWindow owner;
    public final long requestId;
    public final Bitmap bitmap;

    public MagnifierCopyListener(MagnifierWindow owner, long requestId, Bitmap bitmap) {
        this.owner = owner;
        this.requestId = requestId;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        MagnifierWindow self = owner;
        EditText editor = self.editor;
        Paint owner$paint = self.paint;
        PopupWindow owner$popup = self.popup;
        long owner$requestId = self.pendingRequestId;

        // Only the latest request is shown; a result whose id differs from the owner's pending id
        // has been superseded and is ignored.
        if (requestId != owner$requestId) {
            return;
        }

        if (copyResult != PixelCopy.SUCCESS) {
            Log.w("Magnifier", "Failed to copy pixels, error = " + copyResult);
            return;
        }

        Bitmap target = Bitmap.createBitmap(
                owner$popup.getWidth(),
                owner$popup.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Bitmap scaledSource = Bitmap.createScaledBitmap(
                bitmap, owner$popup.getWidth(), owner$popup.getHeight(), true
        );
        // The source bitmap is not needed after scaling, so its pixel memory is freed right away.
        bitmap.recycle();

        Canvas targetCanvas = new Canvas(target);

        owner$paint.reset();
        owner$paint.setAntiAlias(true);
        targetCanvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle works as a mask with a corner radius of 6 dp, for example 12 px
        // when the dp unit is 2.
        targetCanvas.drawRoundRect(
                0,
                0,
                owner$popup.getWidth(),
                owner$popup.getHeight(),
                6 * editor.getDpUnit(),
                6 * editor.getDpUnit(),
                owner$paint
        );

        /// 使用modeSRC_IN进行图层裁切
        owner$paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN, only source pixels that fall on the mask survive, so the corners stay
        // transparent.
        targetCanvas.drawBitmap(scaledSource, 0, 0, owner$paint);

        // The scaled copy has already been drawn into the target, so it can be freed before the
        // target is handed to the image view.
        scaledSource.recycle();

        self.imageView.setImageBitmap(target);
    }
}

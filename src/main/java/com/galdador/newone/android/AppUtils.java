/*
 * Decodes an image file with power-of-two downsampling, scales it to cover the section image size,
 * and cuts rounded corners with a mask; also shows a plain message dialog with an OK button.
 * Downsampling keeps the decoded bitmap small, and each temporary bitmap is recycled once it has
 * been drawn.
 */
package com.galdador.newone.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.utils.BaseAppUtils;

import java.io.File;

public class AppUtils extends BaseAppUtils{
    
    private static Bitmap roundImage(File imgFile){
        
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // Decodes only the bounds, so the width and height are read without allocating pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), newOpts);

        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 縮放比
        int IMAGE_MIN_WIDTH = 280;
        int IMAGE_MIN_HEIGHT = 170;
        int scale = 1;
        // Halves the size until it drops below 280x170: 1200x800 gives 600x400 (scale 2), then
        // 300x200 (scale 4), then a width of 150 stops the loop, so the scale is 4. An unreadable
        // file reports 0x0 and keeps scale 1.
        while (true) {
            if ((w /= 2) < IMAGE_MIN_WIDTH || (h /= 2) < IMAGE_MIN_HEIGHT) {
                break;
            }
            scale *= 2;
        }
        // 按照縮放比縮放圖片
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        opts.inPurgeable = true;
        // inMutable exists only from API level 11.
        if(Utils.checkApiLevel(11))
        opts.inMutable = true;
        
        Bitmap b = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opts);

        // A decode failure returns null before any drawing.
        if(b==null){
            return null;
        }
        
        float xFactor = SectionView.SECTION_IMAGE_WIDTH / (float) b.getWidth();
        float yFactor = SectionView.SECTION_IMAGE_HEIGHT / (float) b.getHeight();
        // The larger factor makes the image cover both target sides; for a bitmap twice as wide as
        // it is tall and a square target, the height factor wins and the right part falls outside.
        // The matrix only scales, so cropping is from the top-left.
        float overtoScale = Math.max(xFactor, yFactor);
        Matrix matrix = new Matrix();
        matrix.postScale(overtoScale, overtoScale);
        b.hasAlpha();
        Bitmap scaledBitmap = Bitmap.createBitmap(SectionView.SECTION_IMAGE_WIDTH, SectionView.SECTION_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(scaledBitmap);

        canvas.drawBitmap(b, matrix, null);

        b.recycle();

        // Create the rounded-corner mask bitmap
        Bitmap mask = Bitmap.createBitmap(SectionView.SECTION_IMAGE_WIDTH, SectionView.SECTION_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        // Build a canvas for the mask
        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(0, 0, SectionView.SECTION_IMAGE_WIDTH, SectionView.SECTION_IMAGE_HEIGHT);
        float roundPx = 20;
        // Any opaque colour works, because DST_IN uses only the mask's alpha.
        paint.setColor(android.graphics.Color.RED);
        maskCanvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // keep only the part of the scaled image covered by the mask
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        
        canvas.drawBitmap(mask, 0.0f, 0.0f, paint);

        mask.recycle();
        return scaledBitmap;
                
    }

    /**
     * Shows a dialog with the given string resource and an OK button that dismisses it.
     */
    public static void showMessage(Context context, int resId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resId).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

}

/*
 * Decodes a drawable resource, scales it to a fixed width of 512 pixels with its aspect ratio
 * kept, and shows the scaled bitmap in the given ImageView.
 */
package at.selvarex.tuwien.libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageViewScale {

    public static void set(ImageView imgView, int source){
        Bitmap b = BitmapFactory.decodeResource(imgView.getContext().getResources(), source);

        int height = b.getHeight();
        int width = b.getWidth();
        int size = 512;

        // Example: a 1024x768 bitmap gives ratio 0.5 and a target height of 384; the int cast
        // truncates any fractional height.
        double ratio = (double) size/ (double) width;
        int targetHeight = (int) (height * ratio);

        Bitmap scaled = Bitmap.createScaledBitmap(b, size, targetHeight, true);

        imgView.setImageBitmap(scaled);
    }

}

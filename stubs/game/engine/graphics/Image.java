package game.engine.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Stand-in for the host engine's image: a Bitmap decoded from a stream and scaled to a size.
 */
public class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns null when the stream holds no decodable image.
     */
    public static Image createImage(InputStream in, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeStream(in);
        if (decoded == null) {
            return null;
        }
        return new Image(Bitmap.createScaledBitmap(decoded, width, height, true));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

// Stand-in for the me.dm7 barcode scanner's ZXingScannerView: only the members this app calls.
// There is no camera here: startCamera() reads the picture named by the system property
// "dcodp2p.scanner.picture" (a PNG or JPEG file), decodes it with the zxing library on a background
// thread and hands any code found to the ResultHandler on the main thread. No picture or no code
// means no result, as with a camera that sees none.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;

public class ZXingScannerView extends FrameLayout {
    public static final String PICTURE_PROPERTY = "dcodp2p.scanner.picture";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    /** The running camera; null once stopped, so a result from an older start is dropped. */
    private volatile Thread mCamera;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        final String path = System.getProperty(PICTURE_PROPERTY);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread camera = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread self = Thread.currentThread();
                final Result result = decode(path);
                if (result == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCamera == self && mResultHandler != null) {
                            mResultHandler.handleResult(result);
                        }
                    }
                });
            }
        }, "ZXingScannerView camera");
        mCamera = camera;
        camera.start();
    }

    public void stopCamera() {
        mCamera = null;
    }

    private static Result decode(String path) {
        if (path == null) {
            return null;
        }
        Bitmap picture;
        try (FileInputStream in = new FileInputStream(path)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(bitmap);
        } catch (ReaderException e) {
            return null;
        }
    }
}

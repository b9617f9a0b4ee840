/*
 * Shows one image from the app's assets in a modal dialog anchored at the bottom of the screen,
 * using a TouchImageView. newInstance stores the asset file name in the arguments, and onCreate
 * reads it back. onCreateView inflates the layout and finds the image view, and onStart sizes the
 * window, then decodes the bitmap and sets it. Because the load happens in onStart, the image is
 * decoded again every time the dialog starts.
 */
package org.renvaren.app.android.common.dialog;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.TouchImageView;
import org.renvaren.app.android.common.util.ColorParser;

public class ImageViewerDialog extends BaseDialogFragment {
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onStart uses it.
     */
    private TouchImageView imageView;
    /**
     * Asset path read from the "image-filename" argument.
     */
    private String imageFile;

    private void configureWindow() {
        Window window = getDialog().getWindow();

        // ensure we align with the bottom of the screen and get the correct size
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;

        int parentWidth = ColorParser.getScreenWidth(getActivity());
        // Full screen width with a height 30 less than the screen height; for example, a screen
        // height of 1920 gives 1890.
        int maxHeight = ColorParser.getScreenHeight(getActivity()) - 30;

        params.width = parentWidth;
        params.height = maxHeight;
        window.setAttributes(params);

        // onCreate sets modal to true, so the dimming is kept unless setModal(false) is called
        // later.
        if (!isModal()) {
            getDialog().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static ImageViewerDialog newInstance(String filename) {
        ImageViewerDialog fragment = new ImageViewerDialog();

        // attach arguments
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate(Bundle).
        args.putString("image-filename", filename);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the asset through the activity's AssetManager, decodes it, then closes the stream; an
     * IOException from open or close is printed, not rethrown.
     */
    private Bitmap loadBitmap(String file) {
        AssetManager am = getActivity().getAssets();
        Bitmap bitmap;
        InputStream is = null;
        try {
            is = am.open(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(is);
        try {
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_image_viewer,
                container, false);

        imageView = (TouchImageView) rootView.findViewById(R.id.imgView);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The key must match the one written in newInstance.
        imageFile = args.getString("image-filename");
        setStyle(STYLE_NO_TITLE, 0);
        setModal(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        configureWindow();
        // The bitmap is decoded on the main thread, after configureWindow has sized the window.
        Bitmap bitmap = loadBitmap(imageFile);
        imageView.setImageBitmap(bitmap);
    }
}
